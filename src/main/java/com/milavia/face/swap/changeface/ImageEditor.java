package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture of a face screen with its face stickers. The picture is placed by its centre and
 * fitted into a view of twice that centre (bitmapScale). The pinch zoom and the rotation in
 * degrees are both applied about that centre. Sticker centres are in the picture's own pixels.
 */
final public class ImageEditor {

    // the picture and the last composed result (the bare picture until getResultBitmap runs)
    Bitmap bitmap;
    Bitmap resultBitmap;
    // the face marker bitmap: stickers that still show it are not pasted into the result
    Bitmap boundaryBitmap;
    List<FaceSticker> stickers = new ArrayList<FaceSticker>();
    FaceSticker selectedSticker;
    int touchMode;

    // fit of the picture into the view, then the pinch zoom and the rotation
    float bitmapScale;
    private float scale = 1;
    private float rotation = 0;

    // store the x y co-ordinate of the picture's centre on the view
    private float centreX;
    private float centreY;

    // the touched x y co-ordinate, and the angle between two fingers at the last event
    float touchX = 0;
    float touchY = 0;
    float lastAngle = Float.NaN;

    // canvas width and height, the view's size until the first draw
    float canvasWidth;
    float canvasHeight;
    Context context;

    public ImageEditor(Bitmap bitmap, float x, float y, Context context) {
        this.bitmap = bitmap;
        this.resultBitmap = bitmap;
        this.context = context;
        centreX = x;
        centreY = y;
        canvasWidth = 2 * x;
        canvasHeight = 2 * y;
        bitmapScale = Math.min(2 * x / bitmap.getWidth(), 2 * y / bitmap.getHeight());
    }

    // draw the picture and its stickers, then the handles of the selected sticker above them all
    final void draw(Canvas canvas, FaceSticker selected) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        canvas.save();
        canvas.rotate(rotation, centreX, centreY);
        canvas.scale(bitmapScale * scale, bitmapScale * scale, centreX, centreY);
        canvas.translate(centreX - bitmap.getWidth() * 0.5f, centreY - bitmap.getHeight() * 0.5f);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (FaceSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected != null && selected.selected) {
            selected.drawHandles(canvas);
        }
        canvas.restore();
    }

    /**
     * The point x, y of the view in the picture's pixels.
     */
    final float[] toBitmap(float x, float y) {
        double shift_cos = Math.cos(-rotation * Math.PI / 180);
        double shift_sin = Math.sin(-rotation * Math.PI / 180);
        float s = bitmapScale * scale;
        return new float[] {
                (float) (((x - centreX) * shift_cos - (y - centreY) * shift_sin) / s + bitmap.getWidth() * 0.5f),
                (float) (((x - centreX) * shift_sin + (y - centreY) * shift_cos) / s + bitmap.getHeight() * 0.5f) };
    }

    public final boolean contains(float x, float y) {
        float[] p = toBitmap(x, y);
        // On a hit, the touch becomes the start point that drag measures from.
        if (p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight()) {
            touchX = x;
            touchY = y;
            return true;
        }
        return false;
    }

    // drag the picture, undoing the move on an axis that leaves the canvas
    public final void drag(MotionEvent ev) {
        float dx = touchX - ev.getX();
        float dy = touchY - ev.getY();
        centreX = (centreX - dx > 0 && centreX - dx < canvasWidth) ? centreX - dx : centreX;
        centreY = (centreY - dy > 0 && centreY - dy < canvasHeight) ? centreY - dy : centreY;
        touchX = ev.getX();
        touchY = ev.getY();
    }

    // turn the picture by the change of the angle between two fingers; one finger leaves it
    public final void rotate(MotionEvent ev) {
        if (ev.getPointerCount() < 2) {
            lastAngle = Float.NaN;
            return;
        }
        float angle = (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
        if (!Float.isNaN(lastAngle)) {
            rotation += angle - lastAngle;
        }
        lastAngle = angle;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final float getScale() {
        return scale;
    }

    /**
     * A copy of the picture at its own size with every sticker pasted on it in its pose, except
     * the markers that still show the boundary bitmap.
     */
    final Bitmap getResultBitmap() {
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultBitmap);
        for (FaceSticker sticker : stickers) {
            if (sticker.getBitmap() != boundaryBitmap) {
                sticker.draw(canvas);
            }
        }
        return resultBitmap;
    }
}
