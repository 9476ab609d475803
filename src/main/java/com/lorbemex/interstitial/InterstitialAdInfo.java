package com.lorbemex.interstitial;

/**
 * A downloaded interstitial: the folder and name of its saved image, the package it promotes and
 * the screen orientation it is made for.
 */
public class InterstitialAdInfo {

	private String imageDir;
	private String interstitialFileName;
	private String pkg_name;
	private int orientation;

	public InterstitialAdInfo(String imageDir, String interstitialFileName, String pkg_name) {
		this.imageDir = imageDir;
		this.interstitialFileName = interstitialFileName;
		this.pkg_name = pkg_name;
	}

	public String getImageDir() {
		return imageDir;
	}

	public String getInterstitialFileName() {
		return interstitialFileName;
	}

	public String getPkg_name() {
		return pkg_name;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
