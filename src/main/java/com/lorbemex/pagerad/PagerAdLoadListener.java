package com.lorbemex.pagerad;

/**
 * Hears how a PagerAdDownloader load ended.
 */
public interface PagerAdLoadListener {

	void onLoadComplete(PagerAdInfo pagerAdInfo);

	void onLoadError(String error);
}
