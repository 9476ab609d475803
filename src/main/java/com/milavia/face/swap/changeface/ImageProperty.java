package com.milavia.face.swap.changeface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A bitmap placed by its centre, with its own scale and a rotation in degrees, both applied about
 * that centre.
 */
final public class ImageProperty {

    // the bitmap scale and rotation
    private float scale = 1;
    private float rotation = 0;

    // store the x y co-ordinate of image
    private float centreX;
    private float centreY;
    /**
     * Starting centre. In this class only the constructor sets it, so setters and dragging leave
     * it unchanged.
     */
    float originX;
    float originY;

    // the touched x y co-ordinate
    float touchX = 0;
    float touchY = 0;

    // holds the bitmaps width and height
    private float bitmapWidth;
    private float bitmapHeight;

    // holds the bitmap
    Bitmap bitmap;

    // canvas width and height
    float canvasWidth;
    float canvasHeight;

    public ImageProperty(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        centreX = x;
        centreY = y;
        originX = centreX;
        originY = centreY;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    // draw the bitmap on the canvas
    final void draw(Canvas canvas) {
        // Cached because contains and drag bound against these. Until the first draw both are 0.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // Save and restore keep this rotate and scale from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.rotate(rotation, centreX, centreY);
        canvas.scale(scale, scale, centreX, centreY);

        // adjust the centre coordinates and draw the bitmap
        float adjustX = centreX - bitmap.getWidth() * 0.5f;
        float adjustY = centreY - bitmap.getHeight() * 0.5f;

        // draw the bitmap on canvas
        if (bitmap != null) canvas.drawBitmap(bitmap, adjustX, adjustY, null);

        canvas.restore();
    }

    public final boolean contains(float x, float y) {
        // shift axis at the point where image is centred
        double shift_cos = Math.cos(-rotation * Math.PI / 180);
        double shift_sin = Math.sin(-rotation * Math.PI / 180);

        // calculate the touched point at 0,0 orientation rotation and scale
        double shifted_x = centreX + (x - centreX) * shift_cos - (y - centreY) * shift_sin;
        double shifted_y = centreY + (x - centreX) * shift_sin + (y - centreY) * shift_cos;

        // calculate the left,right,top and bottom bound
        double left = centreX - bitmap.getWidth() * scale / 2;
        double right = centreX + bitmap.getWidth() * scale / 2;
        double top = centreY - bitmap.getHeight() * scale / 2;
        double bottom = centreY + bitmap.getHeight() * scale / 2;

        // On a hit, the touch becomes the start point that drag measures from.
        if (left <= shifted_x && shifted_x <= right && top <= shifted_y && shifted_y <= bottom && y <= canvasHeight) {
            touchX = x;
            touchY = y;
            return true;
        } else {
            return false;
        }
    }

    // set the bitmap and update bitmap's width and height
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    // drag the bitmap
    public final void drag(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Delta from the last touch. With touch 100 and the finger now at 130, dx is -30, so the
        // centre moves from 500 to 530.
        float dx = touchX - x;
        float dy = touchY - y;

        centreX = centreX - dx;
        centreY = centreY - dy;

        // drag the image, undoing the move on an axis that leaves the canvas
        centreX = (centreX > 0 && centreX < canvasWidth) ? centreX : centreX + dx;
        centreY = (centreY > 0 && centreY < canvasHeight) ? centreY : centreY + dy;

        // Stored even when an axis move was undone, so the next delta starts from the finger.
        touchX = x;
        touchY = y;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public final float getRotation() {
        return rotation;
    }

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setCenterX(float x) {
        this.centreX = x;
    }

    public final void setCenterY(float y) {
        this.centreY = y;
    }

    public final void updateWidth() {
        this.bitmapWidth = bitmap.getWidth();
    }

    public final float getWidth() {

        return bitmap.getWidth();
    }

    public final void updateHeight() {
        this.bitmapHeight = bitmap.getHeight();
    }

    public final float getHeight() {

        return bitmap.getHeight();
    }

    // back to scale 1, no rotation and the starting centre
    public final void resetTransform() {
        scale = 1;
        rotation = 0;
        centreX = originX;
        centreY = originY;
    }

    public final float getCenterX() {
        return centreX;
    }

    public final float getCenterY() {
        return centreY;
    }

    // get the bitmap centred x and y coordinate left and top
    protected final float getLeft() {
        return centreX - bitmap.getWidth() * 0.5f * scale;
    }

    protected final float getTop() {
        return centreY - bitmap.getHeight() * 0.5f * scale;
    }

}
