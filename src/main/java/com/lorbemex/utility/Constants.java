package com.lorbemex.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Constants {

	/**
	 * Saves the bitmap as a PNG named name in the app's private folder dir (getDir(dir)).
	 */
	public static void saveToInternalStorage(Context context, Bitmap bitmap, String dir, String name) throws IOException {
		File file = new File(context.getDir(dir, Context.MODE_PRIVATE), name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * @return true when the package is installed on this device
	 */
	public static boolean appInstalledOrNot(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
