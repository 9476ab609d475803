/*
 * Pairs a bitmap with the path string it is stored under.
 */
package com.milavia.face.swap.changeface;

import android.graphics.Bitmap;

public final class PathBitmap {
	
	Bitmap bitmap;
	String path;
	
	public PathBitmap(Bitmap bitmap, String path) {
		super();
		this.bitmap = bitmap;
		this.path = path;
	}

}
