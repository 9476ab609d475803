/*
 * A view that centres a source bitmap in a width×height area and overlays a dashed crop rectangle
 * with a handle at the middle of each edge. Touch input drags one edge or moves the whole
 * rectangle, always within the image bounds. The editable bounds live in the float
 * cropLeft/Top/Right/Bottom fields. onDraw copies them into the integer cropRect, which onTouch's
 * hit tests and cropImage then read, so cropRect reflects the last draw. cropImage cuts that
 * rectangle from the bitmap, scales it, and from then on the view draws only the result.
 */
package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View implements View.OnTouchListener {


    /**
     * The area the image is centred in. height also sets the measured height.
     */
    int width, height;
    Bitmap sourceImage;
    Bitmap radioBitmap;
    Paint borderPaint = new Paint();
    boolean needsClear;
    /**
     * The previous touch position, truncated to ints. It is updated on DOWN and on every MOVE.
     */
    int lastX, lastY;
    /**
     * An integer copy of the crop bounds, refreshed in onDraw.
     */
    Rect cropRect;
    /**
     * True only when ACTION_DOWN hit a handle. MOVE then resizes one edge instead of translating
     * the rectangle.
     */
    boolean dragging;
    /**
     * Once true, onDraw draws only croppedBitmap. Nothing shown resets it.
     */
    boolean cropped;
    float dx, dy;
    Bitmap croppedBitmap;
    /**
     * Holds one of the *_POINT_TOUCH constants and is read only while dragging.
     */
    int touchedPoint;
    /**
     * Crop bounds in view coordinates.
     */
    float cropLeft, cropTop, cropRight, cropBottom;
    /**
     * The displayed image's bounds in view coordinates. They are computed once, in the
     * constructor.
     */
    int imageLeft, imageTop, imageRight, imageBottom;
    public static final int LEFT_POINT_TOUCH = 1;
    public static final int RIGHT_POINT_TOUCH = 3;
    public static final int TOP_POINT_TOUCH = 2;
    public static final int BOTTOM_POINT_TOUCH = 4;

    public CropView(Context context, int width, int height, Bitmap sourceImage) {
        super(context);

        Log.i("test", "image in oncreate " + sourceImage);

        this.sourceImage = sourceImage;
        radioBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radio);
        this.height = height;
        this.width = width;

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20, 20, 20}, 0));
        cropRect = new Rect();
        // The initial crop is half the image's size, centred. For a 1000×800 view and a 600×400
        // image, the crop is 350..650 by 300..500 and the image spans 200..800 by 200..600.
        cropLeft = (int) (width * 0.5f - sourceImage.getWidth() * 0.25f);
        cropTop = (int) (height * 0.5f - sourceImage.getHeight() * 0.25f);
        cropRight = (int) (width * 0.5f  + sourceImage.getWidth() * 0.25f);
        cropBottom = (int) (height * 0.5f  + sourceImage.getHeight() * 0.25f);

        // Matches the drawing offset in onDraw, but truncated to int.
        imageLeft = (int) (width * 0.5f - sourceImage.getWidth() * 0.5f);
        imageTop = (int) (height * 0.5f - sourceImage.getHeight() * 0.5f);
        imageRight = (int) (width * 0.5f + sourceImage.getWidth() * 0.5f);
        imageBottom = (int) (height * 0.5f + sourceImage.getHeight() * 0.5f);


        setOnTouchListener(this);
        invalidate();
    }

    void setImage(Bitmap bitmap) {
        // Only the bitmap changes. The image and crop bounds keep the values computed for the
        // constructor's bitmap.
        sourceImage = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        if (!cropped) {
            canvas.drawBitmap(sourceImage, width * 0.5f - sourceImage.getWidth() * 0.5f, height * 0.5f - sourceImage.getHeight() * 0.5f, null);

            Log.i("left", "left " + cropLeft + "top " + cropTop + " right " + cropRight + " bottom " + cropBottom);
            // Truncates the float bounds. onTouch and cropImage depend on this value being set
            // here.
            cropRect.set((int) cropLeft, (int) cropTop, (int) cropRight, (int) cropBottom);

            // handles at the middle of each edge
            canvas.drawBitmap(radioBitmap, cropRect.left + cropRect.width() / 2 - radioBitmap.getWidth() / 2, cropRect.top - radioBitmap.getWidth() / 2,null);
            // Each handle is centred on its edge point by subtracting half the handle's width on
            // both axes, so a square handle image is assumed.
            canvas.drawBitmap(radioBitmap, cropRect.right - radioBitmap.getWidth() / 2, cropRect.top + cropRect.height() / 2 - radioBitmap.getWidth() / 2,null);
            canvas.drawBitmap(radioBitmap, cropRect.left + cropRect.width() / 2 - radioBitmap.getWidth() / 2, cropRect.bottom - radioBitmap.getWidth() / 2,null);
            canvas.drawBitmap(radioBitmap, cropRect.left - radioBitmap.getWidth() / 2, cropRect.height() / 2 + cropRect.top - radioBitmap.getWidth() / 2,null);

            canvas.drawRect(cropRect, borderPaint);


            // If set, this erases everything drawn in this pass, then resets the flag.
            if (needsClear) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                needsClear = false;
            }
        } else {
            canvas.drawBitmap(croppedBitmap, width * 0.5f - croppedBitmap.getWidth() * 0.5f, height * 0.5f - croppedBitmap.getHeight() * 0.5f, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                Log.i("onto", "just on ondown view x is " + (int) event.getX() + " left is " + cropRect.left);

                // Each handle zone is the handle's half-width plus 20 px of slop on every side.
                // With a 40 px handle, x must fall within 40 px of the left edge. The tests run in
                // the order left, right, top, bottom, then inside, so when zones overlap on a
                // small rectangle the earlier one wins.
                if ((int) event.getX() > cropRect.left - radioBitmap.getWidth() / 2 -20
                        && (int) event.getX() < cropRect.left + radioBitmap.getWidth() / 2 + 20 && (int) event.getY() > cropRect.top + cropRect.height() / 2 - radioBitmap.getWidth() / 2 -20
                        && (int) event.getY() < cropRect.top + cropRect.height() / 2 + radioBitmap.getWidth() / 2 + 20){
                    Log.i("onto", "left point touch");
                    handled = true;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    dragging = true;
                    touchedPoint = LEFT_POINT_TOUCH;
                }
               else if ((int) event.getX() > cropRect.right - radioBitmap.getWidth() / 2 - 20 &&
                        (int) event.getX() < cropRect.right + radioBitmap.getWidth() / 2 + 20
                        && (int) event.getY() > cropRect.top + cropRect.height() / 2 - radioBitmap.getWidth() / 2 -20
                        && (int) event.getY() < cropRect.top + cropRect.height() / 2 + radioBitmap.getWidth() / 2 + 20) {
                    Log.i("onto", "right point touch");
                    handled = true;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    dragging = true;
                    touchedPoint = RIGHT_POINT_TOUCH;
                }
                else if ((int) event.getX() > cropRect.left + cropRect.width() * 0.5f - radioBitmap.getWidth() / 2 - 20 &&
                        (int) event.getX() < cropRect.left + cropRect.width() * 0.5f + radioBitmap.getWidth() / 2 + 20
                && (int) event.getY() > cropRect.top - radioBitmap.getWidth() / 2 -20
                && (int) event.getY() < cropRect.top +  radioBitmap.getWidth() / 2 + 20){
                    Log.i("onto", "top point touch");
                    handled = true;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    dragging = true;
                    touchedPoint = TOP_POINT_TOUCH;

                }
                else if ((int) event.getX() > cropRect.left + cropRect.width() * 0.5f - radioBitmap.getWidth() / 2 - 20 &&
                        (int) event.getX() < cropRect.left + cropRect.width() * 0.5f + radioBitmap.getWidth() / 2 + 20
                        && (int) event.getY() > cropRect.bottom - radioBitmap.getWidth() / 2 -20
                        && (int) event.getY() < cropRect.bottom +  radioBitmap.getWidth() / 2 + 20){
                    Log.i("onto", "bottom point touch");
                    handled = true;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    dragging = true;
                    touchedPoint = BOTTOM_POINT_TOUCH;

                }
               else if ((int) event.getX() > cropRect.left && (int) event.getX() < cropRect.right && (int) event.getY() > cropRect.top && (int) event.getY() < cropRect.bottom) {
                    handled = true;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();

                }

                break;


            case MotionEvent.ACTION_MOVE:

                // The delta is measured from the previous event, not from the DOWN position.
                dx = event.getX() - lastX;
                dy = event.getY() - lastY;
                Log.i("onto", "onmove x is " + event.getX() + " y " + event.getY() + " initx  " + lastX + " inity " + lastY + " dx is " + dx + " dy " + dy);
               if (!dragging) {
                    // In translate mode the pointer must be over the image. Each axis moves only
                    // if the whole rectangle stays inside the image, so at a side it keeps sliding
                    // along the other axis.
                    if (event.getX() >= imageLeft && event.getX() <= imageRight && event.getY() >= imageTop && event.getY() <= imageBottom) {
                        Log.i("onto", "inside touch");
                        if (cropLeft + dx >= imageLeft && cropRight + dx <= imageRight) {
                            cropLeft = cropLeft + dx;
                            cropRight = cropRight + dx;
                        }

                        if (cropTop + dy >= imageTop && cropBottom + dy <= imageBottom){
                            Log.i("see", "rect top " + (cropTop + dy) + " image top " + imageTop);
                            cropTop = cropTop + dy;
                            cropBottom = cropBottom + dy;

                        }

                    }
                }
               else
               {
                 switch(touchedPoint)
                 {
                     case LEFT_POINT_TOUCH:
                         // An edge moves only if at least a 40 px gap to the opposite edge remains
                         // and it stays inside the image. A rejected step is dropped, not clamped.
                         // For example, with cropLeft 350 and dx −200, the result of 150 is below
                         // imageLeft 200, so nothing changes.
                         if (dx + cropLeft < cropRight - 40 && cropLeft + dx >= imageLeft)
                             cropLeft = cropLeft + dx;
                         break;
                     case RIGHT_POINT_TOUCH:
                         if (dx + cropRight > cropLeft + 40 && cropRight + dx <= imageRight)
                             cropRight = cropRight + dx;
                         break;
                     case TOP_POINT_TOUCH:
                         if (dy + cropTop < cropBottom - 40 && cropTop + dy >= imageTop)

                             cropTop = cropTop + dy;
                         break;
                     case BOTTOM_POINT_TOUCH:
                         if (dy + cropBottom > cropTop + 40 && cropBottom + dy <= imageBottom)
                             cropBottom = cropBottom + dy;
                         break;
                 }
               }


                // Updated even when the step was rejected, so that movement is lost rather than
                // accumulated.
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                handled = true;
                // The redraw also refreshes cropRect from the new bounds.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The gesture ends here: dragging is cleared and the event is reported as
                // unhandled.
                dragging = false;
                handled = false;
                dx = 0;
                dy = 0;
                break;


        }
        return handled;
    }

    public final Bitmap cropImage() {
        // Set first so that the invalidate below draws the cropped result.
        cropped = true;
        Log.i("tag ", "before width  " + sourceImage.getWidth() + " hei " + sourceImage.getHeight());
        float scalingFactor = 0.8f;
        float maxW = 1.0f, maxH = scalingFactor;
        // The scale fits the crop into the full view width and 80% of the view height, keeping the
        // aspect ratio. For a 300×200 crop in a 1000×800 view, this is min(3.33, 3.2) = 3.2,
        // giving 960×640.
        float scale = Math.min(maxW * width / (cropRect.right - cropRect.left), maxH * height / (cropRect.bottom - cropRect.top));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Subtracting the image origin converts view coordinates into bitmap pixels. The matrix
        // applies the scale, and filtering is enabled.
        croppedBitmap = Bitmap.createBitmap(sourceImage, (int) cropRect.left - imageLeft, (int) cropRect.top - imageTop, (int) cropRect.right - (int) cropRect.left, (int) cropRect.bottom - (int) cropRect.top, matrix, true);
        System.gc();
        invalidate();

        return croppedBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wm = MeasureSpec.getSize(widthMeasureSpec);
        // The width follows the parent's spec, but the height is always the constructor's height.
        setMeasuredDimension(wm, height);
    }

}
