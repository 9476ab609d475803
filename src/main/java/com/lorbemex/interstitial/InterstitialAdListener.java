package com.lorbemex.interstitial;

/**
 * Hears how a FullscreenAd load ended.
 */
public interface InterstitialAdListener {

	void onInterstitialAdReceiving(FullscreenAd fullscreenAd);

	void onFailToReceiveInHouseInterstitial();
}
