// Stand-in for the Google Mobile Ads SDK's AdRequest (the real SDK is not available here).
// A request carries nothing; the stand-in ads answer every request with "no fill".
package com.google.android.gms.ads;

public final class AdRequest {

	/** Error code reported to a listener when no ad is served. */
	public static final int ERROR_CODE_NO_FILL = 3;

	AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
