/*
 * Checks the ads that MainActivity sets up: the MobileCore fallback interstitial, the Google
 * interstitial shown through FallbackInterstitialListener, the fullscreen ad on Back, the banner
 * and the icon ad. setUp resets the static MobileCore counter, starts MainActivity and runs the
 * server's pending tasks. Each test therefore begins after the activity's ad loads have finished.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ironsource.mobilcore.MobileCore;
import com.lorbemex.AdServerRule;
import com.lorbemex.interstitial.InterstitialDialog;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdScreenTest {
	@Rule
	public AdServerRule adServer = new AdServerRule();
	MainActivity activity;
	int shown;

	@Before
	public void setUp() {
		// The counter is static and would otherwise carry over from earlier tests.
		MobileCore.interstitialsShown = 0;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		adServer.runTasks();
	}

	@Test
	public void failedInterstitialLoadShowsTheMobileCoreInterstitial() {
		// One fallback shown at start proves that the interstitial load failed and fell back.
		assertEquals(1, MobileCore.interstitialsShown);
	}

	@Test
	public void loadedInterstitialIsShownOnlyInTheForeground() {
		// isLoaded is forced to true and show only counts calls, so the test can see whether the
		// listener shows this ad.
		InterstitialAd loaded = new InterstitialAd(activity) {
			public boolean isLoaded() {
				return true;
			}

			public void show() {
				shown++;
			}
		};
		AdScreen.interstitialAd = loaded;
		int fallbacks = MobileCore.interstitialsShown;
		// In the foreground the loaded ad is shown, no fallback is used, and the static field is
		// replaced with a new instance.
		new FallbackInterstitialListener(activity, activity).onAdLoaded();
		assertEquals(1, shown);
		assertEquals(fallbacks, MobileCore.interstitialsShown);
		assertNotSame(loaded, AdScreen.interstitialAd);

		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
		// IMPORTANCE_CACHED puts the app's process in the background; the loaded ad is then
		// skipped and MobileCore is shown instead.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
		AdScreen.interstitialAd = loaded;
		new FallbackInterstitialListener(activity, activity).onAdLoaded();
		assertEquals(1, shown);
		assertEquals(fallbacks + 1, MobileCore.interstitialsShown);
		// Cleared so later tests do not see the overridden ad.
		AdScreen.interstitialAd = null;
	}

	@Test
	public void backShowsTheLoadedFullscreenAdAndLeaves() {
		activity.onBackPressed();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialDialog.class.getName(), ad.getComponent().getClassName());
		// The dialog Intent carries the package of the ad being shown.
		assertEquals("com.example.puzzle", ad.getStringExtra("pkgname"));
		assertTrue(activity.isFinishing());
		// with the server down no ad is ready, and Back only leaves
		adServer.server.stop();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		adServer.runTasks();
		offline.onBackPressed();
		assertNull(shadowOf(offline).getNextStartedActivity());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void bannerLoadsThroughTheStandIn() {
		assertEquals(320, ((PublisherAdView) activity.findViewById(R.id.adViewbanner)).getAdSize().getWidth());
	}

	@Test
	public void iconAdShowsTheIconAndATapOpensTheStorePage() {
		ImageView icon = (ImageView) activity.findViewById(R.id.iconad);
		// A known pixel shows that the downloaded icon was decoded onto the view.
		assertEquals(0xff1e3cc8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
		icon.performClick();
		assertEquals("market://details?id=com.example.racing", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
