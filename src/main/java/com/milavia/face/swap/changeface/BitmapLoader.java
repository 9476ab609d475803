package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * Decodes the image behind a Uri, sampled down by powers of two while it stays at least as large as
 * the requested size, then scaled to exactly reqWidth x reqHeight. Null when the Uri can't be read.
 */
public final class BitmapLoader {

	static Bitmap load(Context context, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sample = 1;
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap sampled = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (sampled == null || reqWidth <= 0 || reqHeight <= 0)
				return sampled;
			return Bitmap.createScaledBitmap(sampled, reqWidth, reqHeight, true);
		} catch (Exception e) {
			Log.e("BitmapLoader", "can't load " + uri, e);
			return null;
		}
	}
}
