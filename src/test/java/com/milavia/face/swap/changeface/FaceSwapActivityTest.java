/*
 * Drives the face swap screen under Robolectric with native graphics the way a user would: picking
 * a background through the source dialog, choosing faces from the list, dragging the handles of a
 * pasted face, editing it in the sticker panel and handing the composed photo to the editor. The
 * system picker is faked by serving a PNG from a content URI and then delivering the pick result
 * to the activity's shadow. Results from other screens are passed back by hand. Most tests start
 * from openWithFace, which leaves one face pasted on a 160x160 background shown at 320x320, so one
 * picture pixel is two view pixels.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The swap screen as a user drives it; the screen is 320 px wide, so the swap view is 320x320. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapActivityTest {
	/**
	 * Left-half colour of the face picture; a red that is not pure, so asserts can tell the face's
	 * pixels apart and check which side ends up where after a flip.
	 */
	static final int FACE_RED = Color.rgb(200, 40, 40);
	/**
	 * Set by open(); the shadow gives access to the intents the activity started and lets a test
	 * feed results back.
	 */
	FaceSwapActivity activity;
	ShadowActivity shadow;

	@Before
	public void setUp() {
		// Both are statics, so they are cleared before each test to stop one test's values
		// reaching the next.
		FaceCropActivity.croppedImages = null;
		BitmapCache.instance = null;
	}

	/**
	 * Left half in one colour, columns from w / 2 on in the other; for w = 40, columns 0-19 are
	 * left and 20-39 right, and for odd w the right half gets the extra column.
	 */
	static Bitmap picture(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Fill everything first, then the loop overwrites only the right half.
		b.eraseColor(left);
		for (int x = w / 2; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, right);
		return b;
	}

	/**
	 * PNG is lossless, so the activity decodes exactly the colours the test asserts on.
	 */
	static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	void open() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any click.
		activity = Robolectric.buildActivity(FaceSwapActivity.class).setup().get();
		shadow = shadowOf(activity);
	}

	// presses a button of the source dialog and hands back the picture as that source would
	void pickBackground(int button, Bitmap picture) throws Exception {
		// The button is looked up in the latest dialog, so the source dialog must be showing; the
		// click must start an ACTION_PICK for a result.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		byte[] bytes = png(picture);
		// The URI ends in the button id, so each source gets its own URI.
		Uri uri = Uri.parse("content://media/external/images/media/" + button);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// The supplier builds a new stream on each call, so the activity can open the URI more
		// than once.
		resolver.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		RoboCursor orientation = new RoboCursor();
		// One row holding 0, the answer for a picture stored upright, so no turn is applied.
		orientation.setResults(new Object[][] {{0}});
		resolver.setCursor(uri, orientation);
		// RESULT_OK with the URI as data, as a gallery answers.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	// the dialog's buttons answer through the main looper
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the button click posted, so the dialog's answer has taken effect before
		// the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	// list item num, then option 0 (Paste) or 1 (Edit)
	void chooseFace(int num, int option) {
		// Position num with a null view and id 0; this opens the dialog that clickOnItem then
		// answers.
		activity.faceList.performItemClick(null, num, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	// a background of 160x160 with one red/blue face of 40x50 pasted in its middle
	void openWithFace() throws Exception {
		// Saved before open() so it is in the list that chooseFace(0, 0) pastes from; the tests
		// rely on item 0 being this face.
		new ImageStorage(org.robolectric.RuntimeEnvironment.getApplication())
				.saveBitmap(picture(40, 50, FACE_RED, Color.BLUE), "face.png");
		open();
		pickBackground(R.id.gallery, picture(160, 160, Color.GREEN, Color.GREEN));
		// Confirms the dialog that follows a pick; the negative answer closes the screen, as the
		// first test shows.
		answer(AlertDialog.BUTTON_POSITIVE);
		chooseFace(0, 0);
	}

	static void touch(View view, int action, float x, float y) {
		// Down and event time 0, meta state 0; going through dispatchTouchEvent runs the view's
		// own touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Only one move, so the view sees the whole displacement in a single step.
	 */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, MotionEvent.ACTION_MOVE, x1, y1);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	@Test
	public void socialPickBecomesBackgroundAndWithoutFacesCropClosesTheScreen() throws Exception {
		open();
		pickBackground(R.id.social, picture(160, 120, Color.YELLOW, Color.YELLOW));
		// The background keeps the picture's own 160 px width rather than the 320 px view width.
		assertEquals(160, activity.swapView.backgroundImage.bitmap.getWidth());
		assertEquals(Color.YELLOW, activity.swapView.backgroundImage.bitmap.getPixel(80, 60));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void faceListShowsCroppedAndStoredFacesPastesThemAndTakesEditedOnes() throws Exception {
		ImageStorage storage = new ImageStorage(org.robolectric.RuntimeEnvironment.getApplication());
		storage.saveBitmap(picture(40, 50, Color.RED, Color.RED), "cropped.png");
		storage.saveBitmap(picture(40, 50, Color.BLUE, Color.BLUE), "stored.png");
		// Only cropped.png is handed over as a cropped image, with no bitmap, just a name.
		FaceCropActivity.croppedImages = new ArrayList<PathBitmap>(Arrays.asList(new PathBitmap(null, "cropped.png")));
		open();
		List<String> faces = activity.faceAdapter.getImagePaths();
		// Entries are the storage folder plus the name; stored.png is not listed until the store
		// button is pressed.
		assertEquals(Arrays.asList(ImageStorage.folderPath + "cropped.png"), faces);
		chooseFace(0, 0);
		// Pasting before a background is chosen only shows this toast.
		assertEquals("first Select background image", ShadowToast.getTextOfLatestToast());

		click(R.id.image_change);
		pickBackground(R.id.gallery, picture(160, 160, Color.GREEN, Color.GREEN));
		click(R.id.face_store);
		// faces is the adapter's live list, so the stored face shows up in it without fetching it
		// again.
		assertEquals(2, faces.size());
		int stored = faces.indexOf(ImageStorage.folderPath + "stored.png");
		chooseFace(stored, 0);
		// (20, 25) is the middle of the 40x50 all-blue face.
		assertEquals(Color.BLUE, activity.swapView.faces.get(0).getBitmap().getPixel(20, 25));
		assertTrue(activity.editButton.isEnabled());

		chooseFace(stored, 1);
		IntentForResult edit = shadow.getNextStartedActivityForResult();
		assertEquals(StickerActivity.class.getName(), edit.intent.getComponent().getClassName());
		// Robolectric does not route results between activities, so the sticker screen is built
		// from the started intent and its result is passed back by hand.
		StickerActivity sticker = Robolectric.buildActivity(StickerActivity.class, edit.intent).setup().get();
		sticker.findViewById(R.id.light).performClick();
		sticker.findViewById(R.id.apply_final).performClick();
		shadow.receiveResult(edit.intent, shadowOf(sticker).getResultCode(), shadowOf(sticker).getResultIntent());
		// The edited face replaces the entry at the same index with a new file in the storage
		// folder.
		String edited = faces.get(stored);
		assertTrue(edited.startsWith(ImageStorage.folderPath));
		// Light on StickerActivity turns pure blue (0, 0, 255) into (40, 40, 255).
		assertEquals(Color.rgb(40, 40, 255), BitmapFactory.decodeFile(edited).getPixel(20, 25));
	}

	@Test
	public void pastedFaceMovesScalesRotatesWithItsHandlesAndFlips() throws Exception {
		openWithFace();
		FaceSticker face = activity.swapView.faces.get(0);
		// picture (80, 80) is view (160, 160); the face is 48x60 picture px, 2 view px each
		drag(activity.swapView, 160, 160, 180, 170);
		assertEquals(90, face.getCenterX(), 0.01);
		assertEquals(85, face.getCenterY(), 0.01);
		// scale handle at the bottom left corner, dragged twice as far from the centre
		drag(activity.swapView, 180 - 48, 170 + 60, 180 - 96, 170 + 120);
		// The corner goes from (-48, 60) to (-96, 120) view px off the centre, twice as far, so
		// the scale of 1.2 doubles to 2.4.
		assertEquals(2.4f, face.scaleX, 0.01);
		// rotate handle at the top right corner, turned a quarter about the centre
		drag(activity.swapView, 180 + 96, 170 - 120, 180 + 120, 170 + 96);
		// The top right corner sits at (96, -120) off the centre at the new size; (120, 96) is the
		// same vector turned a quarter clockwise, so the angle becomes 90 and the length, and with
		// it the scale, is unchanged.
		assertEquals(90, face.angle, 0.5);
		assertEquals(2.4f, face.scaleX, 0.01);

		assertTrue(activity.flipButton.isEnabled());
		click(R.id.flip_image);
		// After the flip, column 0 holds the former right (blue) half and column 39 the former
		// left (red) half.
		assertEquals(Color.BLUE, face.getBitmap().getPixel(0, 0));
		assertEquals(FACE_RED, face.getBitmap().getPixel(39, 0));
		// the delete handle of the turned face: with no face left, Edit and Flip are off
		touch(activity.swapView, MotionEvent.ACTION_DOWN, 180 + 120, 170 - 96);
		assertTrue(activity.swapView.faces.isEmpty());
		assertFalse(activity.editButton.isEnabled() || activity.flipButton.isEnabled());
	}

	@Test
	public void editPanelErasesLightensGreysTurnsUndoesAndSavesTheFace() throws Exception {
		openWithFace();
		// the scale handle dragged half as far again from the centre: 1.2 -> 1.8
		drag(activity.swapView, 160 - 48, 160 + 60, 160 - 72, 160 + 90);
		// Idling runs what the Edit click posted to the main looper before the panel is checked.
		click(R.id.edit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.stickerFrame.getVisibility());
		StickerEditorView editor = activity.stickerEditor;
		// The 40x50 face is fitted whole into the editor and centred, so face pixel (fx, fy) is at
		// (left + fx * scale, top + fy * scale).
		float scale = Math.min(editor.getWidth() / 40f, editor.getHeight() / 50f);
		float left = (editor.getWidth() - 40 * scale) / 2, top = (editor.getHeight() - 50 * scale) / 2;

		((SeekBar) activity.findViewById(R.id.ereaser_bar)).setProgress((int) (4 * scale));
		((SeekBar) activity.findViewById(R.id.cursor_offset)).setProgress(100);
		// the finger runs along face row 40, the stroke along face row 40 - 100 / scale
		int row = (int) (40 - 100 / scale);
		// The finger runs from face column 2 to 18 along row 40.
		drag(editor, left + 2 * scale, top + 40 * scale, left + 18 * scale, top + 40 * scale);
		assertTrue(Color.alpha(editor.bitmap.getPixel(10, row)) < 128);
		// Row 40 itself keeps full alpha: the cursor offset moved the stroke off the finger.
		assertEquals(255, Color.alpha(editor.bitmap.getPixel(10, 40)));
		((SeekBar) activity.findViewById(R.id.color_similarity)).setProgress(10);
		// A tap on face pixel (30, 45), in the blue half; the asserts below check a blue pixel far
		// from the tap, which is cleared, and a red pixel, which stays.
		touch(editor, MotionEvent.ACTION_DOWN, left + 30 * scale, top + 45 * scale);
		touch(editor, MotionEvent.ACTION_UP, left + 30 * scale, top + 45 * scale);
		assertEquals(0, Color.alpha(editor.bitmap.getPixel(30, 2)));
		assertEquals(FACE_RED, editor.bitmap.getPixel(10, 2));

		click(R.id.light);
		// Light raises (200, 40, 40) to (240, 80, 80), 40 more on each channel.
		assertEquals(Color.rgb(240, 80, 80), editor.bitmap.getPixel(10, 2));
		click(R.id.undo);
		assertEquals(FACE_RED, editor.bitmap.getPixel(10, 2));
		click(R.id.redo);
		// Redo puts the lightening back before splash greys the face.
		click(R.id.splash);
		int grey = editor.bitmap.getPixel(10, 2);
		// Grey here means equal red, green and blue.
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

		click(R.id.orientation);
		assertEquals(View.VISIBLE, activity.orientationLayout.getVisibility());
		click(R.id.rotate_clock);
		click(R.id.apply);
		// A clockwise turn makes the 40x50 face 50 wide once applied.
		assertEquals(50, editor.bitmap.getWidth());
		click(R.id.save_sticker);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Saving swaps in the edited bitmap but keeps the face's scale of 1.8.
		assertTrue(activity.swapView.faces.get(0).getBitmap().sameAs(editor.bitmap));
		assertEquals(1.8f, activity.swapView.faces.get(0).scaleX, 1e-4);
		// Advances the looper clock by 500 ms so delayed work runs before the frame is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, activity.stickerFrame.getVisibility());
	}

	@Test
	public void doneOpensEditorWithTheComposedPhotoAndItsReplyKeepsOrClosesTheScreen() throws Exception {
		openWithFace();
		click(R.id.done);
		IntentForResult open = shadow.getNextStartedActivityForResult();
		// The request code is the one the activity's result handler answers.
		assertEquals(FaceSwapActivity.START_EDITOR_SCREEN, open.requestCode);
		assertEquals(Color.GREEN, MainActivity.selectedBitmap.getPixel(5, 5));
		// (70, 80) is on the face: centred at (80, 80) and 48x60 picture px, it spans x 56-104 and
		// y 50-110, so this point is face pixel (about 11.7, 25), in the red left half.
		assertEquals(FACE_RED, MainActivity.selectedBitmap.getPixel(70, 80));

		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, open.intent).setup().get();
		editor.finish();
		shadow.receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Finishing the editor plainly leaves the swap screen open.
		assertFalse(activity.isFinishing());

		editor = Robolectric.buildActivity(ImageEditorActivity.class, open.intent).setup().get();
		// With finishCrop set, the editor's reply also closes the swap screen.
		editor.finishCrop = true;
		editor.finish();
		shadow.receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue(activity.isFinishing());
	}
}
