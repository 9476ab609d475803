package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * An overlay whose centerX/centerY are in the unscaled coordinates of the ImageProperty it sits
 * on. Its screen centre is that image's left/top plus the centre times the image's scale.
 */
final public class Sticker {

    // holds the touched x and y
    float stickerTouchX;
    float stickerTouchY;
    float rotateTouchX;
    float rotateTouchY;
    float cancelTouchX;
    float cancelTouchY;


    // store the rotation and scaling
    float angle = 0;
    float scale = 1;
    float lastAngle = 0;
    int rotateAlpha = 255;
    int cancelAlpha = 255;
    boolean stickerSelected;

    // store x y co-ordinate
    float centerX;
    float centerY;
    // used to store bitmaps width and height
    float bitmapWidth;
    float bitmapHeight;


    // holds the bitmap
    Bitmap sourceBitmap;
    Bitmap rotateIcon;
    Bitmap fitIcon;
    Bitmap bitmapCopy;
    ImageProperty imageProperty;
    Context context;

    /**
     * context must be an ImageEditorActivity, because updateRotation casts it to redraw.
     */
    public Sticker(Context context, Bitmap bitmap, float x, float y, ImageProperty imageProperty) {
        this.context = context;
        sourceBitmap = bitmap;
        centerX = x;
        centerY = y;
        this.imageProperty = imageProperty;

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        // the rotate and scale icon to be shown on screen at the bottom right corner of the bitmap
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sale_n_rotate);

        fitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fit_xy);

        // create the bitmap copy so as to apply color changes
        bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Log.i("tag", "centre x " + x + " cy " + y);
    }


    // check if the touch coordinate is on the rotate icon
    public final boolean hitRotateHandle(float x, float y) {
        // shift axis at the point and pivot point where image is centred
        double shift_cos = Math.cos(-angle * Math.PI / 180);
        double shift_sin = Math.sin(-angle * Math.PI / 180);

        // Icon-sized box centred on the sticker's bottom-right corner, in the same image-relative
        // frame as nx/ny below.
        double left = centerX * imageProperty.getScale() + (bitmapWidth * scale * 0.5) * imageProperty.getScale() - (rotateIcon.getWidth() * 0.5f);
        double right = centerX * imageProperty.getScale() + (bitmapWidth * scale * 0.5) * imageProperty.getScale() + (rotateIcon.getWidth() * 0.5f);
        double top = centerY * imageProperty.getScale() + ((bitmapHeight * scale * 0.5) * imageProperty.getScale()) - (rotateIcon.getHeight() * 0.5f);
        double bottom = centerY * imageProperty.getScale() + ((bitmapHeight * scale * 0.5) * imageProperty.getScale()) + (rotateIcon.getHeight() * 0.5f);

        // shiting x and y coordinate acc add to sticker x and y
        float nx = x - imageProperty.getLeft();
        float ny = y - imageProperty.getTop();

        // calculate the touched point at 0,0 orientation rotation and scale
        double shifted_x = (centerX * imageProperty.getScale()) + (nx - (centerX * imageProperty.getScale())) * shift_cos
                - (ny - (centerY * imageProperty.getScale())) * shift_sin;

        double shifted_y = (centerY * imageProperty.getScale()) + (nx - (centerX * imageProperty.getScale())) * shift_sin
                + (ny - (centerY * imageProperty.getScale())) * shift_cos;

        if (left <= shifted_x && shifted_x <= right && top <= shifted_y && shifted_y <= bottom) {
            Log.i("touch", "rotate  true" + " x " + shifted_x + " y " + shifted_y + " leftx " + left + " rightx " + right + " topy " + top + " bottomy " + bottom);
            rotateTouchX = x;
            rotateTouchY = y;
            // Storing the start angle makes the first updateRotation turn by the finger's movement
            // from here, not jump to the absolute angle.
            lastAngle = computeAngle((centerX * imageProperty.getScale()) + imageProperty.getLeft(), (centerY * imageProperty.getScale()) + imageProperty.getTop(), x, y);
            Log.i("touch", "set rotate touch" + " true" + lastAngle);

            return true;
        } else {
            Log.i("touch", "rotate  false" + " x " + shifted_x + " y " + shifted_y + " leftx " + left + " rightx " + right + " topy " + top + " bottomy " + bottom);

            return false;
        }

    }

    // check of the the touch coordinate is on cancel icon
    public final boolean hitCancelHandle(float x, float y) {
        // shift axis at the point where image is centred
        double shift_cos = Math.cos(-angle * Math.PI / 180);
        double shift_sin = Math.sin(-angle * Math.PI / 180);

        // Icon-sized box centred on the sticker's top-left corner.
        double left = centerX * imageProperty.getScale() - (bitmapWidth * scale * 0.5) * imageProperty.getScale() - (fitIcon.getWidth() * 0.5f);
        double right = centerX * imageProperty.getScale() - (bitmapWidth * scale * 0.5) * imageProperty.getScale() + (fitIcon.getWidth() * 0.5f);
        double top = centerY * imageProperty.getScale() - ((bitmapHeight * scale * 0.5) * imageProperty.getScale()) - (fitIcon.getHeight() * 0.5f);
        double bottom = centerY * imageProperty.getScale() - ((bitmapHeight * scale * 0.5) * imageProperty.getScale()) + (fitIcon.getHeight() * 0.5f);

        float nx = x - imageProperty.getLeft();
        float ny = y - imageProperty.getTop();

        // calculate the touched point at 0,0 orientation rotation and scale
        double shifted_x = (centerX * imageProperty.getScale()) + (nx - (centerX * imageProperty.getScale())) * shift_cos
                - (ny - (centerY * imageProperty.getScale())) * shift_sin;

        double shifted_y = (centerY * imageProperty.getScale()) + (nx - (centerX * imageProperty.getScale())) * shift_sin
                + (ny - (centerY * imageProperty.getScale())) * shift_cos;

        if (left <= shifted_x && shifted_x <= right && top <= shifted_y && shifted_y <= bottom) {
            cancelTouchX = x;
            cancelTouchY = y;
            Log.i("touch", "set cancel touch" + " true");

            return true;
        } else {
            Log.i("touch", "cancle  false" + " x " + shifted_x + " y " + shifted_y + " leftx " + left + " rightx " + right + " topy " + top + " bottomy " + bottom);

            return false;
        }
    }

    // update the scale of sticker according to current touch x, y
    protected final float updateScale(float x, float y) {
        // Scale is the finger's distance from the sticker centre divided by the half-diagonal at
        // scale 1. A 200x150 sticker on an image at scale 1 has a half-diagonal of 125, so a
        // finger 250 away gives 2.0.
        float dx = x - imageProperty.getLeft() - (centerX * imageProperty.getScale());
        float dy = y - imageProperty.getTop() - (centerY * imageProperty.getScale());
        double diagonal = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        float height = (bitmapHeight * 0.5f) * imageProperty.getScale();
        float width = (bitmapWidth * 0.5f) * imageProperty.getScale();
        double scaledHeight = Math.pow(height, 2);
        double scaledWidth = Math.pow(width, 2);
        double halfDiagonal = Math.sqrt(scaledHeight + scaledWidth);
        // No bounds apply. A finger on the centre gives 0, and a zero-sized bitmap divides by 0.
        scale = (float) (diagonal / halfDiagonal);
        return scale;
    }

    // check if bitmap is touched
    public final boolean contains(float x, float y) {
        // shift centre of image
        double shift_cos = Math.cos(-angle * Math.PI / 180);
        double shift_sin = Math.sin(-angle * Math.PI / 180);

        // Bounds of the scaled sticker in its own unrotated frame, relative to the image's
        // left/top.
        double left = (centerX * imageProperty.getScale()) - bitmapWidth * 0.5 * scale * imageProperty.getScale();
        double right = (centerX * imageProperty.getScale()) + bitmapWidth * 0.5 * scale * imageProperty.getScale();
        double top = (centerY * imageProperty.getScale()) - bitmapHeight * 0.5 * scale * imageProperty.getScale();
        double bottom = (centerY * imageProperty.getScale()) + bitmapHeight * 0.5 * scale * imageProperty.getScale();

        float nx = x - imageProperty.getLeft();
        float ny = y - imageProperty.getTop();

        // calculate rotated touchX and touchY
        double shifted_x = ((centerX * imageProperty.getScale()) + (nx - (centerX * imageProperty.getScale())) * shift_cos
                - (ny - (centerY * imageProperty.getScale())) * shift_sin);

        double shifted_y = ((centerY * imageProperty.getScale()) + (nx - (centerX * imageProperty.getScale())) * shift_sin
                + (ny - (centerY * imageProperty.getScale())) * shift_cos);

        if (left <= shifted_x && shifted_x <= right && top <= shifted_y && shifted_y <= bottom) {
            Log.i("touch ", "stiker touch true" + " x " + nx + " y " + ny + " leftx " + left + " rightx " + right
                    + " topy " + top + " bottomy " + bottom);

            stickerTouchX = x;
            stickerTouchY = y;
            stickerSelected = true;
            return true;

        } else {
            Log.i("touch", "stiker touch false" + " x " + nx + " y " + ny + " leftx " + left + " rightx " + right
                    + " topy " + top + " bottomy " + bottom);

            return false;
        }
    }

    // update angle on touch events
    public final void updateRotation(float x, float y) {
        float centerScaledX = (centerX * imageProperty.getScale()) + imageProperty.getLeft();
        float centerScaledY = (centerY * imageProperty.getScale()) + imageProperty.getTop();
        float newAngle = computeAngle(centerScaledX, centerScaledY, x, y);
        // Only the change since the last touch is added, so the sticker keeps the angle it had at
        // the grab point. When the finger crosses the horizontal line right of the centre, da
        // jumps by about 360, which draws the same.
        float da = newAngle - lastAngle;
        lastAngle = newAngle;
        angle += da;
        Log.i("setangle", "angle " + angle + " da " + da);
        ((ImageEditorActivity) context).photoView.invalidate();
    }

    /**
     * Degrees in (-180, 180] of the direction from the touch to the centre. Only differences are
     * used, so the 180 degree offset from the centre-to-touch direction cancels.
     */
    private static float computeAngle(float centreX, float centreY, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(centreY - y, centreX - x));
    }
}
