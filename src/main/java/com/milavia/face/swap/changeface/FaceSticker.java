package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A face on the picture of an ImageEditor: a marker (TYPE_BOUNDARY, drawn with face_boundry) or a
 * pasted face (TYPE_IMAGE). Its centre is in the picture's pixels, and it is drawn scaled by
 * scaleX/scaleY and turned by angle degrees about that centre. When selected it shows eight
 * handles at the corners and edge middles of that rotated, scaled box.
 */
final public class FaceSticker {

    public static final int TYPE_BOUNDARY = 0;
    public static final int TYPE_IMAGE = 1;

    // handle places in units of the half width and half height, in this order: delete,
    // rotate and scale, rotate, scale, scale x, scale y, fit x, fit y
    private static final int[][] HANDLES = { { -1, -1 }, { 1, 1 }, { 1, -1 }, { -1, 1 }, { 1, 0 }, { 0, 1 },
            { -1, 0 }, { 0, -1 } };

    int type;
    ImageEditor editor;
    Bitmap bitmap;
    Bitmap displayBitmap;
    boolean selected;
    boolean highlighted;

    // store the scaling and the rotation
    float scaleX = 1;
    float scaleY = 1;
    float angle = 0;

    // store x y co-ordinate, and the size whose double setBitmap fits the width to
    private float centerX;
    private float centerY;
    private float size;

    // the touch at the last event in picture pixels, its angle about the centre and its distance
    // from it, and that distance at the event before
    private float touchX;
    private float touchY;
    private float lastAngle;
    private float lastDistance;
    private float initialDistance;

    Bitmap rotateIcon;
    Bitmap fitIcon;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Paint deletePaint = new Paint();

    public FaceSticker(Context context, float x, float y, float size, ImageEditor editor, int type) {
        centerX = x;
        centerY = y;
        this.size = size;
        this.editor = editor;
        this.type = type;
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sale_n_rotate);
        fitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fit_xy);
        deletePaint.setColor(Color.RED);
    }

    // sets both bitmaps and fits the width to twice the size
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.displayBitmap = bitmap;
        scaleX = 2 * size / bitmap.getWidth();
        scaleY = scaleX;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setDisplayBitmap(Bitmap bitmap) {
        this.displayBitmap = bitmap;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setCenterX(float x) {
        centerX = x;
    }

    public final void setCenterY(float y) {
        centerY = y;
    }

    public final float getCenterX() {
        return centerX;
    }

    public final float getCenterY() {
        return centerY;
    }

    public final void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public final void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    // turning the fit on gives both axes their mean scale, so the face keeps its proportions again
    public final void setFitEnabled(boolean fit) {
        if (fit) {
            scaleX = (scaleX + scaleY) * 0.5f;
            scaleY = scaleX;
        }
    }

    // draw the bitmap in the picture's pixels
    final void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        canvas.scale(scaleX, scaleY, centerX, centerY);
        canvas.drawBitmap(displayBitmap, centerX - displayBitmap.getWidth() * 0.5f,
                centerY - displayBitmap.getHeight() * 0.5f, paint);
        canvas.restore();
    }

    // the handles are boxes of half the icon's size on the view, whatever the zoom
    final void drawHandles(Canvas canvas) {
        float r = handleRadius();
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        for (int i = 0; i < HANDLES.length; i++) {
            float x = centerX + HANDLES[i][0] * halfWidth();
            float y = centerY + HANDLES[i][1] * halfHeight();
            RectF box = new RectF(x - r, y - r, x + r, y + r);
            if (i == 0) {
                canvas.drawRect(box, deletePaint);
            } else {
                canvas.drawBitmap(i < 4 ? rotateIcon : fitIcon, null, box, paint);
            }
        }
        canvas.restore();
    }

    private float halfWidth() {
        return displayBitmap.getWidth() * scaleX * 0.5f;
    }

    private float halfHeight() {
        return displayBitmap.getHeight() * scaleY * 0.5f;
    }

    private float handleRadius() {
        return rotateIcon.getWidth() * 0.25f / (editor.bitmapScale * editor.getScale());
    }

    // the touch relative to the centre in the sticker's own unrotated frame, in picture pixels
    private float[] local(MotionEvent ev) {
        float[] p = editor.toBitmap(ev.getX(), ev.getY());
        double shift_cos = Math.cos(-angle * Math.PI / 180);
        double shift_sin = Math.sin(-angle * Math.PI / 180);
        float dx = p[0] - centerX;
        float dy = p[1] - centerY;
        return new float[] { (float) (dx * shift_cos - dy * shift_sin), (float) (dx * shift_sin + dy * shift_cos) };
    }

    // on a hit the touch becomes the start point of move, rotate and the scale factors
    private boolean hit(boolean inside, MotionEvent ev) {
        if (inside) {
            float[] p = editor.toBitmap(ev.getX(), ev.getY());
            touchX = p[0];
            touchY = p[1];
            lastAngle = angleTo(p[0], p[1]);
            lastDistance = (float) Math.hypot(p[0] - centerX, p[1] - centerY);
        }
        return inside;
    }

    // only a selected sticker shows its handles, so only then can they be touched
    private boolean isHandleTouched(MotionEvent ev, int handle) {
        float[] q = local(ev);
        float r = handleRadius();
        return hit(selected && Math.abs(q[0] - HANDLES[handle][0] * halfWidth()) <= r
                && Math.abs(q[1] - HANDLES[handle][1] * halfHeight()) <= r, ev);
    }

    public final boolean isDeleteTouched(MotionEvent ev) {
        return isHandleTouched(ev, 0);
    }

    public final boolean isRotateScaleTouched(MotionEvent ev) {
        return isHandleTouched(ev, 1);
    }

    public final boolean isRotateTouched(MotionEvent ev) {
        return isHandleTouched(ev, 2);
    }

    public final boolean isScaleTouched(MotionEvent ev) {
        return isHandleTouched(ev, 3);
    }

    public final boolean isScaleXTouched(MotionEvent ev) {
        return isHandleTouched(ev, 4);
    }

    public final boolean isScaleYTouched(MotionEvent ev) {
        return isHandleTouched(ev, 5);
    }

    public final boolean isFitXTouched(MotionEvent ev) {
        return isHandleTouched(ev, 6);
    }

    public final boolean isFitYTouched(MotionEvent ev) {
        return isHandleTouched(ev, 7);
    }

    public final boolean contains(MotionEvent ev) {
        float[] q = local(ev);
        return hit(Math.abs(q[0]) <= halfWidth() && Math.abs(q[1]) <= halfHeight(), ev);
    }

    /**
     * Distance of the view point x, y from the centre, in picture pixels. The distance of the
     * event before becomes the initial distance.
     */
    public final float distanceTo(float x, float y) {
        float[] p = editor.toBitmap(x, y);
        initialDistance = lastDistance;
        lastDistance = (float) Math.hypot(p[0] - centerX, p[1] - centerY);
        return lastDistance;
    }

    public final float getInitialDistance() {
        return initialDistance;
    }

    // adds the change of the touch's angle about the centre since the last event
    public final void rotate(MotionEvent ev) {
        float[] p = editor.toBitmap(ev.getX(), ev.getY());
        float newAngle = angleTo(p[0], p[1]);
        angle += newAngle - lastAngle;
        lastAngle = newAngle;
    }

    // the factor that puts the right or left edge under the finger
    public final float getScaleXFactor(MotionEvent ev) {
        return Math.abs(local(ev)[0]) / halfWidth();
    }

    // the factor that puts the bottom or top edge under the finger
    public final float getScaleYFactor(MotionEvent ev) {
        return Math.abs(local(ev)[1]) / halfHeight();
    }

    public final void move(MotionEvent ev) {
        float[] p = editor.toBitmap(ev.getX(), ev.getY());
        centerX += p[0] - touchX;
        centerY += p[1] - touchY;
        touchX = p[0];
        touchY = p[1];
    }

    private float angleTo(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
