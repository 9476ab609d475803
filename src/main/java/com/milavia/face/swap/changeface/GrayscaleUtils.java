/*
 * Makes a grayscale copy of a bitmap by drawing it through a colour matrix whose saturation is
 * zero, onto a new RGB_565 bitmap with no alpha channel.
 */
package com.milavia.face.swap.changeface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

public final class GrayscaleUtils {
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		 int width, height;
		 
		 height = bmpOriginal.getHeight();
		 width = bmpOriginal.getWidth();
		
		 Log.d("check", "toGrayscale before "+width);
		
		 // An odd width is cut to the next even number, e.g. 301 becomes 300. The source is drawn
		 // at the origin, so its last column is clipped.
		 if(width%2 != 0)
			 width = width-1;
		 
		 Log.d("check", "toGrayscale after "+width);
		 
		 Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				 					Bitmap.Config.RGB_565);
		 
		 Canvas c = new Canvas(bmpGrayscale);
		 Paint paint = new Paint();
		 ColorMatrix cm = new ColorMatrix();
		 cm.setSaturation(0);
		 ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		 paint.setColorFilter(f);
		 c.drawBitmap(bmpOriginal, 0, 0, paint);
		
		 return bmpGrayscale;
	}
}
