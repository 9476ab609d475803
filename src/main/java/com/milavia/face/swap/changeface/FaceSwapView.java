package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The swap screen's canvas: a background picture with pasted faces, like FaceCropView without
 * face detection and cropping. A tap selects the topmost face under it, which becomes the current
 * face; its handles move, rotate and scale it as on the crop screen. finalImage is the background
 * with the faces pasted, made again after every change.
 */
public class FaceSwapView extends View {
    ImageEditor backgroundImage;
    List<FaceSticker> faces = new ArrayList<FaceSticker>();
    int currentIndex;
    Bitmap finalImage;
    // the FaceCropView mode of the current touch, 0 for none
    int touchMode;
    int viewWidth, viewHeight;

    public FaceSwapView(Context context, int w, int h) {
        super(context);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundImage != null) {
            backgroundImage.draw(canvas, faces.isEmpty() ? null : faces.get(currentIndex));
        }
    }

    /**
     * Replaces the background, centred in the view. The faces stay where they are in its pixels.
     */
    void setImage(Bitmap bitmap) {
        backgroundImage = new ImageEditor(bitmap, 0.5f * viewWidth, 0.5f * viewHeight, getContext());
        backgroundImage.stickers = faces;
        for (FaceSticker face : faces) {
            face.editor = backgroundImage;
        }
        refresh();
    }

    /**
     * Pastes a face in the middle of the background, 30% of its width wide, and selects it.
     */
    void setImageOnBg(Bitmap bitmap) {
        Bitmap background = backgroundImage.bitmap;
        FaceSticker face = new FaceSticker(getContext(), background.getWidth() * 0.5f,
                background.getHeight() * 0.5f, background.getWidth() * 0.15f, backgroundImage,
                FaceSticker.TYPE_IMAGE);
        face.setBitmap(bitmap);
        select(faces.size(), face);
        faces.add(face);
        refresh();
    }

    // mirrors the current face left to right
    void flip() {
        if (faces.isEmpty()) {
            return;
        }
        FaceSticker face = faces.get(currentIndex);
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap bitmap = face.getBitmap();
        face.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        face.displayBitmap = face.bitmap;
        refresh();
    }

    Bitmap getFinalImage() {
        finalImage = backgroundImage.getResultBitmap();
        return finalImage;
    }

    private void select(int index, FaceSticker face) {
        for (FaceSticker other : faces) {
            other.setSelected(false);
        }
        face.setSelected(true);
        currentIndex = index;
    }

    // finalImage follows the faces; it stays null while there is none
    private void refresh() {
        finalImage = faces.isEmpty() ? null : backgroundImage.getResultBitmap();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (backgroundImage == null || faces.isEmpty()) {
            return false;
        }
        FaceSticker face = faces.get(currentIndex);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                if (face.isDeleteTouched(event)) {
                    faces.remove(currentIndex);
                    currentIndex = 0;
                    if (faces.isEmpty()) {
                        ((FaceSwapActivity) getContext()).setEditButtonsEnabled(false);
                    }
                    refresh();
                    return true;
                } else if (face.isRotateScaleTouched(event)) {
                    touchMode = FaceCropView.IS_ROTATE_N_SCALE;
                } else if (face.isRotateTouched(event)) {
                    touchMode = FaceCropView.IS_ROTATE_ONLY;
                } else if (face.isScaleTouched(event)) {
                    touchMode = FaceCropView.IS_SCALE_ONLY;
                } else if (face.isScaleXTouched(event)) {
                    touchMode = FaceCropView.IS_SCALE_X;
                    face.setFitEnabled(false);
                } else if (face.isScaleYTouched(event)) {
                    touchMode = FaceCropView.IS_SCALE_Y;
                    face.setFitEnabled(false);
                } else if (face.isFitXTouched(event) || face.isFitYTouched(event)) {
                    face.setFitEnabled(true);
                    touchMode = FaceCropView.IS_FITX;
                }
                // elsewhere the topmost face under the finger is selected and moved
                for (int i = faces.size() - 1; i >= 0 && touchMode == 0; i--) {
                    if (faces.get(i).contains(event)) {
                        select(i, faces.get(i));
                        touchMode = 9;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (touchMode) {
                    case FaceCropView.IS_ROTATE_N_SCALE:
                        face.rotate(event);
                        // fall through: it scales as well
                    case FaceCropView.IS_SCALE_ONLY:
                        float scalefactor = face.distanceTo(event.getX(), event.getY()) / face.getInitialDistance();
                        face.setScaleX(face.scaleX * scalefactor);
                        face.setScaleY(face.scaleY * scalefactor);
                        break;
                    case FaceCropView.IS_ROTATE_ONLY:
                        face.rotate(event);
                        break;
                    case FaceCropView.IS_SCALE_X:
                        if (face.scaleX * face.getScaleXFactor(event) > 0.13f) {
                            face.setScaleX(face.scaleX * face.getScaleXFactor(event));
                        }
                        break;
                    case FaceCropView.IS_SCALE_Y:
                        if (face.scaleY * face.getScaleYFactor(event) > 0.13f) {
                            face.setScaleY(face.scaleY * face.getScaleYFactor(event));
                        }
                        break;
                    case 9:
                        face.move(event);
                        break;
                    default:
                        break;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                refresh();
                break;
        }
        return true;
    }
}
