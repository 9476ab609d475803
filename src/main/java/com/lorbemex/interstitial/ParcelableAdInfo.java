/*
 * Carries an InterstitialAdInfo through a Parcel. writeToParcel flattens its three strings and its
 * orientation, and CREATOR builds a new info from them in the same order.
 */
package com.lorbemex.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper of an InterstitialAdInfo.
 */
public class ParcelableAdInfo implements Parcelable {

	private InterstitialAdInfo interstitialAdInfo;

	public ParcelableAdInfo(InterstitialAdInfo interstitialAdInfo) {
		this.interstitialAdInfo = interstitialAdInfo;
	}

	public InterstitialAdInfo getInterstitialAdInfo() {
		return interstitialAdInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the reads in createFromParcel; if it is changed on one
		// side only, the folder, file name and package swap.
		dest.writeString(interstitialAdInfo.getImageDir());
		dest.writeString(interstitialAdInfo.getInterstitialFileName());
		dest.writeString(interstitialAdInfo.getPkg_name());
		dest.writeInt(interstitialAdInfo.getOrientation());
	}

	public static final Parcelable.Creator<ParcelableAdInfo> CREATOR = new Parcelable.Creator<ParcelableAdInfo>() {
		@Override
		public ParcelableAdInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three reads fill the folder, the file
			// name and the package in the order they were written.
			InterstitialAdInfo info = new InterstitialAdInfo(source.readString(), source.readString(), source.readString());
			info.setOrientation(source.readInt());
			return new ParcelableAdInfo(info);
		}

		@Override
		public ParcelableAdInfo[] newArray(int size) {
			return new ParcelableAdInfo[size];
		}
	};
}
