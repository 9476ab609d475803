// Stand-in for the Google Mobile Ads SDK's PublisherAdRequest (the real SDK is not available here).
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
