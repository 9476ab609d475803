/*
 * An interstitial listener that keeps the base listener's flag handling and, because showOnFailure
 * is always true, also shows a MobileCore interstitial whenever the AdMob load fails.
 */
package com.milavia.face.swap.changeface;

import com.ironsource.mobilcore.MobileCore;

final class FallbackInterstitialListener extends AdScreen.InterstitialListener {
    private final boolean showOnFailure;
    final AdScreen activity;

    FallbackInterstitialListener(AdScreen outer, AdScreen activity) {
        // Binds the inner listener to its outer AdScreen. loadInterstitial passes the same
        // activity for both arguments.
        outer.super();
        this.activity = activity;
        this.showOnFailure = true;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if(this.showOnFailure) {
            MobileCore.showInterstitial(this.activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
        }

    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }
}
