package com.lorbemex.moreapp;

/**
 * An app the ad server promotes: its package name and its feature graphic.
 */
public class Application {

	private String pkgName;
	private String featuregraphicUrl;

	public Application(String pkgName, String featureUrl) {
		this.pkgName = pkgName;
		this.featuregraphicUrl = featureUrl;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getFeaturegraphicUrl() {
		return featuregraphicUrl;
	}

	public void setFeaturegraphicUrl(String featuregraphicUrl) {
		this.featuregraphicUrl = featuregraphicUrl;
	}
}
