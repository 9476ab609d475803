// Stand-in for the Google Mobile Ads SDK's PublisherAdView banner (the real SDK is not available
// here). A plain View that layouts can name; a load gets "no fill", so the slot stays empty.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public AdSize getAdSize() {
		return adSizes == null || adSizes.length == 0 ? null : adSizes[0];
	}

	public void loadAd(PublisherAdRequest adRequest) {
	}
}
