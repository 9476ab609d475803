/*
 * Edits one photo in a custom Android view. An ImageProperty holds the image and its position,
 * scale and rotation, and onDraw paints it. The static baseBitmap holds the unedited pixels, and
 * workBitmap is a scratch bitmap that is cleared and rebuilt from baseBitmap plus stickers,
 * strokes or a frame whenever one of them changes. The activity sets mode flags through setters,
 * and onTouchEvent reads them to route a gesture to stickers, crop-frame moves, color sampling or
 * freehand StrokePath strokes, while a ScaleGestureDetector handles pinches. Filters run in
 * AsyncTasks over baseBitmap and change only the displayed bitmap, and bakeRotation writes the
 * current rotation and composite into baseBitmap.
 */
package com.milavia.face.swap.changeface;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chiralcode.colorpicker.ColorPickerDialog;

import java.util.ArrayList;

/**
 * View whose measured height is 80% of the viewHeight passed in; the image and the marker are laid
 * out inside that area, starting centered at half of viewWidth and 40% of viewHeight.
 */
public class EditPhotoView
        extends View {
    /**
     * touchMode values set on a single-finger down: 1 makes following moves rotate and scale the
     * selected sticker, 2 marks a hit on the cancel handle, and the bare value 3 makes following
     * moves drag the selected sticker.
     */
    public static final int IS_DEL_TOUCH = 2;
    public static final int IS_ROTATE_SCALE_TOUCH = 1;
    /**
     * Static, so it is shared by every instance and read by the static filter methods; the
     * constructor fills it with a copy of MainActivity.selectedBitmap and bakeRotation replaces
     * it. Each recomposite starts by drawing it.
     */
    static Bitmap baseBitmap;
    boolean    splashMode;
    boolean eraserMode;
    /**
     * Trimmed text most recently accepted in the addText dialog; the color listener reads it when
     * it builds the text sticker.
     */
    String     text;
    int        touchMode;
    boolean    delTouched;
    /**
     * 线
     */
    private Path               currentPath;
    /**
     * Last point added to currentPath, in bitmap pixels rather than view pixels; it is the control
     * point of the next quadTo and the end point that finishStroke draws to.
     */
    private float                lastX;
    private float                lastY;
    /**
     * Angle in degrees of the line between the two pointers, stored when a second finger goes down
     * on the selected sticker.
     */
    private float                rotationAngle;
    Sticker      selectedSticker;
    private boolean            drawState;
    /**
     * Finger position of the previous crop-drag event in view pixels; each move shifts the crop
     * frame by the difference from it.
     */
    private float                dragStartX;
    private float                dragStartY;
    /**
     * Grayscale copy of the shown bitmap built by setSplashState; splash strokes cut holes in it
     * through which the color base shows.
     */
    Bitmap       grayBitmap;
    /**
     * Same size as grayBitmap; rebuildPreview draws the gray copy here, erases stroke areas from
     * it, then lays it over baseBitmap.
     */
    Bitmap       overlayBitmap;
    Canvas       overlayCanvas;
    /**
     * Tint color from the light picker; the setColor task reads it on its worker thread.
     */
    int          paintColor;
    /**
     * Color sampled under the finger in color-picker mode; onDraw fills the marker disc with it
     * and usePickedColor turns it into the brush color.
     */
    int          pickedColor;
    /**
     * Scratch bitmap at the image's size; drawStrokes, drawWhitenStrokes, rebuildPreview,
     * redrawStickers and setframe wipe it with clearPaint and repaint it before handing it to
     * imageProperty.
     */
    Bitmap       workBitmap;
    Bitmap                     eyeMarker;
    Bitmap         frameBitmap   =
            null;
    /**
     * Shown by each filter task in onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;
    boolean    cropEnabled;
    boolean                    whitenMode;
    boolean    colorPickerMode;
    /**
     * Color for strokes drawn in normal mode; read only when a stroke starts, so changing it
     * leaves earlier strokes as they are.
     */
    int        brushColor    = Color.RED;
    int        textColor = Color.BLACK;
    /**
     * Starting color offered by every ColorPickerDialog, through getCurrentColor.
     */
    int        pickerColor    = Color.BLACK;
    /**
     * Running pinch factor, clamped to 0.1..5 by ScaleListener and shared by sticker, crop and
     * image scaling; resetState sets it back to 1.
     */
    float      scaleFactor   = 1.0F;
    public int brushSize     = 15;//画刷大小
    /**
     * Measured in bitmap pixels on each axis: a move of 3 in x and 2 in y adds no curve segment,
     * while 4 on either axis does.
     */
    public int moveThreshold = 4;//移动门槛
    /**
     * 存储绘制路径
     */
    private ArrayList<StrokePath> strokes       =
            new ArrayList<>();
    Canvas       strokeCanvas = new Canvas();
    Paint strokePaint  = new Paint();
    /**
     * Red, outline-only paint for the crop frame, set up in the constructor.
     */
    Paint cropPaint    = new Paint();
    /**
     * Multiplies the crop frame's base size; ScaleListener changes it only when the scaled frame
     * stays inside the image.
     */
    float              cropScale = 1.0F;
    /**
     * Drawable ids indexed by setSticker; index 0 maps to s1 and index 49 to s50.
     */
    int[]        stickerIds   = {
            R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4,
            R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8,
            R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12,
            R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16,
            R.drawable.s17, R.drawable.s18, R.drawable.s19, R.drawable.s20,
            R.drawable.s21, R.drawable.s22, R.drawable.s23, R.drawable.s24,
            R.drawable.s25, R.drawable.s26, R.drawable.s27, R.drawable.s28,
            R.drawable.s29, R.drawable.s30, R.drawable.s31, R.drawable.s32,
            R.drawable.s33, R.drawable.s34, R.drawable.s35, R.drawable.s36,
            R.drawable.s37, R.drawable.s38, R.drawable.s39, R.drawable.s40,
            R.drawable.s41, R.drawable.s42, R.drawable.s43, R.drawable.s44,
            R.drawable.s45, R.drawable.s46, R.drawable.s47, R.drawable.s48,
            R.drawable.s49, R.drawable.s50, };
    /**
     * Frame drawables indexed by setframe, 0 for frame1 through 25 for frame26.
     */
    int[]        frameIds     = {R.drawable.frame1,
            R.drawable.frame2, R.drawable.frame3,
            R.drawable.frame4, R.drawable.frame5, R.drawable.frame6,
            R.drawable.frame7, R.drawable.frame8, R.drawable.frame9,
            R.drawable.frame10, R.drawable.frame11, R.drawable.frame12,
            R.drawable.frame13, R.drawable.frame14, R.drawable.frame15,
            R.drawable.frame16, R.drawable.frame17, R.drawable.frame18,
            R.drawable.frame19, R.drawable.frame20, R.drawable.frame21,
            R.drawable.frame22, R.drawable.frame23, R.drawable.frame24,
            R.drawable.frame25, R.drawable.frame26};
    /**
     * Stickers in paint order: the last entry is drawn on top, hit-testing walks from the end, and
     * a touched sticker is moved to the end.
     */
    ArrayList<Sticker> stickers   =
            new ArrayList<>();
    /**
     * True while a sticker is selected; single-finger moves and pinch steps act on the sticker
     * only then.
     */
    boolean    stickerSelected = false;
    /**
     * When true, the next setframe first rescales workBitmap to the image size; setFrameFirstCall
     * re-arms it.
     */
    boolean    frameFirstCall  = true;
    /**
     * When true, addText empties the sticker and stroke lists before asking for text; it turns
     * false once a text is accepted.
     */
    private boolean    firstCall      = true;
    /**
     * CLEAR transfer mode: a rect drawn with it wipes a bitmap to transparent before each
     * recomposite.
     */
    Paint clearPaint  = new Paint();
    Paint pickedPaint = new Paint();
    Paint ringPaint   = new Paint();
    /**
     * Sizes passed in by the activity; onMeasure sets the view's height to 80% of viewHeight, and
     * both values place the image at its start and reset positions.
     */
    public int                 viewWidth;
    public int                 viewHeight;
    ImageEditorActivity                activity;
    Context                       context;
    ImageProperty imageProperty;
    /**
     * Position of the color-picker marker in view pixels; it starts at the image center and
     * follows the last sampled touch.
     */
    float centerX;
    float centerY;
    /**
     * Center and base size of the crop frame in view pixels; the frame's drawn extent is the base
     * size times cropScale.
     */
    float cropX;
    float cropY;
    float       cropWidth;
    float       cropHeight;
    /**
     * Receives every multi-finger event and the sticker-mode single-finger downs; ScaleListener
     * applies what it detects.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * Copies selectedBitmap twice, once for the shared base and once for display, so changes to
     * the shown bitmap leave baseBitmap as it is. With viewWidth 1080 and viewHeight 1000, the
     * image and the marker start at (540, 400), the middle of the 800 px tall measured area. The
     * crop frame starts centered on the image at half its width and height.
     */
    public EditPhotoView(Context context,
                         ImageEditorActivity activity, int viewWidth,
                         int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.activity = activity;
        this.context = context;
        baseBitmap =   MainActivity.selectedBitmap
                .copy(Bitmap.Config.ARGB_8888, true);
        imageProperty = new ImageProperty(MainActivity.selectedBitmap.copy
                (Bitmap.Config.ARGB_8888, true), this.viewWidth * 0.5F,
                this.viewHeight * 0.8F * 0.5F);
        this.centerX = (this.viewWidth * 0.5F);
        this.centerY = (this.viewHeight * 0.5F * 0.8F);
        this.cropX = this.imageProperty.getCenterX();
        this.cropY = this.imageProperty.getCenterY();
        this.cropWidth = (this.imageProperty.getWidth() * 0.5F);
        this.cropHeight = (this.imageProperty.getHeight() * 0.5F);
        this.cropPaint.setStyle(Paint.Style.STROKE);
        this.cropPaint.setColor(Color.RED);
        this.cropPaint.setAntiAlias(true);
        this.workBitmap = Bitmap.createBitmap(
                (int) this.imageProperty.getWidth(),
                (int) this.imageProperty.getHeight(),
                Bitmap.Config.ARGB_8888);
        this.clearPaint
                .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.scaleDetector = new ScaleGestureDetector(this.context,
                new ScaleListener());
        invalidate();
    }

    /**
     * Paints the image through imageProperty, then, in view pixels, the crop outline and the
     * color-picker marker on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        this.imageProperty.draw(canvas);
        float left;
        float top;
        float right;
        float bottom;
        // Frame edges are the center plus or minus half the base size times cropScale: with cropX
        // 500, cropWidth 300 and cropScale 1.2, left is 500 − 180 = 320 and right is 680.
        // onTouchEvent and ScaleListener use the same formula.
        if (this.cropEnabled) {
            left = this.cropX - this.cropWidth * 0.5F * this.cropScale;
            top = this.cropY - this.cropHeight * 0.5F * this.cropScale;
            right = this.cropX + this.cropWidth * this.cropScale * 0.5F;
            bottom = this.cropY + this.cropHeight * this.cropScale * 0.5F;
            canvas.drawRect(left, top, right, bottom, this.cropPaint);
        }
        // The eye bitmap is centered on the last sampled point. Above it, a disc filled with
        // pickedColor sits on a slightly larger gray disc, so a gray ring frames the sampled
        // color; both radii scale with viewWidth. eyeMarker is loaded whenever
        // setColorPicker(true) turns this flag on.
        if (this.colorPickerMode) {
            this.pickedPaint.setColor(this.pickedColor);
            this.ringPaint.setColor(Color.GRAY);
            canvas.drawBitmap(this.eyeMarker,
                    this.centerX - this.eyeMarker.getWidth() * 0.5F,
                    this.centerY - this.eyeMarker.getHeight() * 0.5F,
                    null);
            canvas.drawCircle(this.centerX, this.centerY - (

                            this.viewWidth * 0.08833F
                                    + this.eyeMarker.getHeight() *
                                    0.5F),
                    this.viewWidth * 0.08833F, this.ringPaint);
            canvas.drawCircle(this.centerX, this.centerY - (

                            0.0883F
                                    * this.viewWidth +
                                    this.eyeMarker.getHeight() *
                                            0.5F),
                    0.08333F * this.viewWidth, this.pickedPaint);
        }
        canvas.restore();
    }

    /**
     * The gray copy is made from the bitmap currently shown, not from baseBitmap, while
     * rebuildPreview puts baseBitmap under it, so the holes show baseBitmap's colors. Called with
     * false, it still rebuilds grayBitmap and a fresh, empty overlay.
     */
    void setSplashState(boolean splashMode) {
        this.splashMode = splashMode;
        Bitmap source = this.imageProperty.bitmap;
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0F);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                colorMatrix);
        this.grayBitmap = source
                .copy(Bitmap.Config.ARGB_8888, true);
        Paint grayPaint = new Paint();
        grayPaint.setColorFilter(colorFilter);
        Canvas grayCanvas = new Canvas(this.grayBitmap);
        // Drawing the copy onto its own canvas through the zero-saturation filter turns the copy
        // gray.
        grayCanvas.drawBitmap(this.grayBitmap, 0.0F, 0.0F, grayPaint);
        this.overlayBitmap = Bitmap.createBitmap(
                this.grayBitmap.getWidth(), this.grayBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        this.overlayCanvas = new Canvas(this.overlayBitmap);
        rebuildPreview();
    }

    /**
     * Lays the splash overlay over baseBitmap in workBitmap and shows the result. In splash mode
     * the overlay is rebuilt first: the gray copy, then every stroke, whose transparent SRC_OUT
     * paint clears the pixels it covers, so the color base shows through with a blurred edge.
     * Outside splash mode the overlay is drawn as it is; after setSplashState(false) that is the
     * new empty bitmap, so only the base shows.
     */
    private void rebuildPreview() {
        if ((this.splashMode) && (this.overlayCanvas != null)) {
            this.overlayCanvas.save();
            this.overlayCanvas.drawColor(Color.TRANSPARENT,
                    PorterDuff.Mode.CLEAR);
            this.overlayCanvas.drawBitmap(this.grayBitmap, 0.0F, 0.0F,
                    null);
            for (int i = 0; i < this.strokes.size(); i++) {
                overlayCanvas.drawPath(strokes.get(i).path,
                        strokes.get(i).paint);

            }
            this.overlayCanvas.restore();
        }

        Canvas canvas =
                new Canvas(this.workBitmap);
        canvas.drawRect(0.0F, 0.0F, this.workBitmap.getWidth(),
                this.workBitmap.getHeight(), this.clearPaint);
        canvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
        canvas.drawBitmap(this.overlayBitmap, 0.0F, 0.0F, null);
        this.imageProperty.setBitmap(this.workBitmap);
        invalidate();
        System.gc();
    }

    /**
     * Ends the current stroke on ACTION_UP. It closes the path at the last recorded point and
     * recomposites with the painter that matches the mode, as the down and move handlers do. It
     * does nothing before the first stroke, while currentPath is still null.
     */
    private void finishStroke() {
        if (this.currentPath != null) {
            currentPath.lineTo(this.lastX, this.lastY);
            this.strokeCanvas.drawPath(this.currentPath, this.strokePaint);
            if (this.whitenMode)
                drawWhitenStrokes();
            else if (this.splashMode)
                rebuildPreview();
            else
                drawStrokes();
        }
    }

    /**
     * Single-finger events are routed by the mode flags in a fixed order. With no drawing, crop,
     * whiten or splash mode, the touch goes to the stickers or moves the image; otherwise crop
     * comes first, then the color picker, then freehand drawing. Events with more pointers feed
     * the pinch detector and can rotate the selected sticker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The sticker branch runs only with every editing mode off; a down outside the
                    // image breaks out without selecting anything.
                    if (!drawState && !cropEnabled && !whitenMode && !splashMode) {
                        if (imageProperty.contains(event.getX(),
                                event.getY())) {
                            // The handles belong to the already selected sticker and are tested
                            // before any hit test, so a handle lying outside the sticker's own
                            // bounds still responds.
                            if (selectedSticker != null) {
                                if (selectedSticker.hitRotateHandle(event.getX(),
                                        event.getY())) {
                                    this.touchMode = IS_ROTATE_SCALE_TOUCH;
                                    return true;
                                }
                                if (selectedSticker.hitCancelHandle(event.getX(),
                                        event.getY())) {
                                    touchMode = IS_DEL_TOUCH;
                                    delTouched = true;
                                    if ((delTouched) &&
                                            (stickerSelected)) {
                                        // The confirmation dialog shows the sticker's own bitmap;
                                        // the sticker is removed only through the yes button.
                                        final Dialog dialog = new Dialog(context);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow()
                                                .setBackgroundDrawable(new ColorDrawable(
                                                        Color.TRANSPARENT));
                                        dialog.setContentView(R.layout
                                                .delete_image_customized_dialog);
                                        final Button yesButton = (Button) dialog
                                                .findViewById(R.id.yes);
                                        final Button noButton = (Button) dialog
                                                .findViewById(R.id.no);
                                        final TextView alertText = (TextView) dialog
                                                .findViewById(R.id.alertText);
                                        final ImageView customImage = (ImageView) dialog
                                                .findViewById(R.id.customImage);
                                        alertText.setText("delete this");
                                        customImage.setImageBitmap(selectedSticker.sourceBitmap);
                                        yesButton
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View view) {
                                                        stickers.remove(selectedSticker);
                                                        selectedSticker = null;
                                                        // redrawStickers does nothing on an empty list, so
                                                        // after the last sticker is deleted the base bitmap
                                                        // is put on screen directly; otherwise the removed
                                                        // sticker would stay visible in workBitmap.
                                                        if (stickers.size() != 0)
                                                            redrawStickers();
                                                        else {
                                                            imageProperty
                                                                    .setBitmap(baseBitmap);
                                                            invalidate();
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                        noButton
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                        System.gc();
                                    }
                                    return true;
                                }

                            }
                            // The selection is cleared and rebuilt on each down, testing from the
                            // end of the list so the topmost sticker under the finger wins; a down
                            // on bare image leaves no sticker selected.
                            stickerSelected = false;
                            selectedSticker = null;
                            for (int i = this.stickers.size() - 1; i >= 0; i--) {
                                if (this.stickers.get(i).contains(event.getX(),
                                        event.getY())) {
                                    selectedSticker = this.stickers.get(i);
                                    this.stickerSelected = true;
                                    // bring the touched sticker to the front
                                    this.stickers.add(this.stickers.remove(i));
                                    break;
                                }
                            }
                            // Both paths feed the pinch detector and redraw; a hit also sets
                            // touchMode to 3, so the following moves drag the sticker.
                            if (stickerSelected) {
                                // dragging the selected sticker
                                touchMode = 3;
                                this.scaleDetector.onTouchEvent(event);
                                redrawStickers();
                                return true;
                            }
                            this.scaleDetector.onTouchEvent(event);
                            redrawStickers();
                            return true;
                        }
                        break;
                    }
                    // Reached only when drawing, crop, whiten or splash mode is on; any stickers
                    // are repainted into the shown bitmap first.
                    redrawStickers();
                    // Past the first check, this condition holds only when cropEnabled is the flag
                    // that is on. A down inside the frame then records the drag origin; the bounds
                    // are strict, so a touch exactly on the edge misses.
                    if (!(drawState) && !(whitenMode) && !(splashMode)) {
                        if (cropEnabled) {
                            boolean isCropTouch = false;
                            float x = event.getX();
                            float y = event.getY();
                            float cropLeft = cropX - cropWidth * 0.5f * cropScale;
                            float cropTop = cropY - cropHeight * 0.5f * cropScale;
                            float cropRight = cropX + cropWidth * 0.5f * cropScale;
                            float cropBottom = cropY + cropHeight * 0.5f * cropScale;
                            if (x > cropLeft && x < cropRight && y > cropTop && y < cropBottom) {
                                dragStartX = x;
                                dragStartY = y;
                                isCropTouch = true;
                            }
                            if (isCropTouch) return true;
                        }
                        break;
                    }
                    // Maps the touch to bitmap pixels by subtracting the image's left and top
                    // edges at unscaled size: with centerX 540 and width 800 the left edge is 140,
                    // so a touch at x 300 samples column 160. The marker then moves to the touch.
                    if (colorPickerMode) {
                        if (imageProperty.contains(event.getX(),
                                event.getY())) {
                            Bitmap pickBitmap = imageProperty.bitmap;
                            int xOnBmp = (int) (event.getX() - (
                                    imageProperty.getCenterX() - imageProperty
                                            .getWidth() * 0.5f));
                            int yOnBmp = (int) (event.getY() - (
                                    imageProperty.getCenterY() - imageProperty
                                            .getHeight() * 0.5f));
                            pickedColor =
                                    pickBitmap.getPixel(xOnBmp, yOnBmp);
                            centerX = event.getX();
                            centerY = event.getY();
                            invalidate();
                            return true;
                        }
                        break;
                    }
                    // A new stroke starts only for touches with y below viewHeight, while move
                    // events add points only below 80% of viewHeight.
                    if (event.getY() <
                            viewHeight) {
                        float touchX = event.getX();
                        float touchY = event.getY();
                        this.currentPath =
                                new Path();
                        Paint pathPaint = new Paint();
                        pathPaint.setStrokeWidth(this.brushSize);
                        pathPaint.setAntiAlias(true);
                        pathPaint.setDither(true);
                        pathPaint
                                .setStyle(Paint.Style.STROKE);
                        pathPaint.setStrokeJoin(Paint.Join.ROUND);
                        pathPaint.setStrokeCap(Paint.Cap.ROUND);
                        // Paint by mode. Whiten strokes are white at alpha 25 and blurred, so
                        // overlapping strokes build up gradually. Splash strokes are transparent
                        // with SRC_OUT, which clears what they cover in the gray overlay. Eraser
                        // strokes clear earlier strokes in drawStrokes' layer. Normal strokes use
                        // brushColor with a soft edge.
                        if (this.whitenMode) {
                            pathPaint.setColor(Color.WHITE);
                            pathPaint.setAlpha(25);
                            pathPaint.setMaskFilter(new BlurMaskFilter(15.0F,
                                    BlurMaskFilter.Blur.NORMAL));
                        } else {
                            if (this.splashMode) {
                                pathPaint.setMaskFilter(new BlurMaskFilter(20.0F,
                                        BlurMaskFilter.Blur.NORMAL));
                                pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff
                                        .Mode.SRC_OUT));
                                pathPaint.setColor(Color.TRANSPARENT);
                            } else if (this.eraserMode) {
                                pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff
                                        .Mode.SRC_OUT));
                                pathPaint.setColor(Color.TRANSPARENT);
                            } else {
                                pathPaint.setColor(this.brushColor);
                                pathPaint.setMaskFilter(new BlurMaskFilter(15.0F,
                                        BlurMaskFilter.Blur.NORMAL));
                            }
                        }
                        // The stroke is stored before any point is added. The list holds this same
                        // Path object, so the points added below and on later moves appear in the
                        // stored stroke.
                        strokes.add(new StrokePath(this.currentPath,
                                pathPaint));
                        // View-to-bitmap mapping: subtract the scaled image's left edge, then
                        // divide by the scale. With centerX 540, width 800 and scale 2, the left
                        // edge is 540 − 800 = −260, so a touch at x 100 becomes (100 + 260) / 2 =
                        // 180.
                        float curX = (touchX - (
                                imageProperty.getCenterX() - imageProperty
                                        .getWidth() * 0.5F * imageProperty.getScale()))
                                        / imageProperty.getScale();
                        float curY = (touchY - (
                                imageProperty.getCenterY() - imageProperty
                                        .getHeight() * 0.5F * imageProperty.getScale()))
                                        / imageProperty.getScale();
                        this.currentPath.reset();
                        this.currentPath.moveTo(curX, curY);
                        this.lastX = curX;
                        this.lastY = curY;
                        // Recomposites right away, so the display includes the new list entry.
                        if (this.whitenMode)
                            drawWhitenStrokes();
                        else if (this.splashMode) {
                            rebuildPreview();
                        } else {
                            drawStrokes();
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Mirrors the down handler: with every editing mode off, a move drags or turns
                    // the selected sticker, or else lets imageProperty pan the image.
                    if (!drawState && !cropEnabled && !splashMode && !whitenMode) {
                        if (stickerSelected) {
                            switch (touchMode) {
                                case IS_ROTATE_SCALE_TOUCH:
                                    this.selectedSticker.updateRotation(event.getX(),
                                            event.getY());
                                    this.selectedSticker.updateScale(event.getX(),
                                            event.getY());
                                    break;
                                // Drags by the finger's step since the last event, divided by the
                                // image scale so the sticker moves in bitmap pixels. A 30 px move
                                // right at scale 1.5 gives dx = −30 and adds 20 to centerX. The
                                // clamp below pins the center to the 0..width and 0..height range,
                                // so a center pushed to −5 lands on 0.
                                case 3: {
                                    Sticker sticker = this.selectedSticker;
                                    float x = event.getX();
                                    float y = event.getY();
                                    float dx = sticker.stickerTouchX - x;
                                    float dy = sticker.stickerTouchY - y;
                                    sticker.centerX -= dx / sticker.imageProperty.getScale();
                                    sticker.centerY -= dy / sticker.imageProperty.getScale();
                                    // keep the sticker centre inside the image
                                    sticker.centerX = sticker.centerX > 0.0F
                                            && sticker.centerX < sticker.imageProperty.bitmap.getWidth()
                                            ? sticker.centerX
                                            : sticker.centerX <= 0.0F ? 0 : sticker.imageProperty.bitmap.getWidth();
                                    sticker.centerY = sticker.centerY > 0.0F
                                            && sticker.centerY < sticker.imageProperty.bitmap.getHeight()
                                            ? sticker.centerY
                                            : !(sticker.centerY <= 0.0F) ? sticker.imageProperty.bitmap.getHeight() : 0;
                                    // Stores this position so the next move measures only its own
                                    // step.
                                    sticker.stickerTouchX = x;
                                    sticker.stickerTouchY = y;
                                    break;
                                }
                                default:
                                    break;
                            }
                            redrawStickers();
                        } else {
                            imageProperty.drag(event);
                            invalidate();
                        }
                        break;
                    }
                    if (!drawState &&
                            !whitenMode && !splashMode) {
                        // Reached only with crop mode on and no other editing mode. The frame
                        // moves by the finger's step, and if any edge would touch or pass the
                        // image's unscaled bounds, the step is added back. Example: an image
                        // centered at 540 with width 800 has its left bound at 140, so a 400-wide
                        // frame moved to cropX 300 has its left edge at 100 and the move is
                        // reverted.
                        if (cropEnabled) {
                            float x = event.getX();
                            float y = event.getY();
                            float dx = this.dragStartX - x;
                            float dy = this.dragStartY - y;
                            this.cropX -= dx;
                            this.cropY -= dy;
                            if (!((this.cropX - this.cropWidth * this.cropScale * 0.5F
                                    > this.imageProperty.getCenterX() - this.imageProperty.getWidth() * 0.5F)
                                    && (this.cropX + this.cropWidth * this.cropScale * 0.5F <
                                    this.imageProperty.getCenterX() +
                                            this.imageProperty.getWidth() * 0.5F) && (
                                    this.cropY - this.cropHeight * this.cropScale *
                                            0.5F > this.imageProperty.getCenterY() -
                                            this.imageProperty.getHeight() * 0.5F)
                                    && (this.cropY + this.cropHeight * this.cropScale *
                                    0.5F < this.imageProperty.getCenterY() +
                                    this.imageProperty.getHeight() * 0.5F))) {
                                // undo the move when the crop frame would leave the image
                                this.cropX = dx + this.cropX;
                                this.cropY += dy;
                            }
                            // The origin follows the finger even when the move was reverted, so
                            // the next step is measured from here rather than from where the frame
                            // stopped.
                            this.dragStartX = x;
                            this.dragStartY = y;
                            invalidate();
                        }
                        break;
                    }
                    // Same sampling as on down; a move outside the image leaves the color and the
                    // marker unchanged.
                    if (this.colorPickerMode) {
                        if (this.imageProperty.contains(event.getX(),
                                event.getY())) {
                            Bitmap pickBitmap = this.imageProperty.bitmap;
                            int xOnBmp = (int) (event.getX() - (
                                    this.imageProperty.getCenterX() -
                                            this.imageProperty.getWidth() * 0.5F));
                            int yOnBmp = (int) (event.getY() - (
                                    this.imageProperty.getCenterY() - this.imageProperty
                                            .getHeight() * 0.5F));
                            this.pickedColor = pickBitmap.getPixel(xOnBmp, yOnBmp);
                            this.centerX = event.getX();
                            this.centerY = event.getY();
                            invalidate();
                        }
                        break;
                    }
                    // Freehand points are mapped to bitmap pixels as on down and added only when
                    // they moved at least moveThreshold on some axis.
                    if (event.getY() < this.viewHeight * 0.8F) {
                        float touchX = event.getX();
                        float touchY = event.getY();
                        float curX = (touchX - (
                                imageProperty.getCenterX() - imageProperty
                                        .getWidth() * 0.5F * imageProperty
                                        .getScale()))
                                / imageProperty.getScale();
                        float curY = (touchY - (
                                imageProperty.getCenterY() - imageProperty
                                        .getHeight() * 0.5F * imageProperty
                                        .getScale()))
                                / imageProperty.getScale();
                        float dx = Math.abs(curX - lastX);
                        float dy = Math.abs(curY - lastY);
                        if ((dx >= this.moveThreshold) ||
                                (dy >= this.moveThreshold)) {
                            // Quadratic segment with the previous point as control and the
                            // midpoint as end, which smooths the line: from (100, 100) to (110,
                            // 104), the segment ends at (105, 102) and lastX/lastY become (110,
                            // 104).
                            this.currentPath
                                    .quadTo(this.lastX,
                                            this.lastY,
                                            (this.lastX + curX)
                                                    / 2.0F,
                                            (this.lastY + curY)
                                                    / 2.0F);
                            this.lastX = curX;
                            this.lastY = curY;
                        }
                        // Recomposites on every move, including moves that added no point.
                        if (this.whitenMode)
                            drawWhitenStrokes();
                        else if (this.splashMode) {
                            rebuildPreview();
                        } else {
                            drawStrokes();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Java binds && tighter than ||, so this reads (!colorPickerMode && drawState)
                    // || whitenMode || splashMode.
                    if (!colorPickerMode && drawState || whitenMode || splashMode) {
                        finishStroke();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Every multi-finger event goes to the pinch detector first; ScaleListener applies the
            // scale.
            this.scaleDetector.onTouchEvent(event);
            if (this.stickerSelected) {
                float x0;
                float y0;
                float x1;
                float y1;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!(drawState)) {
                            if (this.selectedSticker.contains(event.getX(),
                                    event.getY())) {
                                // atan2 of the pointer offset gives the angle of the line between
                                // the fingers, converted to degrees in −180..180.
                                x0 = event.getX(0);
                                x1 = event.getX(1);
                                y0 = event.getY(0);
                                y1 = event.getY(1);
                                double dX = x0 - x1;
                                double dY = y0 - y1;
                                rotationAngle =
                                        ((float) Math.toDegrees(Math.atan2(dY, dX)));
                                return true;
                            }
                            break;
                        }
                        this.selectedSticker.updateRotation(event.getX(), event.getY());
                        redrawStickers();
                        break;
                    // Each two-finger move passes the primary pointer to the selected sticker's
                    // rotation update and repaints.
                    case MotionEvent.ACTION_MOVE:
                        this.selectedSticker.updateRotation(event.getX(),
                                event.getY());
                        redrawStickers();
                        break;
                    default:
                        break;
                }
            }
        }
        // Any path that did not return true ends in View's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * frameIndex selects from frameIds (0..25). A larger index throws
     * ArrayIndexOutOfBoundsException. Each call redraws the
     * base plus the new frame only, so earlier strokes, stickers and frames are dropped.
     */
    void setframe(int frameIndex) {
        this.frameBitmap = BitmapFactory
                .decodeResource(getResources(), this.frameIds[frameIndex]);
        // Only the first call after setFrameFirstCall(true) rescales workBitmap to the image's
        // current size.
        if (this.frameFirstCall) {
            this.workBitmap = Bitmap
                    .createScaledBitmap(this.workBitmap,
                            (int) this.imageProperty.getWidth(),
                            (int) this.imageProperty.getHeight(), true);
            this.frameFirstCall = false;
        }
        Canvas frameCanvas = new Canvas(this.workBitmap);
        frameCanvas.drawRect(0.0F, 0.0F, this.workBitmap.getWidth(),
                this.workBitmap.getHeight(), this.clearPaint);
        frameCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
        // The frame is stretched to the image's width and height, whatever its own aspect ratio.
        frameCanvas.drawBitmap(
                Bitmap.createScaledBitmap(this.frameBitmap,
                        (int) this.imageProperty.getWidth(),
                        (int) this.imageProperty.getHeight(), true),
                0.0F, 0.0F, null);
        this.imageProperty.setBitmap(this.workBitmap);
        System.gc();
        invalidate();
    }

    void setFrameFirstCall(boolean frameFirstCall) {
        this.frameFirstCall = frameFirstCall;
    }

    /**
     * When the rotation is ±90 or ±270, the bitmap is shown turned, so mirroring the bitmap's x
     * axis looks like a vertical flip on screen; otherwise the y axis is mirrored. The exact
     * comparisons match the multiples of 90 that the rotate methods produce. Only the shown bitmap
     * changes, so the next recomposite from baseBitmap draws the unflipped image again.
     */
    final void flipVertical() {
        Bitmap flipped;
        Matrix matrix;
        if ((Math.abs(this.imageProperty.getRotation()) == 90.0D) || (Math.abs(this.imageProperty
                .getRotation()) == 270.0D)) {
            matrix = new Matrix();
            matrix.preScale(-1.0F, 1.0F);
            flipped = Bitmap.createBitmap(this.imageProperty.bitmap, 0, 0,
                    (int) this.imageProperty.getWidth(),
                    (int) this.imageProperty.getHeight(), matrix, true);
            this.imageProperty.setBitmap(flipped);
            invalidate();
        } else {
            matrix = new Matrix();
            matrix.preScale(1.0F, -1.0F);
            flipped = Bitmap.createBitmap(this.imageProperty.bitmap, 0, 0,
                    (int) this.imageProperty.getWidth(),
                    (int) this.imageProperty.getHeight(), matrix, true);
            this.imageProperty.setBitmap(flipped);
            invalidate();
        }
    }

    /**
     * Chooses the axis the opposite way from flipVertical, for the same reason: with a quarter
     * turn shown, mirroring the bitmap's y axis appears horizontal.
     */
    final void flipHorizontal() {
        Bitmap flipped;
        Matrix matrix;
        if ((Math.abs(this.imageProperty.getRotation()) == 90.0D) || (Math.abs(this.imageProperty
                .getRotation()) == 270.0D)) {
            matrix = new Matrix();
            matrix.preScale(1.0F, -1.0F);
            flipped = Bitmap.createBitmap(this.imageProperty.bitmap, 0, 0,
                    (int) this.imageProperty.getWidth(),
                    (int) this.imageProperty.getHeight(), matrix, true);
            this.imageProperty.setBitmap(flipped);
            invalidate();
        } else {
            matrix = new Matrix();
            matrix.preScale(-1.0F, 1.0F);
            flipped = Bitmap.createBitmap(this.imageProperty.bitmap, 0, 0,
                    (int) this.imageProperty.getWidth(),
                    (int) this.imageProperty.getHeight(), matrix, true);

            this.imageProperty.setBitmap(flipped);
            invalidate();
        }
    }

    /**
     * Works from baseBitmap, not the shown bitmap, so filters do not stack and each call starts
     * from the same pixels. contrast = ((100 + value) / 100)², and each channel is stretched
     * around mid-gray and clamped. With value 50 the factor is 2.25: red 100 becomes ((0.392 −
     * 0.5) × 2.25 + 0.5) × 255 ≈ 65, and red 200 gives about 290, clamped to 255. Value −100 gives
     * factor 0, which sets every channel to 127. Alpha is kept.
     */
    public static Bitmap adjustContrast(double value) {
        Bitmap source = Bitmap.createBitmap(baseBitmap);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap
                .createBitmap(width, height, source.getConfig());
        double contrast = Math.pow((100.0D + value) / 100.0D, 2.0D);
        // The outer loop has no condition; it returns the result once x reaches the width, after
        // every column has been filled.
        for (int x = 0; ; x++) {
            if (x >= width) {
                return result;
            }
            for (int y = 0; ; y++) {
                if (y >= height) {
                    break;
                }
                int pixel = source.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                int red = (int) (((Color.red(pixel) / 255.0D - 0.5D) * contrast + 0.5D) * 255.0D);
                if (red < 0) {
                    red = 0;
                } else if (red > 255) {
                    red = 255;
                }
                int green = (int) (((Color.green(pixel) / 255.0D - 0.5D) * contrast + 0.5D) * 255.0D);
                if (green < 0) {
                    green = 0;
                } else if (green > 255) {
                    green = 255;
                }
                int blue = (int) (((Color.blue(pixel) / 255.0D - 0.5D) * contrast + 0.5D) * 255.0D);
                if (blue < 0) {
                    blue = 0;
                } else if (blue > 255) {
                    blue = 255;
                }
                result.setPixel(x, y, Color.argb(alpha, red, green, blue));
            }
        }
    }

    /**
     * Adds value to every RGB channel of baseBitmap and clamps to 0..255, keeping alpha. With
     * value 40, the pixel (230, 120, 10) becomes (255, 160, 50); a negative value darkens.
     */
    public static Bitmap adjustBrightness(int value) {
        Bitmap source = Bitmap.createBitmap(baseBitmap);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap
                .createBitmap(width, height, source.getConfig());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = source.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int newRed = red + value;
                int clampedRed = newRed > 255 ? 255 : newRed < 0 ? 0 : newRed;
                int newGreen = green + value;
                int clampedGreen = newGreen > 255 ? 255 : newGreen < 0 ? 0 : newGreen;
                int newBlue = blue + value;
                if (newBlue > 255) {
                    newBlue = 255;
                } else if (newBlue < 0) {
                    newBlue = 0;
                }
                result.setPixel(x, y, Color.argb(alpha, clampedRed, clampedGreen, newBlue));
            }
        }
        return result;
    }

    /**
     * Steps the display rotation by 90 and wraps 360 to 0, so 270 becomes 0; the bitmap itself is
     * untouched until bakeRotation.
     */
    public final void rotateClockwise() {
        float curRot = imageProperty.getRotation() + 90.0F;
        if (curRot >= 360.0F) {
            curRot = 0.0F;
        }
        imageProperty.setRotation(curRot);
        invalidate();
    }

    /**
     * Steps by −90 and wraps −360 to 0; starting from 0, repeated calls cycle through 0, −90, −180
     * and −270.
     */
    public final void rotateCounterClockwise() {
        float curRot = imageProperty.getRotation() - 90.0F;
        if (curRot <= -360.0F) {
            curRot = 0.0F;
        }
        imageProperty.setRotation(curRot);
        invalidate();
    }

    /**
     * Shows a progress dialog on the UI thread, builds the contrast result from baseBitmap on a
     * worker thread, then puts it on screen. Only the display changes, so a later sticker or
     * stroke recomposite, which redraws baseBitmap, drops the adjustment.
     */
    final void applyContrast(int value) {
        new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected final Bitmap doInBackground(Integer... values) {
                return adjustContrast(values[0]);
            }

            @Override
            protected final void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                imageProperty.setBitmap(bitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog
                        .show(getContext(), "wait", "Processing");
            }
        }.execute(value);
    }

    /**
     * Same three-step task as applyContrast, with adjustBrightness as the worker.
     */
    final void applyBrightness(int value) {
        new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected final Bitmap doInBackground(Integer... values) {
                return adjustBrightness(values[0]);
            }

            @Override
            protected final void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                imageProperty.setBitmap(bitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog
                        .show(getContext(), "wait", "Processing");
            }
        }.execute(value);
    }

    /**
     * Only shows or hides the frame and switches how touches are routed; the frame keeps its last
     * position and cropScale.
     */
    public void setCropValue(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        invalidate();
    }

    /**
     * Lets the user pick a color and tints the image with it.
     */
    final void applyLight() {
        new ColorPickerDialog(getContext(), getCurrentColor(),
                new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public final void colorSelected(int color) {
                        setColor(color);
                    }
                })
                .show();
    }

    /**
     * Draws every stroke onto an emptied workBitmap, then draws that layer over a bitmap made from
     * baseBitmap and shows the result. Keeping the strokes in their own layer lets eraser strokes
     * clear earlier strokes without touching the photo. Stickers are not drawn here, so this
     * composite shows only the base and the strokes.
     */
    private void drawStrokes() {
        Log.i("tag", "ondrawpath call");
        Canvas strokesCanvas = new Canvas(this.workBitmap);
        strokesCanvas.drawRect(0.0F, 0.0F, this.workBitmap.getWidth(),
                this.workBitmap.getHeight(), this.clearPaint);
        for (int i = 0; ; i++) {
            if (i >= this.strokes.size()) {
                Bitmap result = Bitmap.createBitmap(baseBitmap);
                new Canvas(result)
                        .drawBitmap(this.workBitmap, 0.0F, 0.0F, null);
                this.imageProperty.setBitmap(result);
                invalidate();
                System.gc();
                break;
            }
            strokesCanvas.drawPath(this.strokes.get(i).path,
                    this.strokes.get(i).paint);
        }

    }

    private int getCurrentColor() {
        return pickerColor;
    }

    /**
     *    set new color to image
     */
    void setColor(int color) {
        this.paintColor = color;
        // The tint starts from baseBitmap, so picking a second color replaces the first rather
        // than stacking on it.
        new AsyncTask<Bitmap, Void, Bitmap>() {
            @Override
            protected final Bitmap doInBackground(Bitmap... bitmaps) {
                Bitmap tinted = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
                Paint tintPaint = new Paint(paintColor);
                // LightingColorFilter multiplies each RGB channel by paintColor's matching channel
                // over 255, then adds the add color. With paintColor (255, 128, 0), a gray pixel
                // (200, 200, 200) comes out near (200, 100, 0) before the add term.
                tintPaint.setColorFilter(new LightingColorFilter(paintColor, 1));
                Canvas tintCanvas = new Canvas(tinted);
                tintCanvas
                        .drawBitmap(tinted, 0.0F, 0.0F, tintPaint);
                return tinted;
            }

            @Override
            protected final void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                imageProperty.setBitmap(bitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog
                        .show(getContext(), "wait", "Processing");
            }
        }.execute(baseBitmap);
        invalidate();
    }

    /**
     * Asks for a text, then for a color, and adds the text as a sticker.
     */
    final void addText() {
        // On the first call, or after setFirstcall(true), earlier stickers and strokes are
        // discarded before the new text is added.
        if (this.firstCall) {
            this.stickers.clear();
            this.strokes.clear();
        }
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_text);
        dialog.setCanceledOnTouchOutside(true);
        final ImageButton ok = (ImageButton) dialog
                .findViewById(R.id.ok);
        final TextView textField = (TextView) dialog
                .findViewById(R.id.textField);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                text = textField.getText().toString();
                text = text.trim();
                // Only a non-empty trimmed text moves on to the color picker; blank input shows a
                // toast and keeps the dialog open.
                if ((text != "") && (text != null) &&
                        (text.length() > 0)) {
                    dialog.dismiss();
                    new ColorPickerDialog(getContext(),
                            getCurrentColor(), new ColorPickerDialog.OnColorSelectedListener() {
                        @Override
                        public final void colorSelected(int color) {
                            textColor = color;
                            String myString = text;
                            // The bitmap size follows the image width W: text size 0.1 W, height
                            // 0.125 W, and width 0.1 W × 0.65 per character. For W 800 and
                            // "Hello", that is text size 80 in a 260 × 100 bitmap, with the
                            // baseline at 60.
                            Bitmap myBitmap = Bitmap.createBitmap((int) (
                                    imageProperty.getWidth() * 0.1D *
                                            (myString.length() * 0.65F)), (int) (
                                    imageProperty.getWidth() * 0.125D), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(myBitmap);
                            Paint paint = new Paint();
                            paint.setColor(textColor);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setTextSize((int) (
                                    imageProperty.getWidth() * 0.1D));
                            canvas.save();
                            canvas.drawText(myString, 0.0F, (int) (
                                    myBitmap.getHeight() * 0.6F), paint);
                            canvas.restore();
                            // The text sticker starts centered on the image bitmap and is painted
                            // through redrawStickers like any other sticker.
                            stickers
                                    .add(new Sticker(context, myBitmap,

                                            imageProperty.bitmap.getWidth() *
                                                    0.5F, imageProperty.bitmap.getHeight
                                            () *
                                            0.5F,

                                            imageProperty));
                            redrawStickers();
                            System.gc();
                        }
                    })
                            .show();
                    // Set as soon as the text is accepted, before the color listener runs.
                    firstCall = false;
                } else {
                    Toast.makeText(getContext(), "error...No text entered",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * stickerIndex selects from stickerIds (0..49). The new sticker starts at the center of the
     * image bitmap.
     */
    public void setSticker(int stickerIndex) {
        Bitmap stickerBitmap =
                Bitmap.createBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                this.stickerIds[stickerIndex]));
        if (stickerBitmap != null) {
            this.stickers
                    .add(new Sticker(this.context, stickerBitmap,

                            this.imageProperty.bitmap.getWidth() * 0.5F,

                            this.imageProperty.bitmap.getHeight() * 0.5F,

                            this.imageProperty));
            redrawStickers();
        }
    }

    /**
     * Repaints baseBitmap and every sticker, in list order, into workBitmap and shows the result;
     * an empty list leaves the display unchanged. Strokes are not part of this composite. Each
     * sticker is rotated by its angle and scaled by its own scale about its center, then drawn
     * with its bitmap's top-left at the center minus half its size.
     */
    final void redrawStickers() {
        if (stickers.size() != 0) {
            Canvas canvas =
                    new Canvas(workBitmap);
            canvas.drawRect(0.0f, 0.0f, workBitmap.getWidth(),
                    workBitmap.getHeight(), clearPaint);
            canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
            for (int i=0;i<stickers.size();i++) {
                Log.i("del", "called times " + i);
                int x1 = (int) (stickers.get(i).centerX - stickers
                        .get(i).bitmapWidth * 0.5f);
                int y1 = (int) (stickers.get(i).centerY - stickers
                        .get(i).bitmapHeight * 0.5f);
                int cx = (int) stickers.get(i).centerX;
                int cy = (int) stickers.get(i).centerY;
                canvas.save();
                canvas.rotate(stickers.get(i).angle, cx,
                        cy);
                canvas.scale(stickers.get(i).scale, stickers.get(i).scale,
                        cx, cy);
                Log.i("touch",
                        " cx" + cx + " cy " + cy + " angle " + stickers
                                .get(i).angle);
                canvas.drawBitmap(stickers.get(i).sourceBitmap, x1, y1,
                        null);
                canvas.restore();
                // For the selected sticker, the corners are computed at sticker scale times image
                // scale, and the canvas is scaled by the inverse image scale about the center,
                // which maps them back onto the sticker's scaled corners while the icons are drawn
                // at 1/image scale. Example: center x 400, width 200, sticker scale 1.5, image
                // scale 2 gives x1 = 100, mapped to 250. The fit icon sits top-left, the rotate
                // icon bottom-right.
                if (stickers.get(i) == selectedSticker && stickers.get(i).stickerSelected) {
                    canvas.save();
                    Log.i("touch", "istoucjed true");
                    x1 = (int) (stickers.get(i).centerX - stickers
                            .get(i).bitmapWidth * 0.5f * stickers.get(i).scale * imageProperty
                            .getScale());
                    y1 = (int) (stickers.get(i).centerY - stickers
                            .get(i).bitmapHeight * 0.5f * stickers.get(i).scale * imageProperty
                            .getScale());
                    int x2 = (int) (stickers.get(i).centerX + stickers
                            .get(i).bitmapWidth * 0.5f * stickers.get(i).scale * imageProperty
                            .getScale());
                    int y2 = (int) (stickers.get(i).centerY + stickers
                            .get(i).bitmapHeight * 0.5f * stickers.get(i).scale * imageProperty
                            .getScale());
                    canvas.scale(1.0f / imageProperty.getScale(),
                            1.0f / imageProperty.getScale(), stickers.get(i).centerX,
                            stickers.get(i).centerY);
                    canvas.rotate(stickers.get(i).angle,
                            stickers.get(i).centerX, stickers.get(i).centerY);
                    canvas.drawBitmap(stickers.get(i).fitIcon,
                            x1 - stickers.get(i).fitIcon.getWidth
                                    () * 0.5f,
                            y1 - stickers.get(i).fitIcon
                                    .getHeight() * 0.5f, null);
                    canvas.drawBitmap(stickers.get(i).rotateIcon,
                            x2 - stickers.get(i).rotateIcon
                                    .getWidth() * 0.5f,
                            y2 - stickers.get(i).rotateIcon
                                    .getHeight() * 0.5f, null);
                    canvas.restore();
                }
            }
            imageProperty.setBitmap(workBitmap);
            invalidate();
            System.gc();
        }
    }


    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Takes the width from the parent's spec but fixes the height at 80% of viewHeight whatever
     * the spec says; viewHeight 1000 gives 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (viewHeight * 0.8F));

    }

    public void setBrushSize(int size) {
        brushSize = size;
    }


    /**
     * Either value empties the stroke and sticker lists and redraws, so the screen falls back to
     * baseBitmap.
     */
    public void setDrawState(boolean drawState) {//设置图片是否可以画
        this.drawState = drawState;
        strokes.clear();
        stickers.clear();
        drawStrokes();
    }

    /**
     * Sets the color for strokes started afterwards; each stroke's Paint is created at its down
     * event, so earlier strokes keep their color.
     */
    public final void pickBrushColor() {
        new ColorPickerDialog(getContext(), getCurrentColor(),
                new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public final void colorSelected(int color) {
                brushColor = color;
            }
        }).show();
    }


    /**
     * Makes the current look permanent. With stickers present, it first repaints them without
     * selection handles. It then turns the shown bitmap by the display rotation about its center,
     * lets imageProperty re-read its size and reset its transform, and builds baseBitmap from the
     * result. Since that content now lives in baseBitmap, the lists are emptied and the rotation
     * is set to 0. A quarter turn of an 800 × 600 bitmap yields 600 × 800, and workBitmap is
     * rescaled to match.
     */
    public final void bakeRotation() {
        Bitmap rotated;
        Matrix matrix;
        if (this.stickers.size() != 0) {
            this.selectedSticker = null;
            this.redrawStickers();
        }
        if (this.imageProperty.getRotation() != 0.0F) {
            matrix = new Matrix();
            matrix.preRotate(this.imageProperty.getRotation(), this.imageProperty.getWidth() *
                    0.5F, this.imageProperty.getHeight() * 0.5F);
            rotated = Bitmap.createBitmap(this.imageProperty.bitmap, 0, 0,
                    (int) this.imageProperty.getWidth(),
                    (int) this.imageProperty.getHeight(),
                    matrix, true);
            this.imageProperty.setBitmap(rotated);
            this.imageProperty.updateWidth();
            this.imageProperty.updateHeight();
            this.imageProperty.resetTransform();
        }
        baseBitmap = Bitmap.createBitmap(this.imageProperty.bitmap);
        if (this.workBitmap != null) {
            this.workBitmap = Bitmap.createScaledBitmap(this.workBitmap,
                    (int) this.imageProperty.getWidth(),
                    (int) this.imageProperty.getHeight(), true);
        }
        this.stickers.clear();
        this.imageProperty.setRotation(0.0F);
        this.strokes.clear();
        invalidate();
        System.gc();
    }

    /**
     * Drops all strokes and shows baseBitmap; in splash mode it rebuilds the overlay, so the whole
     * gray copy covers the base again. Stickers stay in their list and reappear on the next
     * sticker redraw.
     */
    public final void clearDrawing() {
        this.strokes.clear();
        this.imageProperty.setBitmap(baseBitmap);
        if (this.splashMode)
            rebuildPreview();
        else {
            invalidate();
        }
    }

    /**
     * Returns the editor to its starting state. A CropView in the activity's container is swapped
     * back for photoView. baseBitmap is shown at scale 1, rotation 0 and the constructor's center,
     * draw, crop, whiten and splash are turned off, and both lists are emptied. eraserMode,
     * colorPickerMode and baseBitmap are left as they are, so edits baked by bakeRotation remain.
     */
    public final void resetState() {
        if (((ImageEditorActivity) this.context).editorImageContainer
                .getChildAt(0) instanceof CropView) {
            ((ImageEditorActivity) this.context).editorImageContainer.removeAllViews();
            ((ImageEditorActivity) this.context).editorImageContainer
                    .addView(((ImageEditorActivity) this.context).photoView);
        }
        this.imageProperty.setBitmap(baseBitmap);
        this.scaleFactor = 1.0F;
        this.drawState = false;
        this.cropEnabled = false;
        this.whitenMode = false;
        this.splashMode = false;
        this.grayBitmap = null;
        this.imageProperty.setScale(1.0F);
        this.imageProperty.setCenterX(this.viewWidth * 0.5F);
        this.imageProperty.setCenterY(this.viewHeight * 0.8F * 0.5F);
        this.imageProperty.setRotation(0.0F);
        this.selectedSticker = null;
        this.stickerSelected = false;
        this.cropScale = 1.0F;
        this.stickers.clear();
        this.strokes.clear();
        invalidate();
        System.gc();
    }

    void setFirstcall(boolean firstCall) {
        this.firstCall = firstCall;
    }

    /**
     * Same three-step task as applyContrast, with sharpenBitmap as the worker.
     */
    final void applySharpen(int value) {
        new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected final Bitmap doInBackground(Integer... values) {
                return sharpenBitmap(values[0]);
            }

            @Override
            protected final void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                imageProperty.setBitmap(bitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog.show(getContext(), "wait", "Processing");
            }
        }.execute(value);
    }

    /**
     * Applies a 3×3 sharpening kernel to baseBitmap: 9 times the center minus its eight neighbors,
     * scaled by value / 255. The kernel sums to 1, so with value 255 a flat area keeps its color,
     * while lower values darken. For example, a flat gray of 100 gives 900 − 800 = 100, times
     * 128/255 ≈ 50.
     */
    public static Bitmap sharpenBitmap(int value) {

        Bitmap source = Bitmap.createBitmap(baseBitmap);

        int height = source.getHeight();
        int width = source.getWidth();
        Bitmap sharpenedBitmap = Bitmap.createBitmap(width, height, source.getConfig());
        Canvas sharpenCanvas = new Canvas(sharpenedBitmap);
        // The source is painted first so the outermost rows and columns, which the loops skip,
        // keep their original pixels; an image under 3 pixels wide or tall comes back unprocessed.
        sharpenCanvas.drawBitmap(source, 0.0F, 0.0F, null);
        for (int x = 1; ; x++) {
            if (x >= width - 1) {
                System.gc();
                return sharpenedBitmap;
            }
            for (int y = 1; y < height - 1; y++) {
                //Get the matrix values for the target pixels
                int pixColor = source.getPixel(x - 1, y - 1);
                int pixColor1 = source.getPixel(x - 1, y);
                int pixColor2 = source.getPixel(x - 1, y + 1);
                int pixColor3 = source.getPixel(x, y - 1);
                int pixColor4 = source.getPixel(x, y);
                int pixColor5 = source.getPixel(x, y + 1);
                int pixColor6 = source.getPixel(x + 1, y - 1);
                int pixColor7 = source.getPixel(x + 1, y);
                int pixColor8 = source.getPixel(x + 1, y + 1);
                //calculation of the new RGB color value
                int newR = (int) ((((-1 * Color.red(pixColor)) + (-1 *
                        Color.red(pixColor1)) + (-1 * Color
                        .red(pixColor2)) + (-1 * Color
                        .red(pixColor3)) + ((9 * Color
                        .red(pixColor4))) + (-1 *
                        Color.red(pixColor5)) + (-1 *
                        Color.red(pixColor6)) + (-1 *
                        Color.red(pixColor7)) + (-1 *
                        Color.red(pixColor8))) * (value / 255d)));
                int newG = (int) ((((-1 * Color.green(pixColor)) + (-1 *
                        Color.green(pixColor1)) + (-1 *
                        Color.green(pixColor2)) + (-1 *
                        Color.green(pixColor3)) + ((9 * Color
                        .green(pixColor4))) + (-1 *
                        Color.green(pixColor5)) + (-1 *
                        Color.green(pixColor6)) + (-1 *
                        Color.green(pixColor7)) + (-1 *
                        Color.green(pixColor8))) * (value / 255d)));
                int newB = (int) ((((-1 * Color.blue(pixColor)) + (-1 *
                        Color.blue(pixColor1)) + (-1 * Color
                        .blue(pixColor2)) + (-1 * Color
                        .blue(pixColor3)) + ((9 * Color
                        .blue(pixColor4))) + (-1 * Color
                        .blue(pixColor5)) + (-1 * Color
                        .blue(pixColor6)) + (-1 * Color
                        .blue(pixColor7)) + (-1 * Color
                        .blue(pixColor8))) * (value / 255d)));
                //keep the RGB values within 0..255
                if (newR <= 0) {
                    newR = 0;
                } else if (newR >= 255) {
                    newR = 255;
                }
                if (newG <= 0) {
                    newG = 0;
                } else if (newG >= 255) {
                    newG = 255;
                }
                if (newB <= 0) {
                    newB = 0;
                } else if (newB >= 255) {
                    newB = 255;
                }
                // Color.rgb sets alpha to 255, so processed pixels become opaque even where the
                // source was transparent.
                sharpenedBitmap.setPixel(x, y, Color.rgb(newR, newG, newB));
            }
        }
    }

    /**
     * Empties both lists without redrawing, so the screen keeps its current bitmap.
     */
    public final void cleanUp() {
        this.stickers.clear();
        this.strokes.clear();
    }

    /**
     * Turning whiten on repaints the base plus any strokes already in the list; turning it off
     * only drops the strokes, leaving the whitened result on screen until another recomposite.
     */
    public void setWhiten(boolean whitenMode) {
        this.whitenMode = whitenMode;
        if (this.whitenMode) {
            Log.d("ImageEditor", "whiten");
            drawWhitenStrokes();
        } else {
            this.strokes.clear();
        }
    }

    /**
     * Unlike drawStrokes, paints the strokes straight over baseBitmap inside workBitmap, so the
     * faint white paint blends with the photo; workBitmap itself is then shown.
     */
    private void drawWhitenStrokes() {
        Canvas whitenCanvas = new Canvas(this.workBitmap);
        whitenCanvas.drawRect(0.0F, 0.0F, this.workBitmap.getWidth(),
                this.workBitmap.getHeight(), this.clearPaint);
        whitenCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
        for (int i = 0; i < this.strokes.size(); i++) {
            whitenCanvas.drawPath(this.strokes.get(i).path,
                    this.strokes.get(i).paint);
        }
        this.imageProperty.setBitmap(this.workBitmap);
        invalidate();
        System.gc();
    }

    /**
     * The eraser paint is chosen when a stroke starts, so this affects only later strokes; the
     * redraw shows the current base and strokes.
     */
    public void setEraserState(boolean eraserMode) {
        this.eraserMode = eraserMode;
        drawStrokes();
    }


    /**
     * Turned on, it loads the marker and samples the bitmap's center pixel as the first color; the
     * marker stays at centerX/centerY, which start at the image center. Turned off, it drops the
     * marker, which onDraw reads only while the mode is on.
     */
    public void setColorPicker(boolean colorPickerMode) {
        this.colorPickerMode = colorPickerMode;
        if (colorPickerMode) {
            this.eyeMarker = BitmapFactory.decodeResource(getResources(),
                    R.drawable.switcher_markers_eye);
            Log.i("what ", "null is imaageproperty " + this.imageProperty);
            Log.i("what ", "null is imaageproperty getimage" + this.imageProperty.bitmap);
            this.pickedColor = this.imageProperty.bitmap
                    .getPixel((int) (this.imageProperty.bitmap.getWidth() * 0.5F),
                            (int) (this.imageProperty.bitmap.getHeight() * 0.5F));
        } else {
            this.eyeMarker = null;
            System.gc();
        }
        invalidate();
    }

    public final void usePickedColor() {
        brushColor = pickedColor;
    }

    /**
     * Each pinch step multiplies scaleFactor by the detector's step and clamps it to 0.1..5. It
     * then applies the result to the selected sticker, the crop frame or the image, in that order
     * of priority; in draw mode nothing changes.
     */
    private final class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            EditPhotoView.this.scaleFactor *= detector.getScaleFactor();
            EditPhotoView.this.scaleFactor = Math
                    .max(0.1F, Math.min(EditPhotoView.this.scaleFactor, 5.0F));
            if (!(EditPhotoView.this.drawState)) {
                if (EditPhotoView.this.stickerSelected) {
                    // Dividing by the image scale makes the sticker scale times the image scale
                    // equal scaleFactor: a factor of 1.5 at image scale 2 stores 0.75.
                    EditPhotoView.this.selectedSticker.scale = (EditPhotoView.this.scaleFactor /
                            EditPhotoView.this.imageProperty.getScale());
                    EditPhotoView.this.redrawStickers();

                } else if (EditPhotoView.this.cropEnabled) {
                    // The new crop scale is accepted only if all four scaled edges stay strictly
                    // inside the image's unscaled bounds; otherwise scaleFactor falls back to the
                    // last accepted cropScale, so the next step starts from it. Example: cropX 540
                    // and cropWidth 400 at 1.5 puts the left edge at 240, inside a left bound of
                    // 140.
                    float newScale = EditPhotoView.this.scaleFactor;
                    if ((EditPhotoView.this.cropX - EditPhotoView.this
                            .cropWidth * newScale * 0.5F > EditPhotoView.this.imageProperty
                            .getCenterX() - EditPhotoView.this.imageProperty
                            .getWidth() * 0.5F) && (EditPhotoView.this.cropX + EditPhotoView.this
                            .cropWidth * newScale * 0.5F <
                            EditPhotoView.this.imageProperty.getCenterX() +
                                    EditPhotoView.this.imageProperty.getWidth() * 0.5F) && (
                            EditPhotoView.this.cropY - EditPhotoView.this
                                    .cropHeight * newScale * 0.5F >
                                    EditPhotoView.this.imageProperty.getCenterY() -
                                            EditPhotoView.this.imageProperty.getHeight() * 0.5F)) {
                        float cropBottom = EditPhotoView.this.cropY
                                + EditPhotoView.this.cropHeight * newScale * 0.5F;
                        float imageBottom = EditPhotoView.this.imageProperty
                                .getCenterY() +
                                EditPhotoView.this
                                        .imageProperty.getHeight() * 0.5F;
                        if (cropBottom < imageBottom) {
                            EditPhotoView.this.cropScale = newScale;
                            EditPhotoView.this.invalidate();
                            return true;
                        }
                    }
                    EditPhotoView.this.scaleFactor = EditPhotoView.this
                            .cropScale;
                } else {
                    // The image scale is replaced by the running factor, not multiplied by it, so
                    // a pinch after a sticker or crop pinch continues from that value.
                    EditPhotoView.this.imageProperty
                            .setScale(EditPhotoView.this
                                    .scaleFactor);
                    EditPhotoView.this.invalidate();
                }
            }
            return true;
        }
    }

}
