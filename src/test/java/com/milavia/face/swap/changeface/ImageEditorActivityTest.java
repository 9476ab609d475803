/*
 * Exercises the photo editor one tool at a time on a 280x200 grey photo with a red and a green
 * corner block, put in MainActivity.selectedBitmap before launch: orientation, frames and
 * stickers, light, sliders, crop, text, draw, colour pick, splash, whiten, apply and back, done,
 * and direct calls to the static contrast, brightness and sharpen filters. AsyncTasks run inline
 * on the calling thread, and every helper idles the main looper, so each click or touch has
 * finished before the next assert. Touches are in screen pixels, mapped from photo pixels by
 * adding LEFT and TOP. frame() runs one drawing pass of the window where views must have drawn
 * before they are touched.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo is 280x200 grey 100 with a red block at (0,0)-(70,50) and a green one at
 * (210,150)-(280,200). On the 320x470 test screen it is drawn with its left/top at (20,88).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorActivityTest {
    /**
     * LEFT and TOP are where the photo's top-left pixel lands on screen.
     */
    static final int GREY = Color.rgb(100, 100, 100), LEFT = 20, TOP = 88;
    ImageEditorActivity activity;
    EditPhotoView view;

    @Before
    public void open() {
        // Runs AsyncTask work inline; close() resets it so the override does not reach other
        // tests.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Bitmap photo = Bitmap.createBitmap(280, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        Canvas canvas = new Canvas(photo);
        // drawRect excludes its right and bottom edges, so red covers x 0-69 and y 0-49.
        canvas.drawRect(0, 0, 70, 50, paint(Color.RED));
        canvas.drawRect(210, 150, 280, 200, paint(Color.GREEN));
        // Set before the activity is built, since the editor takes its photo from here.
        MainActivity.selectedBitmap = photo;
        activity = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
        view = activity.photoView;
        // One drawing pass before any test touches the views.
        frame();
    }

    @After
    public void close() {
        ShadowPausedAsyncTask.reset();
    }

    static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // one frame of the window, as the screen would draw it
    void frame() {
        View decor = activity.getWindow().getDecorView();
        // Draws the decor view into an off-screen bitmap of the same size.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View target, int action, float x, float y) {
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling after every event lets work posted by the touch finish before the next event.
        idle();
    }

    // a finger stroke along a row of the photo, in photo pixels
    void stroke(int y, int x0, int x1) {
        touch(view, MotionEvent.ACTION_DOWN, LEFT + x0, TOP + y);
        // Moves every 10 px after x0 up to x1; stroke(100, 100, 180) sends moves at x 110-180, all
        // at screen y 188.
        for (int x = x0 + 10; x <= x1; x += 10) touch(view, MotionEvent.ACTION_MOVE, LEFT + x, TOP + y);
        touch(view, MotionEvent.ACTION_UP, LEFT + x1, TOP + y);
    }

    int shown(int x, int y) {
        // Reads the displayed bitmap in photo coordinates.
        return view.imageProperty.bitmap.getPixel(x, y);
    }

    static void pickColour(int color) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatch is found by its tag equal to the colour as a boxed Integer, then the positive
        // button confirms it.
        picker.getWindow().getDecorView().findViewWithTag(color).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    void slideToEnd(int seekBarId) {
        View bar = activity.findViewById(seekBarId);
        // Down and up near the right end of the bar at its middle height, with no move; the filter
        // tests use this to set the maximum and apply it on release.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
    }

    @Test
    public void orientationTurnsAndMirrorsAndApplyBakesIt() {
        click(R.id.orientation);
        click(R.id.rotateClockWise);
        click(R.id.rotateClockWise);
        click(R.id.rotateAntiClock);
        // Two clockwise turns and one back leave 90 degrees.
        assertEquals(90f, view.imageProperty.getRotation(), 0f);
        // at 90 degrees mirror X flips the bitmap left to right, mirror Y top to bottom
        click(R.id.mirrorX);
        // The 280x200 bitmap is not turned yet; mirror X moves red x 0-69 to x 210-279.
        assertEquals(Color.RED, shown(270, 10));
        click(R.id.mirrorY);
        assertEquals(Color.RED, shown(270, 190));
        // Apply bakes the turn: after both mirrors red sits at the bottom right, and a clockwise
        // quarter turn takes photo (270, 190) to (9, 270) in the 200x280 base.
        click(R.id.apply);
        Bitmap base = EditPhotoView.baseBitmap;
        assertEquals(200, base.getWidth());
        assertEquals(280, base.getHeight());
        assertEquals(Color.RED, base.getPixel(10, 270));
        assertEquals(GREY, base.getPixel(100, 140));
        assertEquals(0f, view.imageProperty.getRotation(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollButtonView).getVisibility());
        // at -90 degrees too mirror X flips the bitmap left to right
        click(R.id.orientation);
        click(R.id.rotateAntiClock);
        click(R.id.mirrorX);
        // The base now has red at x 0-49; mirror X moves it to x 150-199.
        assertEquals(Color.RED, shown(190, 270));
    }

    @Test
    public void frameThenStickerSelectedDraggedTurnedScaledAndDeleted() {
        click(R.id.frames);
        LinearLayout thumbs = (LinearLayout) activity.findViewById(R.id.framesLinearLayout);
        // The frame thumbnails fill framesLinearLayout; the sticker tool reuses the same layout
        // below.
        assertEquals(26, thumbs.getChildCount());
        thumbs.getChildAt(0).performClick();
        // The first frame colours the photo's corner but leaves the middle grey.
        assertTrue(Color.red(shown(2, 2)) > 150 && Color.green(shown(2, 2)) < 100);
        assertEquals(GREY, shown(140, 100));

        // Back leaves the frame panel before the sticker tool is opened.
        activity.onBackPressed();
        click(R.id.sticker);
        assertEquals(50, thumbs.getChildCount());
        thumbs.getChildAt(0).performClick();
        // A thumbnail click adds its sticker, which covers the photo's middle.
        assertEquals(1, view.stickers.size());
        Sticker sticker = view.stickers.get(0);
        assertNotEquals(GREY, shown(140, 100));
        // tap selects it, a drag moves it (screen centre of the photo is (160,188))
        touch(view, MotionEvent.ACTION_DOWN, 160, 188);
        assertSame(sticker, view.selectedSticker);
        touch(view, MotionEvent.ACTION_MOVE, 170, 198);
        touch(view, MotionEvent.ACTION_UP, 170, 198);
        // Screen and photo pixels are 1:1 here: a (10, 10) screen drag moves the centre from (140,
        // 100) to (150, 110).
        assertEquals(150f, sticker.centerX, 0.01f);
        assertEquals(110f, sticker.centerY, 0.01f);
        // the bottom-right handle turns it a quarter and scales it by 1.5
        touch(view, MotionEvent.ACTION_DOWN, 230, 258);
        touch(view, MotionEvent.ACTION_MOVE, 80, 288);
        touch(view, MotionEvent.ACTION_UP, 80, 288);
        // The handle is photo (210, 170), offset (60, 60) from the centre; it goes to (60, 200),
        // offset (-90, 90): 1.5 times as long and turned from 45 to 135 degrees.
        assertEquals(90f, sticker.angle, 0.01f);
        assertEquals(1.5f, sticker.scale, 0.01f);
        // its top-left handle, now at the top right, asks before deleting
        touch(view, MotionEvent.ACTION_DOWN, 255, 113);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.yes).performClick();
        assertTrue(view.stickers.isEmpty());
        assertEquals(GREY, shown(140, 100));
    }

    @Test
    public void lightTintsWithThePickedColour() {
        click(R.id.light);
        pickColour(0xFFFFFF00);
        // A yellow tint leaves red and green at 100 and takes blue on grey from 100 to 1.
        assertEquals(Color.rgb(100, 100, 1), shown(140, 100));
    }

    @Test
    public void slidersApplyTheirFilterWhenReleased() {
        click(R.id.contrast);
        slideToEnd(R.id.contrastSeekBar);
        // Contrast at maximum makes grey 100 into 17.
        assertEquals(Color.rgb(17, 17, 17), shown(140, 100));
        activity.onBackPressed();
        click(R.id.Brightness);
        slideToEnd(R.id.brightnessSeekBar);
        // Brightness at maximum adds 100 to each channel.
        assertEquals(Color.rgb(200, 200, 200), shown(140, 100));
        activity.onBackPressed();
        click(R.id.sharpeness);
        slideToEnd(R.id.sharpenSeekBar);
        // Sharpen at maximum makes grey 100 into 117.
        assertEquals(Color.rgb(117, 117, 117), shown(140, 100));
    }

    @Test
    public void cropFrameResizesMovesCutsResetsAndApplyKeepsTheCut() {
        click(R.id.crop);
        // While cropping, the crop view is the container's first child.
        CropView crop = (CropView) ((ViewGroup) activity.findViewById(R.id.editorImageView)).getChildAt(0);
        frame();
        // the crop frame starts at (90,138)-(230,238); its right handle widens it by 40
        touch(crop, MotionEvent.ACTION_DOWN, 230, 188);
        touch(crop, MotionEvent.ACTION_MOVE, 270, 188);
        touch(crop, MotionEvent.ACTION_UP, 270, 188);
        frame();
        // a drag inside moves it up-left by 20: photo pixels (50,30)-(230,130)
        touch(crop, MotionEvent.ACTION_DOWN, 180, 188);
        touch(crop, MotionEvent.ACTION_MOVE, 160, 168);
        touch(crop, MotionEvent.ACTION_UP, 160, 168);
        frame();
        click(R.id.cropImage);
        assertTrue(crop.cropped);
        Bitmap cut = crop.croppedBitmap;
        // The 180 px wide cut is scaled to 320 wide, about 1.78 times: cut (5, 5) is photo (about
        // 53, 33), red, and (60, 60) is photo (about 84, 64), grey.
        assertEquals(320, cut.getWidth());
        assertEquals(Color.RED, cut.getPixel(5, 5));
        assertEquals(GREY, cut.getPixel(60, 60));
        click(R.id.resetCrop);
        // Reset undoes the cut but the frame is still there to drag.
        assertFalse(crop.cropped);
        // a drag that takes the frame to a step from the photo's left and top edges keeps its size
        touch(crop, MotionEvent.ACTION_DOWN, 150, 170);
        touch(crop, MotionEvent.ACTION_MOVE, 120, 150);
        touch(crop, MotionEvent.ACTION_UP, 120, 150);
        frame();
        assertEquals(180, crop.cropRect.width());
        assertEquals(100, crop.cropRect.height());
        click(R.id.cropImage);
        click(R.id.apply);
        // Apply puts the photo view back in the container in place of the crop view.
        assertSame(view, ((ViewGroup) activity.findViewById(R.id.editorImageView)).getChildAt(0));
        assertEquals(320, EditPhotoView.baseBitmap.getWidth());
        assertEquals(320, view.imageProperty.bitmap.getWidth());
        assertEquals(Color.RED, EditPhotoView.baseBitmap.getPixel(5, 5));
    }

    @Test
    public void textNeedsAnEntryThenBecomesAStickerInThePickedColour() {
        click(R.id.text);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.textField)).setText("   ");
        ask.findViewById(R.id.ok).performClick();
        // Blank text is refused: three spaces count as no entry.
        assertEquals("error...No text entered", ShadowToast.getTextOfLatestToast());
        assertTrue(view.stickers.isEmpty());
        ((EditText) ask.findViewById(R.id.textField)).setText("Hello");
        ask.findViewById(R.id.ok).performClick();
        // A valid entry goes on to the colour picker, and the sticker is only added once a colour
        // is picked.
        pickColour(Color.BLUE);
        assertEquals(1, view.stickers.size());
        Bitmap text = view.stickers.get(0).sourceBitmap;
        // text size 10% of the photo width, 0.65 of it per letter, height 12.5%
        assertEquals(91, text.getWidth());
        assertEquals(35, text.getHeight());
        boolean blue = false;
        // Row 18 is about half-way down the 35 px text.
        for (int x = 0; x < text.getWidth(); x++) blue |= text.getPixel(x, 18) == Color.BLUE;
        assertTrue(blue);
    }

    @Test
    public void drawBrushSizeColourEraserAndClear() {
        click(R.id.draw);
        click(R.id.drawColor);
        pickColour(Color.BLUE);
        click(R.id.drawbrush);
        slideToEnd(R.id.drawBurshSeek);
        // The slider at its end gives a brush size of 100.
        assertEquals(100, view.brushSize);
        stroke(100, 100, 180);
        // (140, 100) is on the stroke along row 100 from x 100 to 180.
        assertTrue(Color.blue(shown(140, 100)) > 200 && Color.red(shown(140, 100)) < 30);
        click(R.id.drawClear);
        assertEquals(GREY, shown(140, 100));
        stroke(100, 100, 180);
        click(R.id.drawerase);
        // The eraser over the same path brings the original grey back.
        stroke(100, 100, 180);
        assertEquals(GREY, shown(140, 100));
    }

    @Test
    public void pickedColourFromThePhotoBecomesTheBrushColour() {
        click(R.id.draw);
        click(R.id.PicColor);
        // Photo (250, 180) is inside the green block (210-279, 150-199).
        touch(view, MotionEvent.ACTION_DOWN, LEFT + 250, TOP + 180);
        click(R.id.picColorDone);
        assertEquals(Color.GREEN, view.brushColor);
        // Done returns to the draw panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawLayout).getVisibility());
    }

    @Test
    public void splashGreysThePhotoStrokesBringColourBackAndClearUndoesThem() {
        click(R.id.splash);
        // Splash greys the photo: the red block reads equal red and green.
        assertEquals(Color.red(shown(35, 20)), Color.green(shown(35, 20)));
        stroke(20, 0, 70);
        // A stroke along row 20 across the red block brings its colour back.
        assertTrue(Color.red(shown(35, 20)) > Color.green(shown(35, 20)) + 50);
        click(R.id.splashClear);
        assertEquals(Color.red(shown(35, 20)), Color.green(shown(35, 20)));
    }

    @Test
    public void whitenStrokesLighten() {
        click(R.id.whiten);
        stroke(100, 100, 180);
        assertTrue(Color.red(shown(140, 100)) > 104);
        // (140, 20) is off the stroke and keeps its grey.
        assertEquals(GREY, shown(140, 20));
    }

    @Test
    public void applyKeepsTheEditBackDropsItThenAsksBeforeLeaving() {
        click(R.id.draw);
        stroke(100, 100, 180);
        click(R.id.apply);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollButtonView).getVisibility());
        // Apply writes the stroke into the base and returns to the tool strip.
        assertNotEquals(GREY, EditPhotoView.baseBitmap.getPixel(140, 100));
        click(R.id.draw);
        stroke(150, 100, 180);
        assertNotEquals(GREY, shown(140, 150));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollButtonView).getVisibility());
        // Back drops the unapplied row-150 stroke but keeps the applied row-100 one.
        assertEquals(GREY, shown(140, 150));
        assertNotEquals(GREY, shown(140, 100));
        activity.onBackPressed();
        // A second back, from the tool strip, only asks; the positive answer closes the screen.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOpensTheResultScreenWhoseReplyClosesOrKeepsTheEditor() {
        click(R.id.doneEditing);
        // The very bitmap on display is handed on, not a copy.
        assertSame(view.imageProperty.bitmap, MainActivity.resultBitmap);
        ShadowActivity screen = shadowOf(activity);
        Intent opened = screen.getNextStartedActivityForResult().intent;
        assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
        // A false extra in the reply keeps the editor open.
        screen.receiveResult(opened, ImageEditorActivity.RESULT_OK,
                new Intent().putExtra(ImageEditorActivity.FINISH_EDITOR_SCREEN, false));
        assertFalse(activity.isFinishing());
        screen.receiveResult(opened, ImageEditorActivity.RESULT_OK,
                new Intent().putExtra(ImageEditorActivity.FINISH_EDITOR_SCREEN, true));
        assertTrue(activity.isFinishing());
        // On closing, the editor passes on its own result asking the crop screen to finish too.
        assertTrue(screen.getResultIntent().getBooleanExtra("finish_crop_screen", false));
    }

    static Bitmap flat(int color) {
        // 5x5 single colour, so every pixel but the border sees the same neighbours.
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void contrastAndBrightnessClampEachChannelTo0To255() {
        EditPhotoView.baseBitmap = flat(Color.rgb(100, 200, 10));
        // contrast 50 is a factor of 2.25 about the middle grey
        assertEquals(Color.rgb(65, 255, 0), EditPhotoView.adjustContrast(50).getPixel(2, 2));
        // Brightness adds its value to each channel: +60 gives 160, 260 clamped to 255, 70; -60
        // gives 40, 140 and -50 clamped to 0.
        assertEquals(Color.rgb(160, 255, 70), EditPhotoView.adjustBrightness(60).getPixel(2, 2));
        assertEquals(Color.rgb(40, 140, 0), EditPhotoView.adjustBrightness(-60).getPixel(2, 2));
    }

    @Test
    public void sharpenKeepsAFlatAreaAt255AndScalesItByValueOver255() {
        EditPhotoView.baseBitmap = flat(GREY);
        assertEquals(GREY, EditPhotoView.sharpenBitmap(255).getPixel(2, 2));
        Bitmap half = EditPhotoView.sharpenBitmap(128);
        // At 128 the flat inner pixel becomes 100 * 128 / 255, about 50.
        assertEquals(Color.rgb(50, 50, 50), half.getPixel(2, 2));
        // The border pixel keeps its grey.
        assertEquals(GREY, half.getPixel(0, 0));
    }
}
