// Stand-in for the ironSource mobileCore SDK (the real SDK is not available here).
// Nothing is shown; it only counts the interstitials it was asked to show.
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_START, APP_EXIT
	}

	public enum LOG_TYPE {
		PRODUCTION
	}

	/** How many interstitials were asked for, so a test can see that the fallback ran. */
	public static int interstitialsShown;

	private MobileCore() {
	}

	public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, Object callback) {
		interstitialsShown++;
	}

	public static void refreshOffers() {
	}
}
