/*
 * Runs the photo editing screen: it places an EditPhotoView in the image container and sends every
 * tool button to one click listener. That listener opens a tool by hiding the main button strip
 * and showing that tool's panel, then hands the work to the photo view. The sliders store their
 * progress while they move and pass it to the photo view only when released. Crop swaps a CropView
 * into the container, and Apply swaps the photo view back. Back navigates these panels in stages.
 * Done Editing hands the bitmap to the result screen through a static field and passes a finish
 * flag back up through activity results.
 */
package com.milavia.face.swap.changeface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ironsource.mobilcore.MobileCore;

/**
 * Extends AdScreen, which provides loadIconAd, interstitialAd and loadInterstitial. The visibility
 * of buttonScroll shows whether a tool is open (invisible) or the main strip is shown (visible),
 * and both Apply and onBackPressed branch on it.
 */
public class ImageEditorActivity extends AdScreen {
    LinearLayout framesContainer;
    LinearLayout orientationLayout,drawLayout,splashLayout,picColorLayout;
    LinearLayout contrastLayout,brightnessLayout,drawBrushLayout,sharpenLayout;
    SeekBar contrastSeekBar,brightnessSeekBar,sharpenSeekBar,drawBrushSeekBar;
    RelativeLayout editorImageContainer;
    CropView  cropView;
    /**
     * Contrast and brightness both write their progress into the one shared sliderValue. Each
     * reads it back only in its own onStopTrackingTouch, so the last slider moved decides the
     * value passed on.
     */
    int sliderValue,screenWidth,screenHeight;
    EditPhotoView photoView;
    ImageButton rotateClockWiseButton,rotateAntiClockButton,mirrorXButton,mirrorYButton;
    ImageButton cropImageButton,drawBrushButton,drawColorButton,drawClearButton,splashBrushButton,
            splashClearButton,lightButton,resetCropButton,editorTextButton,drawEraserButton;
    ImageButton picColorDoneButton,picColorButton;
    /**
     * Sharpen strength starts at 200, which matches slider progress 0, because sharpenListener
     * adds the progress to 200.
     */
    int pendingValue=-1;int strength=200;
    Button applyButton,doneEditingButton;
    TextView titleText;boolean finishCrop;
    private HorizontalScrollView buttonScroll;
    public static final String FINISH_EDITOR_SCREEN = "finish_editor_screen";
    int brushSize;
    /**
     * A frame's index in this array is the position passed to photoView.setframe, so reordering
     * the entries changes which frame each thumbnail applies.
     */
    int frameThumbs[]={R.drawable.framethumb1,R.drawable.framethumb2,
                        R.drawable.framethumb3,R.drawable.framethumb4,
                        R.drawable.framethumb5,R.drawable.framethumb6,
                        R.drawable.framethumb7,R.drawable.framethumb8,
                        R.drawable.framethumb9,R.drawable.framethumb10,
                        R.drawable.framethumb11,R.drawable.framethumb12,
                        R.drawable.framethumb13,R.drawable.framethumb14,
                        R.drawable.framethumb15,R.drawable.framethumb16,
                        R.drawable.framethumb17,R.drawable.framethumb18,
                        R.drawable.framethumb19,R.drawable.framethumb20,
                       R.drawable.framethumb21,R.drawable.framethumb22,
                        R.drawable.framethumb23,R.drawable.framethumb24,
                        R.drawable.framethumb25,R.drawable.framethumb26};

    /**
     * A sticker's index in this array is the position passed to photoView.setSticker, so it must
     * stay aligned with the order the photo view expects.
     */
    int stickerThumbs[]={R.drawable.st1,R.drawable.st2,R.drawable.st3,R.drawable.st4,R.drawable.st5,
            R.drawable.st6,R.drawable.st7,R.drawable.st8,R.drawable.st9,R.drawable.st10,
            R.drawable.st11,R.drawable.st12,R.drawable.st13,R.drawable.st14,R.drawable.st15,
            R.drawable.st16,R.drawable.st17,R.drawable.st18,R.drawable.st19,R.drawable.st20,
            R.drawable.st21,R.drawable.st22,R.drawable.st23,R.drawable.st24,R.drawable.st25,
            R.drawable.st26,R.drawable.st27,R.drawable.st28,R.drawable.st29,R.drawable.st30,
            R.drawable.st31,R.drawable.st32,R.drawable.st33,R.drawable.st34,R.drawable.st35,
            R.drawable.st36,R.drawable.st37,R.drawable.st38,R.drawable.st39,R.drawable.st40,
            R.drawable.st41,R.drawable.st42,R.drawable.st43,R.drawable.st44,R.drawable.st45,
            R.drawable.st46,R.drawable.st47,R.drawable.st48,R.drawable.st49,R.drawable.st50};
    /**
     * Code sent with startActivityForResult and matched in onActivityResult to pick out the
     * ResultActivity reply.
     */
    int requestCode=0;
    /**
     * Builds the editor: it shows an interstitial if needed, creates the photo view at full screen
     * size, finds every panel, button and slider, and attaches the shared listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editor_layout);
        loadIconAd();
        // The interstitial shows only when ResultActivity.adCounter is 0. A loaded interstitialAd
        // is preferred and reloaded right after showing; otherwise the MobileCore interstitial is
        // shown and its offers refreshed.
        if(ResultActivity.adCounter==0){
            if(interstitialAd!=null&&interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitial();
            }else{
                MobileCore.showInterstitial(this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, null);
                MobileCore.refreshOffers();
            }
        }
        // The width and height are kept in fields because the photo view and each new CropView are
        // sized from them.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        photoView=new EditPhotoView(this,this,screenWidth, screenHeight);
        framesContainer=(LinearLayout)findViewById(R.id.framesLinearLayout);
        orientationLayout=(LinearLayout)findViewById(R.id.orientationLayout);
        drawLayout=(LinearLayout)findViewById(R.id.drawLayout);
        splashLayout=(LinearLayout)findViewById(R.id.splashLayout);
        picColorLayout=(LinearLayout)findViewById(R.id.picColorLayout);
        titleText=(TextView)findViewById(R.id.titleText);

        // Every tool panel starts hidden so that only the main button strip is usable at launch.
        orientationLayout.setVisibility(View.INVISIBLE);
        drawLayout.setVisibility(View.INVISIBLE);

        contrastSeekBar=(SeekBar)findViewById(R.id.contrastSeekBar);
        sharpenSeekBar=(SeekBar)findViewById(R.id.sharpenSeekBar);
        brightnessSeekBar=(SeekBar)findViewById(R.id.brightnessSeekBar);
        drawBrushSeekBar=(SeekBar)findViewById(R.id.drawBurshSeek);
        contrastLayout=(LinearLayout)findViewById(R.id.contrastSeekBar_linear);
        sharpenLayout=(LinearLayout)findViewById(R.id.sharpenSeekBar_linear);
        brightnessLayout=(LinearLayout)findViewById(R.id.brightnessSeekBar_linear);
        drawBrushLayout=(LinearLayout)findViewById(R.id.drawBurshSeek_linear);
        rotateClockWiseButton=(ImageButton)(findViewById(R.id.rotateClockWise));
        rotateAntiClockButton=(ImageButton)(findViewById(R.id.rotateAntiClock));
        mirrorXButton=(ImageButton)(findViewById(R.id.mirrorX));
        mirrorYButton=(ImageButton)(findViewById(R.id.mirrorY));
        cropImageButton=(ImageButton)(findViewById(R.id.cropImage));
        drawBrushButton=(ImageButton)(findViewById(R.id.drawbrush));
        drawColorButton=(ImageButton)(findViewById(R.id.drawColor));
        drawClearButton=(ImageButton)(findViewById(R.id.drawClear));
        applyButton=(Button)(findViewById(R.id.apply));
        lightButton=(ImageButton)(findViewById(R.id.lightButton));
        resetCropButton=(ImageButton)(findViewById(R.id.resetCrop));
        doneEditingButton=(Button)(findViewById(R.id.doneEditing));
        splashBrushButton=(ImageButton)(findViewById(R.id.splashbrush));
        splashClearButton=(ImageButton)(findViewById(R.id.splashClear));
        editorTextButton=(ImageButton)(findViewById(R.id.editorText));
        drawEraserButton=(ImageButton)(findViewById(R.id.drawerase));
        picColorDoneButton=(ImageButton)(findViewById(R.id.picColorDone));
        picColorButton=(ImageButton)(findViewById(R.id.PicColor));
        buttonScroll=(HorizontalScrollView)(findViewById(R.id.horizontalScrollButtonView));
        editorImageContainer=(RelativeLayout)(findViewById(R.id.editorImageView));
        // The photo view is the container's first child while no crop is in progress; Apply tests
        // getChildAt(0) to tell which view is showing.
        editorImageContainer.addView(photoView);
        picColorButton.setOnClickListener(toolClickListener);
        picColorDoneButton.setOnClickListener(toolClickListener);
        rotateClockWiseButton.setOnClickListener(toolClickListener);
        rotateAntiClockButton.setOnClickListener(toolClickListener);
        mirrorXButton.setOnClickListener(toolClickListener);
        mirrorYButton.setOnClickListener(toolClickListener);
        cropImageButton.setOnClickListener(toolClickListener);
        drawColorButton.setOnClickListener(toolClickListener);
        drawBrushButton.setOnClickListener(toolClickListener);
        drawClearButton.setOnClickListener(toolClickListener);
        applyButton.setOnClickListener(toolClickListener);
        lightButton.setOnClickListener(toolClickListener);
        doneEditingButton.setOnClickListener(toolClickListener);
        splashBrushButton.setOnClickListener(toolClickListener);
        splashClearButton.setOnClickListener(toolClickListener);
        resetCropButton.setOnClickListener(toolClickListener);
        editorTextButton.setOnClickListener(toolClickListener);
        drawEraserButton.setOnClickListener(toolClickListener);
        // Sharpness starts at progress 0, which gives strength 200 on the first change.
        sharpenSeekBar.setProgress(0);
        sharpenSeekBar.setOnSeekBarChangeListener(sharpenListener);
        contrastSeekBar.setOnSeekBarChangeListener(contrastListener);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
        drawBrushSeekBar.setOnSeekBarChangeListener(brushSizeListener);
        // This runs after brushSizeListener is attached, so if it changes the progress,
        // onProgressChanged sets brushSize to 10. The photo view only gets the size once the user
        // releases the slider.
        drawBrushSeekBar.setProgress(10);
        findViewById(R.id.light).setOnClickListener(toolClickListener);
        findViewById(R.id.frames).setOnClickListener(toolClickListener);
        findViewById(R.id.sticker).setOnClickListener(toolClickListener);
        findViewById(R.id.crop).setOnClickListener(toolClickListener);
        findViewById(R.id.orientation).setOnClickListener(toolClickListener);
        findViewById(R.id.text).setOnClickListener(toolClickListener);
        findViewById(R.id.splash).setOnClickListener(toolClickListener);
        findViewById(R.id.draw).setOnClickListener(toolClickListener);
        findViewById(R.id.contrast).setOnClickListener(toolClickListener);
        findViewById(R.id.Brightness).setOnClickListener(toolClickListener);
        findViewById(R.id.sharpeness).setOnClickListener(toolClickListener);
        findViewById(R.id.whiten).setOnClickListener(toolClickListener);
    }
    /**
     * Sharpen applies once per release instead of on every step. For example, progress 50 calls
     * applySharpen(250).
     */
    SeekBar.OnSeekBarChangeListener sharpenListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            strength=200+progress;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            photoView.applySharpen(strength);
        }
    };
    /**
     * Each release hides the brush slider panel and pushes the chosen size to the photo view. The
     * same slider serves Draw and Splash.
     */
    SeekBar.OnSeekBarChangeListener brushSizeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushSize=progress;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            drawBrushLayout.setVisibility(View.INVISIBLE);
            photoView.setBrushSize(brushSize);
        }
    };
    /**
     * Contrast applies once, on release, using the progress stored in the shared sliderValue.
     */
    SeekBar.OnSeekBarChangeListener contrastListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            sliderValue=progress;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            photoView.applyContrast(sliderValue);
        }

    };
    /**
     * Brightness works the same way as contrast and shares sliderValue with it.
     */
    SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            sliderValue=progress;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            photoView.applyBrightness(sliderValue);
        }
    };

    /**
     * One handler serves every button. Each click first hides the contrast and brightness sliders,
     * shows Apply and hides Done Editing, then switches on the view id. Tool-open cases hide
     * buttonScroll and call photoView.resetState before turning on their own mode.
     */
    View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contrastLayout.setVisibility(View.INVISIBLE);
            brightnessLayout.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            doneEditingButton.setVisibility(View.INVISIBLE);
            switch (v.getId()){
              case R.id.orientation:
                    buttonScroll.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    titleText.setText("Orientation");
                    orientationLayout.setVisibility(View.VISIBLE);
                    break;
            case R.id.frames:
                        orientationLayout.setVisibility(View.INVISIBLE);
                        buttonScroll.setVisibility(View.INVISIBLE);
                        photoView.resetState();
                        titleText.setText("Frames");
                        // Thumbnails are added to framesContainer on each Frames click;
                        // onBackPressed removes them, so reopening the tool does not stack
                        // duplicates.
                        loadFrames();
                        break;
                case R.id.sticker:
                    orientationLayout.setVisibility(View.INVISIBLE);
                    buttonScroll.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    titleText.setText("Stickers");
                    loadStickers();
                    break;
            case R.id.light:
                    titleText.setText("Lights");
                    buttonScroll.setVisibility(View.INVISIBLE);
                    orientationLayout.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    // The lightButton stays visible while Lights is open, and each tap calls
                    // applyLight again.
                    lightButton.setVisibility(View.VISIBLE);
                    photoView.applyLight();
                    break;
                case R.id.crop:
                    titleText.setText("Crop");
                    orientationLayout.setVisibility(View.INVISIBLE);
                    buttonScroll.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    cropImageButton.setVisibility(View.VISIBLE);
                    // The photo view is taken out and a new CropView takes its place, sized to the
                    // full width and 80% of the height (for example 1280 gives 1024). It is built
                    // from the shared static EditPhotoView.baseBitmap.
                    editorImageContainer.removeAllViews();
                    cropView = new CropView(ImageEditorActivity.this, screenWidth, (int)(screenHeight*0.8f),EditPhotoView.baseBitmap);
                    editorImageContainer.addView(cropView);
                    break;
                case R.id.text:
                    titleText.setText("Text");
                    editorTextButton.setVisibility(View.VISIBLE);
                    buttonScroll.setVisibility(View.INVISIBLE);
                    orientationLayout.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    photoView.addText();
                    break;
                case R.id.draw:
                    titleText.setText("Draw");
                    orientationLayout.setVisibility(View.INVISIBLE);
                    buttonScroll.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    drawLayout.setVisibility(View.VISIBLE);
                    // Draw mode turns off the colour picker so that touches paint rather than
                    // sample.
                    photoView.setDrawState(true);
                    photoView.setColorPicker(false);
                    break;
                case R.id.splash:
                    titleText.setText("Splash");
                    photoView.resetState();
                    // Splash and Whiten both use splashLayout as their panel, so its brush and
                    // clear buttons serve both modes.
                    photoView.setSplashState(true);
                    buttonScroll.setVisibility(View.INVISIBLE);
                    splashLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.contrast:
                    buttonScroll.setVisibility(View.INVISIBLE);
                    orientationLayout.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    titleText.setText("Contrast");
                    contrastLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.Brightness:
                    buttonScroll.setVisibility(View.INVISIBLE);
                    orientationLayout.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    brightnessLayout.setVisibility(View.VISIBLE);
                    titleText.setText("Brightness");
                    break;
                case R.id.sharpeness:
                    titleText.setText("Sharpness");
                    buttonScroll.setVisibility(View.INVISIBLE);
                    photoView.resetState();
                    sharpenLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.whiten:
                    titleText.setText("Whiten");
                    buttonScroll.setVisibility(View.INVISIBLE);
                    splashLayout.setVisibility(View.VISIBLE);
                    photoView.resetState();
                    photoView.setWhiten(true);
                    break;
                case R.id.drawbrush:
                    // Opening the brush slider disables the photo view and leaves eraser mode. The
                    // slider panel is hidden again when the slider is released.
                    photoView.setEnabled(false);
                    photoView.setEraserState(false);
                    drawBrushLayout.setVisibility(View.VISIBLE);
                    photoView.setColorPicker(false);
                    break;
                case R.id.drawerase:
                    photoView.setEraserState(true);
                    photoView.setColorPicker(false);
                    break;
                case R.id.drawColor:
                    photoView.pickBrushColor();
                    photoView.setEraserState(false);
                    photoView.setColorPicker(false);
                    break;
                case R.id.drawClear:
                    photoView.setEraserState(false);
                    photoView.clearDrawing();
                    photoView.setColorPicker(false);
                    break;
                // Apply commits the open tool. It marks the photo view's next call as the first,
                // restores the photo view if a crop is showing, bakes the rotation, cleans up and
                // resets state.
                case R.id.apply:
                    photoView.setFirstcall(true);
                    // A crop result is written both to the static baseBitmap and to imageProperty,
                    // so later crops and the displayed image both use the cropped bitmap.
                    if(editorImageContainer.getChildAt(0) instanceof CropView){
                        if(cropView.cropped){
                            EditPhotoView.baseBitmap=cropView.croppedBitmap;
                            photoView.imageProperty.setBitmap(cropView.croppedBitmap);
                        }
                        editorImageContainer.removeAllViews();
                        editorImageContainer.addView(photoView);
                    }
                    photoView.bakeRotation();
                    photoView.cleanUp();
                    photoView.resetState();
                    // When a tool was open, Apply finishes through onBackPressed, which restores
                    // the main strip and hides every panel.
                    if(buttonScroll.getVisibility()== View.INVISIBLE){
                        onBackPressed();
                    }
                    break;
                case R.id.rotateClockWise:
                    photoView.rotateClockwise();
                    break;
                case R.id.rotateAntiClock:
                    photoView.rotateCounterClockwise();
                    break;
                case R.id.mirrorX:
                    photoView.flipVertical();
                    break;
                case R.id.mirrorY:
                    photoView.flipHorizontal();
                    break;
                // The container is cleared and the same cropView is added back, and the crop and
                // reset buttons swap, before cropImage runs.
                case R.id.cropImage:
                    editorImageContainer.removeAllViews();
                    editorImageContainer.addView(cropView);
                    resetCropButton.setVisibility(View.VISIBLE);
                    cropImageButton.setVisibility(View.INVISIBLE);
                    cropView.cropImage();
                    break;
                case R.id.lightButton:
                    photoView.applyLight();
                    break;
                case R.id.doneEditing:
                    // The edited bitmap is handed over through the static
                    // MainActivity.resultBitmap, not through the intent. The reply comes back in
                    // onActivityResult.
                    MainActivity.resultBitmap=photoView.imageProperty.bitmap;
                    Intent intent = new Intent(ImageEditorActivity.this,
                            ResultActivity.class);
                    startActivityForResult(intent,requestCode);
                    break;
                // Splash Brush only opens the shared brush size slider; the size reaches the photo
                // view when that slider is released.
                case R.id.splashbrush:
                    drawBrushLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.splashClear:
                    photoView.clearDrawing();
                    break;
                // Clearing cropped and redrawing restores the crop selection. A later Apply then
                // keeps the uncropped bitmap.
                case R.id.resetCrop:
                    cropView.cropped=false;
                    cropView.invalidate();
                    cropImageButton.setVisibility(View.VISIBLE);
                    resetCropButton.setVisibility(View.INVISIBLE);
                    break;
                case R.id.editorText:
                    photoView.addText();
                    break;
                // Colour picking hides the draw panel and brush slider and leaves eraser mode.
                // onBackPressed checks for exactly this layout to return to the draw panel.
                case R.id.PicColor:
                    picColorLayout.setVisibility(View.VISIBLE);
                    drawLayout.setVisibility(View.INVISIBLE);
                    drawBrushLayout.setVisibility(View.INVISIBLE);
                    photoView.setEraserState(false);
                    photoView.setColorPicker(true);
                    break;
                // Closing the picker turns sampling off and shows the draw panel again before
                // usePickedColor adopts the sampled colour.
                case R.id.picColorDone:
                    photoView.setColorPicker(false);
                    picColorLayout.setVisibility(View.INVISIBLE);
                    drawLayout.setVisibility(View.VISIBLE);
                    photoView.usePickedColor();
                   break;
            }
        }
    };
    /**
     * Adds one clickable thumbnail per entry of frameThumbs to framesContainer. Each click
     * listener keeps its own copy of the loop index.
     */
    void loadFrames(){
        ImageView img=new ImageView(this);
        int ic;
        float scrnWidth = getWindowManager().getDefaultDisplay().getWidth()*1f;;
        float scrnHeight = getWindowManager().getDefaultDisplay().getHeight()*1f;
        LinearLayout.LayoutParams params;
        // Each thumbnail is 0.14522 of the screen width wide and the same fraction of the height
        // tall. On 720 by 1280 that gives 104 by 185 pixels, with 4-pixel side margins, and every
        // thumbnail shares this one params object.
        params=new LinearLayout.LayoutParams((int)(scrnWidth*0.14522f), (int)(scrnHeight*0.14522f));
        params.setMargins(4,0,4,0);
        for(ic=0;ic<frameThumbs.length;ic++){
            img=new ImageView(this);
            img.setLayoutParams(params);
            img.setImageBitmap( BitmapFactory.decodeResource( getResources(),frameThumbs[ic] ) );
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int position=ic;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoView.setframe( position );
                }
            } );
            framesContainer.addView( img );
        }
    }
    /**
     * Mirrors loadFrames for stickers: same sizing, same indexing, and the click goes to
     * setSticker.
     */
    void loadStickers(){
        ImageView img=new ImageView(this);
        int ic;
        float scrnWidth = getWindowManager().getDefaultDisplay().getWidth()*1f;;
        float scrnHeight = getWindowManager().getDefaultDisplay().getHeight()*1f;
        LinearLayout.LayoutParams params;
        params=new LinearLayout.LayoutParams((int)(scrnWidth*0.14522f), (int)(scrnHeight*0.14522f));
        params.setMargins(4,0,4,0);
        for(ic=0;ic<stickerThumbs.length;ic++){
            img=new ImageView(this);
            img.setLayoutParams(params);
            img.setImageBitmap( BitmapFactory.decodeResource( getResources(),stickerThumbs[ic] ) );
            final int position=ic;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoView.setSticker( position );
                }
            } );
            // Stickers go into framesContainer too, so the onBackPressed cleanup clears them along
            // with the frames.
            framesContainer.addView( img );
        }
    }
    /**
     * Back unwinds in stages. An open colour picker returns to the draw panel; an open tool
     * returns to the main strip; an orientation panel still showing is hidden; otherwise the user
     * must confirm before the screen closes.
     */
    @Override
    public void onBackPressed() {
        if(drawLayout.getVisibility()==View.INVISIBLE && picColorLayout.getVisibility()==View.VISIBLE){
            picColorLayout.setVisibility(View.INVISIBLE);
            drawLayout.setVisibility(View.VISIBLE);
            photoView.setColorPicker(false);
        }else if(buttonScroll.getVisibility()==View.INVISIBLE){
            // This restores the main editor state. It resets the photo view, sets the brush size
            // to 10 on both the slider and the photo view, hides every panel and mode button,
            // turns off draw and whiten, and brings back Done Editing.
            photoView.resetState();
            drawBrushSeekBar.setProgress(10);
            photoView.brushSize=10;
            titleText.setText("Image Editor");
            photoView.setColorPicker(false);
            buttonScroll.setVisibility(View.VISIBLE);
            cropImageButton.setVisibility(View.INVISIBLE);
            drawLayout.setVisibility(View.INVISIBLE);
            framesContainer.removeAllViews();
            orientationLayout.setVisibility(View.INVISIBLE);
            contrastLayout.setVisibility(View.INVISIBLE);
            brightnessLayout.setVisibility(View.INVISIBLE);
            splashLayout.setVisibility(View.INVISIBLE);
            drawBrushLayout.setVisibility(View.INVISIBLE);
            sharpenLayout.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
            doneEditingButton.setVisibility(View.VISIBLE);
            resetCropButton.setVisibility(View.INVISIBLE);
            photoView.setDrawState(false);
            photoView.setWhiten(false);
            editorTextButton.setVisibility(View.INVISIBLE);
            lightButton.setVisibility(View.INVISIBLE);
            // The next frame chosen is treated as the first frame call again after leaving a tool.
            photoView.setFrameFirstCall(true);
        }else if(orientationLayout.getVisibility()==View.VISIBLE){
            // Only the orientation panel is hidden; the main strip and title are left unchanged.
            orientationLayout.setVisibility(View.INVISIBLE);
            photoView.resetState();
        }else{
        // Leaving the editor needs confirmation. Proceed cleans up the photo view, asks for
        // garbage collection and finishes with finishCrop still at its current value, and Cancel
        // only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
        builder.setTitle("Message");
        builder.setMessage("On going back,the work done will be lost.")
                .setCancelable(false).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               photoView.cleanUp();
                System.gc();
                dialog.cancel();
                finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}

    /**
     * Only a RESULT_OK reply to this screen's request code that carries data is acted on. Any
     * other reply leaves finishCrop as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode
                && resultCode == RESULT_OK && data != null) {
            // A missing FINISH_EDITOR_SCREEN extra counts as true, so this screen closes as well
            // and passes true up the chain.
            if (data.getBooleanExtra(FINISH_EDITOR_SCREEN, true)) {
                finishCrop = true;
                finish();
            } else
                finishCrop = false;
        }
    }

    /**
     * Returning from the result screen restores the main buttons. The Done Editing click had
     * hidden Done and shown Apply at the top of the click handler.
     */
    @Override
    protected void onResume() {
        doneEditingButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.INVISIBLE);
        super.onResume();
    }

    /**
     * Every exit path, whether from the dialog or from onActivityResult, passes through here. The
     * result is always RESULT_OK carrying finishCrop under FINISH_CROP_SCREEN, and the crop screen
     * reads it to decide whether to close too.
     */
    @Override
    public void finish() {
        Log.i("result ", "onfinish of resultscreen");
        Intent data = new Intent();
        data.putExtra(FaceCropActivity.FINISH_CROP_SCREEN, finishCrop);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
