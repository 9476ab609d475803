/*
 * Checks the in-house fullscreen and more-apps ads against the server that AdServerRule runs.
 * load() builds a FullscreenAd for developer "dev", attaches a listener that records "received" or
 * "failed" in heard, and then lets pending work run. install() registers a package with the shadow
 * package manager, so tests can see how installed apps change the ad list and the request count.
 * Each test then shows the ad and follows the Intent, dialog or store link it produces.
 */
package com.lorbemex.interstitial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbemex.AdServerRule;
import com.lorbemex.utility.ServerInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenAdTest {
	@Rule
	public AdServerRule adServer = new AdServerRule();
	Activity activity;
	/**
	 * Callbacks are recorded in order, and tests compare the whole list, so an extra or missing
	 * callback fails them.
	 */
	final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	FullscreenAd load(String adtype) {
		FullscreenAd ad = new FullscreenAd(activity, "dev", adtype);
		ad.setInterstitialListener(new InterstitialAdListener() {
			public void onInterstitialAdReceiving(FullscreenAd fullscreenAd) {
				heard.add("received");
			}

			public void onFailToReceiveInHouseInterstitial() {
				heard.add("failed");
			}
		});
		// runTasks is called only after the listener is attached, so the result of the load the
		// constructor began reaches that listener.
		adServer.runTasks();
		return ad;
	}

	void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void fullscreenAdIsSavedAndShownAndATapOpensTheStorePage() {
		FullscreenAd ad = load(FullscreenAd.ADTYPE_FULLSCREEN);
		assertTrue(ad.isReady());
		assertEquals(Arrays.asList("received"), heard);
		ad.showInterstitialAd();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialDialog.class.getName(), intent.getComponent().getClassName());
		InterstitialDialog dialog = Robolectric.buildActivity(InterstitialDialog.class, intent).setup().get();
		// The ad image is the first child of the dialog's content view.
		ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// A known pixel of the drawable shows that the downloaded image was decoded and set on the
		// view.
		assertEquals(0xffc81e1e, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
		image.performClick();
		assertEquals("market://details?id=com.example.puzzle", shadowOf(dialog).getNextStartedActivity().getDataString());
		// The tap both opens the store page and closes the dialog.
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void moreAppListsTheAppsNotInstalledAndATapOpensTheStorePage() {
		// With the puzzle app already installed, only racing is left in the list, as the next
		// asserts show.
		install("com.example.puzzle");
		FullscreenAd ad = load(FullscreenAd.ADTYPE_MOREAPP);
		assertTrue(ad.isReady());
		ad.showInterstitialAd();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, dialog.getListView().getCount());
		assertEquals("com.example.racing", dialog.getListView().getItemAtPosition(0));
		shadowOf(dialog).clickOnItem(0);
		assertEquals("market://details?id=com.example.racing", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void badAnswerFailsTheLoad() throws Exception {
		// The fullscreen answer has an unusable orientation and the moreapp answer has an empty
		// list, so both loads fail.
		adServer.serve("{\"fullscreen\": {\"adserve\": \"fullscreen\", \"adjson\": {\"orientation\": \"x\"}},"
				+ " \"moreapp\": {\"adserve\": \"moreapp\", \"adjson\": \"[]\"}}");
		assertFalse(load(FullscreenAd.ADTYPE_FULLSCREEN).isReady());
		assertFalse(load(FullscreenAd.ADTYPE_MOREAPP).isReady());
		// no answer at all fails too
		assertFalse(load(FullscreenAd.ADTYPE_SMARTFULSCREEN).isReady());
		assertEquals(Arrays.asList("failed", "failed", "failed"), heard);
	}

	@Test
	public void aLoadThatFinishesAtOnceKeepsItsAdAndAsksWithTheDeveloperId() {
		// AsyncTask work now runs inline, so the load ends inside the constructor, before
		// setInterstitialListener is called; the ad must still be kept and shown.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		load(FullscreenAd.ADTYPE_FULLSCREEN).showInterstitialAd();
		assertEquals(InterstitialDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowLog.getLogsForTag("mobAd").stream().anyMatch(l -> l.msg.startsWith("Interstitial Request Url ") && l.msg.endsWith("&developerid=dev")));
	}

	@Test
	public void requestQueryNamesAppCountConnectionAdTypeOrientationAndDeveloper() {
		FullscreenAd ad = load(FullscreenAd.ADTYPE_FULLSCREEN);
		assertEquals("?pkg_name=" + activity.getPackageName() + "&requestcount=1&connectionmode=mobile&version=4.0"
				+ "&adtype=fullscreen&orientation=1&developerid=dev", ad.getInterstitialRequestUrl());
		// The static connectionmode follows the URL: 2 for mobile, then 1 once the active network
		// is wifi. The URL is rebuilt on each call, so the next call picks up the network change.
		assertEquals(2, ServerInteraction.connectionmode);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(ad.getInterstitialRequestUrl().contains("&connectionmode=wifi&"));
		assertEquals(1, ServerInteraction.connectionmode);
	}

	@Test
	public void requestCountGrowsOnlyAfterAFullscreenAdOfAnInstalledApp() {
		assertEquals(1, load(FullscreenAd.ADTYPE_FULLSCREEN).getRequestCount());
		install("com.example.puzzle");
		// A moreapp load with the app installed leaves the count at 1; only the later fullscreen
		// load, whose ad names the installed puzzle app, asks with requestcount=2.
		assertEquals(1, load(FullscreenAd.ADTYPE_MOREAPP).getRequestCount());
		assertTrue(load(FullscreenAd.ADTYPE_FULLSCREEN).getInterstitialRequestUrl().contains("&requestcount=2&"));
	}
}
