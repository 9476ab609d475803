/*
 * Lets the user mark faces on a photo and cut them out for swapping. setImagedetect seeds a list
 * of FaceSticker markers from android.media.FaceDetector results or from fixed fallback spots.
 * Touch events then select, move, rotate, scale or delete the selected marker, and the current
 * mode is copied into the ImageEditor that draws everything. renderAndCropAsync masks the photo
 * under the selected marker, trims the result to its visible bounds on a background thread and
 * stores it on a chosen marker. After the cut for the last marker, shiftBitmaps rotates the cuts
 * one place so each face lands on another marker. The stickers list, selectedSticker and touchMode
 * are also handed to the editor.
 */
package com.milavia.face.swap.changeface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The mode constants are stored in touchMode and copied into editor.touchMode; 9 (move) and 10
 * (background) are used as bare literals. The move switch handles a mode of 1 as scale-only.
 */
public class FaceCropView extends View implements View.OnTouchListener {
    public static final int IS_DELETE = 1;
    public static final int IS_FITX = 7;
    public static final int IS_FITY = 8;
    public static final int IS_ROTATE_N_SCALE = 3;
    public static final int IS_ROTATE_ONLY = 2;
    public static final int IS_SCALE_ONLY = 1;
    public static final int IS_SCALE_X = 4;
    public static final int IS_SCALE_Y = 5;
    public static final int IS_TRASH = 6;
    /**
     * Parallel arrays with one slot per face: the eye midpoint and the eye distance in bitmap
     * pixels, or fixed fallback spots when detection finds too few faces. setImageOnBg picks its
     * position from these arrays.
     */
    float[] faceCenterX;
    float[] faceCenterY;
    float[] faceSizes;
    ImageEditor editor;
    Context context;
    /**
     * Index in stickers of selectedSticker. The delete dialog and setSelectedBitmap both read it,
     * so it has to change whenever the selection changes.
     */
    int selectedIndex;
    /**
     * boundaryBitmap is the outline given to new markers; maskBitmap is the shape cut out in
     * renderAndCropAsync.
     */
    Bitmap canvasBitmap, boundaryBitmap, maskBitmap;
    Canvas canvas;
    ScaleGestureDetector scaleDetector;
    /**
     * Running product of all pinch steps, passed whole to editor.setScale. setImage resets it to
     * 1.
     */
    float scaleFactor = 1.f;
    List<FaceSticker> stickers;
    int faceCount = 0;
    FaceSticker selectedSticker;
    // 9: moving the selected sticker, 10: touching the background
    int touchMode = 10;
    /**
     * Size given by the creator; onMeasure uses it in place of the measure specs.
     */
    int viewWidth, viewHeight;
    
    /**
     * The list and both decoded bitmaps must exist before setImagedetect runs, because it adds
     * markers built from boundaryBitmap to stickers. Detection runs once here, on the editor's
     * bitmap.
     */
    public FaceCropView(Context context, ImageEditor newEditor, int w, int h) {
        super(context);
        this.context = context;
        this.editor = newEditor;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.setOnTouchListener(this);
        viewWidth = w;
        viewHeight = h;
        boundaryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_boundry);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask);
        stickers = new ArrayList<FaceSticker>();
        setImagedetect(newEditor.bitmap);
        canvasBitmap = Bitmap.createBitmap(newEditor.bitmap.getWidth(), newEditor.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is 90% of the given height, so h = 1000 gives 900. This call replaces what
        // super.onMeasure derived from the specs.
        setMeasuredDimension(viewWidth, (int) (viewHeight * 0.9f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editor != null) {
            // The editor does all the drawing, both the photo and the markers.
            editor.draw(canvas, selectedSticker);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One finger drives selection and handle drags. Two or more fingers go only to the pinch
        // detector, which zooms the whole editor.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The current marker's handles are tested first and in this order, so where
                    // hit areas overlap the earlier handle wins. A press on the marker's body is
                    // tested last, before any other marker is tried.
                    if (selectedSticker != null) {
                        if ( selectedSticker.isDeleteTouched(event)) {
                            touchMode = IS_TRASH;
                            editor.touchMode = touchMode;
                            // The dialog returns at once. Removal happens later in its click
                            // handler, using selectedIndex as it stands at that moment.
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setCancelable(true);
                            alert.setTitle("Delete");
                            alert.setMessage("Do you want to delete it?");
                            alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	                            @Override
	                            public final void onClick(DialogInterface dialog, int which) {
	                                stickers.remove(selectedIndex);
	                                selectedSticker = null;
	                                invalidate();
	                                dialog.dismiss();
	                            }
	                        });
                            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                            @Override
	                            public final void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
                        });
                            alert.show();
                            invalidate();
                            return true;
                        } else if ( selectedSticker.isRotateScaleTouched(event)) {
                            touchMode = IS_ROTATE_N_SCALE;
                            editor.touchMode = touchMode;
                            invalidate();
                            return true;
                        } else if ( selectedSticker.isRotateTouched(event)) {
                            touchMode = IS_ROTATE_ONLY;
                            editor.touchMode = touchMode;
                            invalidate();
                            return true;
                        } else if ( selectedSticker.isScaleTouched(event)) {
                            touchMode = IS_SCALE_ONLY;
                            editor.touchMode = touchMode;
                            invalidate();
                            return true;
                        } else if ( selectedSticker.isScaleXTouched(event)) {
                            touchMode = IS_SCALE_X;
                            editor.touchMode = touchMode;
                            selectedSticker.setFitEnabled(false);
                            invalidate();
                            return true;
                        } else if ( selectedSticker.isScaleYTouched(event)) {
                            touchMode = IS_SCALE_Y;
                            editor.touchMode = touchMode;
                            selectedSticker.setFitEnabled(false);
                            invalidate();
                            return true;
                        } else if ( selectedSticker.isFitXTouched(event)) {
                            selectedSticker.setFitEnabled(true);
                            touchMode = IS_FITX;
                            editor.touchMode = touchMode;
                            invalidate();
                            return false;
                        } else if ( selectedSticker.isFitYTouched(event)) {
                            selectedSticker.setFitEnabled(true);
                            touchMode = IS_FITY;
                            editor.touchMode = touchMode;
                            invalidate();
                            return false;
                        } else if ( selectedSticker.contains(event)) {
                            touchMode = 9;
                            editor.touchMode = touchMode;
                            invalidate();
                            return true;
                        }
                    }
                    // No handle of the current marker was hit, so every marker is tried next, then
                    // the photo itself. A press on the photo clears the selection and switches to
                    // background mode 10, where moves drag and rotate the editor.
                    if (selectStickerAt(event)) {
                        invalidate();
                        return true;
                    } else if ( editor.contains(event.getX(), event.getY())) {
                        touchMode = 10;
                        if (selectedSticker != null) {
                            selectedSticker.setSelected(false);
                        }
                        selectedSticker = null;
                        ((FaceCropActivity) context).setEditButtonsEnabled(false);
                        editor.touchMode = touchMode;
                        return true;
                        
                    } else {
                        // The press is outside the photo: the mode and selection are only copied
                        // to the editor, and the press is not consumed.
                        editor.touchMode = touchMode;
                        editor.selectedSticker = selectedSticker;
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    Log.i("faceeditor", "onmonve");
                    
                    // Each move applies the change for the mode chosen on ACTION_DOWN; the redraw
                    // comes after the switch.
                    switch (touchMode) {
                    
                        case IS_SCALE_ONLY:
                            // Uniform scale is the finger's distance from the marker divided by
                            // the initial distance, applied to both axes. A finger at 150 with an
                            // initial distance of 100 multiplies scaleX and scaleY by 1.5.
                            float scalefactor =  selectedSticker.distanceTo(event.getX(), event.getY()) /  selectedSticker.getInitialDistance();
                            selectedSticker.setScaleX(selectedSticker.scaleX * scalefactor);
                            selectedSticker.setScaleY(selectedSticker.scaleY * scalefactor);
                            break;
                        case IS_ROTATE_N_SCALE:
                            // Rotation is applied before scaling, and both use the same event.
                            selectedSticker.rotate(event);
                            float scalefactor1 = selectedSticker.distanceTo(event.getX(), event.getY()) /  selectedSticker.getInitialDistance();
                            selectedSticker.setScaleX(selectedSticker.scaleX * scalefactor1);
                            selectedSticker.setScaleY(selectedSticker.scaleY * scalefactor1);
                            break;
                        case IS_ROTATE_ONLY:
                        	Log.i("tag","isrotateonly moving");
                            selectedSticker.rotate(event);
                            break;
                        case IS_SCALE_X:
                            // Each axis scale is kept above 0.13, and a step that would reach or
                            // pass that floor is skipped. For example, scaleX 0.14 with factor 0.9
                            // would give 0.126, so scaleX stays at 0.14.
                            if (selectedSticker.scaleX * selectedSticker.getScaleXFactor(event) > 0.13f) {
                                selectedSticker.setScaleX(selectedSticker.scaleX * selectedSticker.getScaleXFactor(event));
                             Log.i("faceeditor", "setScaleFactorX if scalex  moving");
                            } else {
                                Log.i("editview",
                                        "scalex  moving sf " + selectedSticker.scaleX + " angle " + selectedSticker.angle);
                            }
                            break;
                            
                        case IS_SCALE_Y:
                            // The vertical axis uses the same 0.13 floor.
                            if (selectedSticker.scaleY * selectedSticker.getScaleYFactor(event) > 0.13f) {
                                selectedSticker.setScaleY(selectedSticker.scaleY * selectedSticker.getScaleYFactor(event));
                            }
                            break;
                        
                        
                        case 9:
                            selectedSticker.move(event);
                            break;
                            
                        // In background mode one finger both drags and rotates the whole editor.
                        case 10:
                            editor.drag(event);
                            editor.rotate(event);
                            break;
                        default:
                            break;
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Any lift returns to background mode. The event is not consumed and reaches
                    // the final return false.
                    touchMode = 10;
                    editor.touchMode = touchMode;
                    invalidate();
                    break;
            }
        } else {
            // Pinch events go to ScaleListener, which multiplies scaleFactor.
            scaleDetector.onTouchEvent(event);
        }
        return false;
    }


    /**
     * Finds faces and lays markers on them. Before the swap (postSwapBottom not visible), each
     * detected face gets a new outline marker and the first one is selected. After the swap,
     * existing markers are moved and rescaled onto the new faces, and markers past the last face
     * are dropped. Faces beyond the marker count all move the last marker. When too few faces are
     * found, fixed fallback spots make up the rest.
     */
    public void setImagedetect(Bitmap editBitmap) {
        Log.i("tag", "facelist is " + stickers.size());
        faceCount = 0;
        Log.i("tag", " editBitmap null " + editBitmap);
        Bitmap facebmp = GrayscaleUtils.toGrayscale(editBitmap);
        Log.i("size", "bit w " + editBitmap.getWidth() + "bit h " + editBitmap.getHeight() + " bmpfd w "
                + facebmp.getWidth() + " bmpfd h " + facebmp.getHeight());
        
        // FaceDetector finds at most the number given to its constructor, here 10. findFaces
        // returns the count found and fills the array from index 0.
        FaceDetector.Face[] fullResults = new FaceDetector.Face[10];
        FaceDetector fdet = new FaceDetector(facebmp.getWidth(), facebmp.getHeight(), 10);
        faceCount = fdet.findFaces(facebmp, fullResults);
        // The face arrays are sized to the detected count. They are replaced further down when
        // fallback spots are used.
        faceCenterX = new float[faceCount];
        faceCenterY = new float[faceCount];
        faceSizes = new float[faceCount];
        System.gc();

        Log.d("FaceSwap", "No. of facedetected " + faceCount);
        for (int i = 0; i < faceCount; i++) {
            FaceDetector.Face face = fullResults[i];
            PointF midpoint = new PointF();
            face.getMidPoint(midpoint);
            float size = face.eyesDistance();
            // scale stays 1, so sizes and centres remain in the pixels of the bitmap passed in.
            float scale = 1.0f;
            faceSizes[i] = (size / scale);
            faceCenterX[i] = midpoint.x / scale;
            faceCenterY[i] = midpoint.y / scale;
            // A visible postSwapBottom marks the post-swap stage.
            if (((FaceCropActivity) context).postSwapBottom.getVisibility() != View.VISIBLE) {
                FaceSticker sticker = new FaceSticker(context, faceCenterX[i],
                        faceCenterY[i], faceSizes[i], editor, FaceSticker.TYPE_BOUNDARY);
                sticker.setBitmap(boundaryBitmap);
                if (i == 0) {
                    sticker.setSelected(true);
                    selectedIndex = i;
                    selectedSticker = sticker;
                }
                stickers.add(sticker);
            } else {
                if (i < stickers.size()) {
                    // The marker scale sets the bitmap width to twice the eye distance. Eyes 60 px
                    // apart on a 240 px bitmap give 2 * 60 / 240 = 0.5.
                    float faceScale = 2 * faceSizes[i]/stickers.get(i).getBitmap().getWidth();
                    stickers.get(i).setCenterX(faceCenterX[i]);
                    stickers.get(i).setCenterY(faceCenterY[i]);
                    stickers.get(i).setScaleX(faceScale);
                    stickers.get(i).setScaleY(faceScale);
                    
                    // At the last face, markers past index i are removed from the end backwards,
                    // leaving one marker per face. With 2 faces and 4 markers, indices 3 and 2 are
                    // removed.
                    if (i == faceCount - 1) {
                        for (int j = stickers.size() - 1; j > i; j--) {
                            stickers.remove(j);
                        }
                    }
                } else {
                    // When there are more faces than markers, each extra face moves the last
                    // marker, so it ends up on the last of those faces.
                    float faceScale = 2 * faceSizes[i]/stickers.get(stickers.size()-1).getBitmap().getWidth();
                    stickers.get(stickers.size()-1).setCenterX(faceCenterX[i]);
                    stickers.get(stickers.size()-1).setCenterY(faceCenterY[i]);
                    stickers.get(stickers.size()-1).setScaleX(faceScale);
                    stickers.get(stickers.size()-1).setScaleY(faceScale);
                    
                }
            }
        }

        if (((FaceCropActivity) context).postSwapBottom.getVisibility() != View.VISIBLE) {
            // Fallback for fewer than two faces before the swap. With one face, one more marker is
            // added at the centre, sized at 15% of the width. With none, two markers sized at 20%
            // of the width go at 25% and 75% across, at mid-height. In both cases the first new
            // marker is selected only if the list was empty.
            if (faceCount < 2) {
                if (faceCount == 1) {
                    faceCenterX = new float[1];
                    faceCenterY = new float[1];
                    faceSizes = new float[1];
                    faceSizes[0] = editor.bitmap.getWidth() * 0.15f;
                    faceCenterX[0] = editor.bitmap.getWidth()* 0.50f;
                    faceCenterY[0] = editor.bitmap.getHeight() * 0.50f;
                    FaceSticker sticker0 = new FaceSticker(context, faceCenterX[0],
                             faceCenterY[0], faceSizes[0], editor,
                            FaceSticker.TYPE_BOUNDARY);
                    sticker0.setBitmap(boundaryBitmap);
                    if (stickers.size() == 0) {
                        sticker0.setSelected(true);
                        selectedSticker = sticker0;
                    }
                   stickers.add(sticker0);

                } else {
                    faceCenterX = new float[2];
                    faceCenterY = new float[2];
                    faceSizes = new float[2];

                    faceSizes[0] = editor.bitmap.getWidth()* 0.2f;
                    faceCenterX[0] = editor.bitmap.getWidth()* 0.25f;
                    faceCenterY[0] = editor.bitmap.getHeight() * 0.50f;
                    FaceSticker sticker0 = new FaceSticker(context, faceCenterX[0],
                            faceCenterY[0], faceSizes[0], editor,
                            FaceSticker.TYPE_BOUNDARY);
                    sticker0.setBitmap(boundaryBitmap);
                    if (stickers.size() == 0) {
                        sticker0.setSelected(true);
                        selectedSticker = sticker0;
                    }
                   stickers.add(sticker0);

                    faceSizes[1] = editor.bitmap.getWidth() * 0.2f;
                    faceCenterX[1] = editor.bitmap.getWidth()* 0.75f;
                    faceCenterY[1] = editor.bitmap.getHeight() * 0.50f;
                    FaceSticker sticker1 = new FaceSticker(context, faceCenterX[1],
                            faceCenterY[1], faceSizes[1], editor,
                            FaceSticker.TYPE_BOUNDARY);
                    sticker1.setBitmap(boundaryBitmap);
                   stickers.add(sticker1);

                }
            }
        } else {
            // After the swap, when no face is found, marker 0 returns to the centre at scale 1.
            // The list needs at least one marker here.
            if (faceCount == 0) {
                faceCenterX = new float[1];
                faceCenterY = new float[1];
                faceSizes = new float[1];
                faceSizes[0] = editor.bitmap.getWidth() * 0.33f;
                faceCenterX[0] = editor.bitmap.getWidth()* 0.50f;
                faceCenterY[0] = editor.bitmap.getHeight() * 0.50f;
                stickers.get(0).setCenterX(faceCenterX[0]);
                stickers.get(0).setCenterY(faceCenterY[0]);
                stickers.get(0).setScaleX(1.0f);
                stickers.get(0).setScaleY(1.0f);
            }

        }
        invalidate();
    }

    /**
     * Adds one centred outline marker sized at 15% of the photo width: a 1000 px wide photo gives
     * size 150 at (500, height / 2). The face arrays are reset to that one slot, so setImageOnBg
     * then places images there. The new marker is selected only when the list was empty.
     */
    final void addDefaultSticker() {
        faceCenterX = new float[1];
        faceCenterY = new float[1];
        faceSizes = new float[1];
        faceSizes[0] = editor.bitmap.getWidth() * 0.15f;
        faceCenterX[0] = editor.bitmap.getWidth()* 0.50f;
        faceCenterY[0] = editor.bitmap.getHeight() * 0.50f;
        FaceSticker sticker0 = new FaceSticker(context, faceCenterX[0],
                faceCenterY[0], faceSizes[0], editor,
                FaceSticker.TYPE_BOUNDARY);
        sticker0.setBitmap(boundaryBitmap);
        if (stickers.size() == 0) {
            sticker0.setSelected(true);
            selectedSticker = sticker0;
        }
       stickers.add(sticker0);
        invalidate();
    }

    /**
     * Cuts the face under selectedSticker out of the photo and, once ready, stores it on
     * stickers[index]. The mask is drawn with the marker's rotation and scale about its centre.
     * The photo is then drawn over it with SRC_IN and a blur mask filter of radius 15, so only
     * photo pixels where the mask has alpha remain. The returned bmp is null; the result arrives
     * in onPostExecute. selectedSticker must be non-null.
     */
    public final Bitmap renderAndCropAsync(final ImageView view, final int index) {
        
        Bitmap bmp = null;

        Log.i("facedraw", "befor ondraw");

        Log.i("facedraw", "after ondraw");
        Paint paint = new Paint();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        paint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        Bitmap overlayOnBg = Bitmap.createBitmap(editor.bitmap.getWidth(),editor.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayOnBg);
        overlayCanvas.save();
        overlayCanvas.rotate(selectedSticker.angle,
        	   selectedSticker.getCenterX(), selectedSticker.getCenterY());
       overlayCanvas.scale(selectedSticker.scaleX,  selectedSticker.scaleY,
         		 selectedSticker.getCenterX(),
        		 selectedSticker.getCenterY());
        // The mask's top-left corner is offset by half the marker's display bitmap size, which
        // centres it on the marker when both bitmaps are the same size.
        overlayCanvas.drawBitmap(maskBitmap,
        		 selectedSticker.getCenterX()
                        -  selectedSticker.displayBitmap.getWidth() * 0.5f,
        		 selectedSticker.getCenterY()
                        -  selectedSticker.displayBitmap.getHeight() * 0.5f, null);
       // Restoring first keeps the photo itself untransformed at (0, 0).
       overlayCanvas.restore();

        overlayCanvas.drawBitmap(editor.bitmap, 0, 0, paint);
        // The given view shows a spinning animation while the crop runs off the UI thread.
        // onPreExecute and onPostExecute run on the UI thread.
        AsyncTask<Bitmap, Void, Bitmap> cropTask = new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                view.setVisibility(View.VISIBLE);
                Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.rotateanim);
                view.startAnimation(rotateAnimation);
            }

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                // In the worst case trimming reads every pixel with getPixel, which is why it runs
                // in the background.
                return cropToContent(params[0]);

            }

            @Override
            protected void onPostExecute(Bitmap croppedBitmap) {
                super.onPostExecute(croppedBitmap);
                view.setVisibility(View.GONE);
                // A marker off the image leaves nothing to crop.
                if (croppedBitmap == null) {
                    view.clearAnimation();
                    Toast.makeText(context, "Put marker on image", Toast.LENGTH_LONG).show();
                    return;
                }
                // The crop is scaled by editor.bitmapScale, so a 200 x 300 crop with bitmapScale
                // 0.5 becomes 100 x 150.
                final Bitmap bitmap = Bitmap.createScaledBitmap(croppedBitmap,
                        (int) (croppedBitmap.getWidth() * editor.bitmapScale),
                        (int) (croppedBitmap.getHeight() * editor.bitmapScale), true);
                view.clearAnimation();
                ((FaceCropActivity) context).addCroppedBitmap(bitmap);
               // The target marker takes the crop as both its base bitmap and its display bitmap.
               stickers.get(index).setBitmap(bitmap);
               stickers.get(index).setDisplayBitmap(bitmap);
                // Only the cut for the last index triggers the shift. shiftBitmaps selects marker
                // 0, but the loop after it clears every selection and highlight and selects the
                // last marker instead.
                if (index == stickers.size()- 1) {
                    shiftBitmaps();
                    invalidate();
                    for (int i = 0; i <stickers.size(); i++) {
                       stickers.get(i).setSelected(false);
                       stickers.get(i).highlighted = false;
                    }
                   stickers.get(index).setSelected(true);
                    selectedSticker = stickers.get(index);
                    selectedIndex = index;
                }

            }
        };

        cropTask.execute(overlayOnBg);

        return bmp;
    }

    /**
     * Trims a bitmap to the smallest rectangle holding every pixel whose value is not
     * Color.TRANSPARENT (0). Four scans run: rows from the top and from the bottom, then columns
     * from the left and from the right, each stopping at the first line that has such a pixel. A
     * single visible pixel at (10, 20) gives start and end both at (10, 20), and a 1 x 1 result.
     */
    public static Bitmap cropToContent(Bitmap sourceBitmap) {
        Log.i("tag ", "saveBitmap start ");
        int strtX = 0, strtY = 0, endX = 0, endY = 0;
        int picw = sourceBitmap.getWidth();
        int pich = sourceBitmap.getHeight();

        Log.i("size", "before transBitmap size is width " + sourceBitmap.getWidth() + " height "
                + sourceBitmap.getHeight());

        // top line
        boolean found = false;
        for (int y = 0; y < pich; y++) {
            if (!found) {
                for (int x = 0; x < picw; x++) {

                    if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                        strtY = y;
                        found = true;
                        break;
                    }

                }
            } else {
                break;
            }
        }

        found = false;
        // bottom line
        for (int y = pich - 1; y >= 0; y--) {
            if (!found) {
                for (int x = 0; x < picw; x++) {

                    if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                        endY = y;
                        found = true;
                        break;
                    }
                }
            } else {
                break;
            }
        }

        found = false;
        // leftline
        for (int x = 0; x < picw; x++) {
            if (!found) {
                for (int y = 0; y < pich; y++) {

                    if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                        strtX = x;
                        found = true;
                        break;
                    }

                }
            } else {
                break;
            }
        }

        found = false;
        // rightline
        for (int x = picw - 1; x >= 0; x--) {
            if (!found) {
                for (int y = 0; y < pich; y++) {
                    if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {

                        endX = x;
                        found = true;
                        break;
                    }

                }
            } else {
                break;
            }
        }

        Bitmap bitmap = null;
        // found is left by the last scan, so a fully transparent source gives null. The end
        // indices are inclusive: content in columns 10 to 50 gives width 41.
        if (found) {
            Log.d("crop", "will return some bitmap");
            // With a null matrix, createBitmap returns the subset rectangle of the source with no
            // transform applied.
            bitmap = Bitmap.createBitmap(sourceBitmap, strtX, strtY, endX - strtX + 1, endY - strtY + 1, null, false);
        } else {
            Log.d("crop", "will return null");
        }

        return bitmap;

    }

    /**
     * Rotates the markers' bitmaps one place: marker i takes marker i + 1's bitmap, and the last
     * marker takes marker 0's. Each new scale is old width / new width / editor.bitmapScale, so a
     * 200 px bitmap replaced by a 100 px one with bitmapScale 0.5 gives 2 / 0.5 = 4. Marker 0 is
     * selected and the edit buttons are enabled, then the activity lists the cuts. The list must
     * not be empty.
     */
    final void shiftBitmaps() {
        // Marker 0's bitmap is saved first, because the loop overwrites it before the last marker
        // needs it.
        Bitmap firstBitmap =stickers.get(0).getBitmap();
        for (int i = 0; i < stickers.size() - 1; i++) {
            Bitmap nextBitmap =stickers.get(i + 1).bitmap;
            float scale = (stickers.get(i).bitmap.getWidth() * 1.0f)
                    / (nextBitmap.getWidth() * 1.0f);
           stickers.get(i).setScaleX(scale / editor.bitmapScale);
           stickers.get(i).setScaleY(scale / editor.bitmapScale);
           stickers.get(i).bitmap = nextBitmap;
           stickers.get(i).displayBitmap = nextBitmap;
            if (i == 0) {
               stickers.get(i).setSelected(true);
                selectedSticker =stickers.get(i);
                selectedIndex = i;
                ((FaceCropActivity) context).setEditButtonsEnabled(true);
            }
        }
       // With a single marker the loop does not run, so the marker keeps its own bitmap and its
       // scale becomes 1 / bitmapScale.
       float scale = (stickers.get(stickers.size() - 1).bitmap.getWidth() * 1.0f) / (firstBitmap.getWidth() * 1.0f);

       stickers.get(stickers.size() - 1).setScaleX(scale / editor.bitmapScale);
       stickers.get(stickers.size() - 1).setScaleY(scale / editor.bitmapScale);
       stickers.get(stickers.size() - 1).bitmap = firstBitmap;
       stickers.get(stickers.size() - 1).displayBitmap = firstBitmap;

        ((FaceCropActivity) context).showCroppedList();
    }

    /**
     * Mirrors the shown face horizontally, so a second flip restores it. The result replaces only
     * the display bitmap.
     */
    final void flipSelected() {

        // A marker is flipped only if one is held and its selected flag is set. Otherwise a hint
        // is shown, and the view redraws in both cases.
        if (selectedSticker!=null
                && selectedSticker.selected) {
            Matrix m = new Matrix();
            // preScale(-1, 1) mirrors across the vertical axis. createBitmap applies the matrix,
            // so the result keeps the source's width and height.
            m.preScale(-1, 1);
            Bitmap temp = Bitmap.createBitmap( selectedSticker.displayBitmap, 0, 0,
                    selectedSticker.displayBitmap.getWidth(),
                     selectedSticker.displayBitmap.getHeight(), m, true);
             selectedSticker.setDisplayBitmap(temp);
             selectedSticker.displayBitmap = temp;

        } else {
            Toast.makeText(getContext(), "First Select the face", Toast.LENGTH_SHORT).show();
        }
        invalidate();
    }

    /**
     * The composed result comes from the editor.
     */
    Bitmap getFinalImage() {
        return editor.getResultBitmap();
    }
    
    /**
     * Starts a new editor on a new background, centred at half the view size, and hands it the
     * shared marker list, the selection, the mode and the outline bitmap. Every marker becomes an
     * image marker bound to the new editor. The editor has to be set before setImagedetect runs,
     * because that method reads editor.bitmap for its fallback spots.
     */
    void setImage(Bitmap bmpBkgd) {
        
        editor = new ImageEditor(bmpBkgd, 0.5f * viewWidth, 0.5f * viewHeight, context);
        // Pinch zoom restarts at 1 for the new editor.
        scaleFactor = 1.0f;
        editor.stickers =stickers;
        editor.selectedSticker =selectedSticker;
        editor.touchMode = touchMode;
        editor.boundaryBitmap = boundaryBitmap;
        for (int i = 0; i <stickers.size(); i++) {
           stickers.get(i).type = FaceSticker.TYPE_IMAGE;
           stickers.get(i).editor = editor;
        }
        setImagedetect(bmpBkgd);
        invalidate();
        
    }

    /**
     * Adds an image marker at a randomly chosen face slot and selects it. selectedIndex becomes
     * the new marker's index, which is the list size before the add. faceCenterX must be
     * non-empty, since Random.nextInt throws for a bound of 0.
     */
    void setImageOnBg(Bitmap bitmap) {
        int faceIndex = new Random().nextInt(faceCenterX.length);
        FaceSticker sticker0 = new FaceSticker(context, faceCenterX[faceIndex],
                faceCenterY[faceIndex], faceSizes[faceIndex], editor, FaceSticker.TYPE_IMAGE);
        sticker0.setBitmap(bitmap);
        sticker0.setDisplayBitmap(bitmap);
        if (selectedSticker != null) {
           selectedSticker.setSelected(false);
        }
        sticker0.setSelected(true);
        selectedIndex =stickers.size();
        selectedSticker = sticker0;
       stickers.add(sticker0);
        invalidate();
    }

    /**
     * Replaces both bitmaps of the marker at selectedIndex and re-links the editor to that marker
     * and to the list. selectedIndex must be a valid index.
     */
    public final void setSelectedBitmap(Bitmap newImage) {
 	   this.stickers.get(this.selectedIndex).setSelected(true);
 	   this.stickers.get(this.selectedIndex).setDisplayBitmap(newImage);
 	   this.stickers.get(this.selectedIndex).setBitmap(newImage);
 	  editor.selectedSticker = this.stickers.get(this.selectedIndex);
 	   Log.d("sticker","sticker w is edit" +this.stickers.get(this.selectedIndex).getBitmap().getWidth() 
 			   +" h " +this.stickers.get(this.selectedIndex).getBitmap().getHeight() + " sf " +this.stickers.get(this.selectedIndex).scaleX);
 	   editor.stickers = this.stickers;
 	   
 	   invalidate();
     }

    /**
     * Hit-tests markers from the end of the list backwards, so where markers overlap, the one
     * added last wins. The old selection is cleared first, so a miss leaves nothing selected. A
     * hit selects that marker, enables the edit buttons and enters move mode 9.
     */
    private boolean selectStickerAt(MotionEvent e) {
        boolean selected = false;

        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
            selectedSticker = null;
        }

        for (int i =stickers.size() - 1; i >= 0; i--) {
            if ((
            		stickers.get(i).contains(e))) {

                if (selectedSticker != null) {
                    selectedSticker.setSelected(false);
                    selectedSticker = null;
                }
                selectedSticker =stickers.get(i);
                selectedIndex = i;
                selectedSticker.setSelected(true);
                ((FaceCropActivity) context).setEditButtonsEnabled(true);
                touchMode = 9;
                editor.touchMode = touchMode;
                selected = true;
                invalidate();
                break;
            }
        }

        return selected;
    }

    /**
     * Multiplies each pinch step into scaleFactor and passes the running product to the editor:
     * two steps of 1.1 give 1.21.
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private ScaleListener() {}

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            editor.setScale(scaleFactor);
            invalidate();
            return true;
        }

    }
}
