/*
 * Renders a stored path as a soft black line: the constructor sets up one Paint with round joins
 * and caps, width size and a normal blur, and draw paints the path onto a canvas.
 */
package com.milavia.face.swap.changeface;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

public final class BrushStroke {
    Paint paint = new Paint();
    Path path;

    public BrushStroke(Path path, int size) {
        this.path = path;
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // blur radius is half the stroke width, at least 1
        int fs = (size) / 2;
        // Size 1 gives 0 from integer division, so the radius is raised to 1.
        if (fs <= 0)
            fs = 1;
        paint.setMaskFilter(new BlurMaskFilter(fs, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.BLACK);
    }

    public final void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
        Log.i("ondraw", "drawpath " + "ondraw");
    }

}
