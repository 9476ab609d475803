/*
 * Drives FaceCropActivity, its FaceCropView markers (FaceSticker) and the list of cropped faces
 * under Robolectric. The Faces shadow replaces face detection with the static found table. open()
 * sets that table and MainActivity.selectedBitmap before building the activity, because markers
 * already exist once the screen has started. cropped() crops with AsyncTask work run inline, and
 * touch() and drag() turn picture coordinates into screen touches through the editor's scale.
 * Tests follow marker gestures, crop and swap, list options, picture changes, and the helpers that
 * place, trim and shift faces.
 */
package com.milavia.face.swap.changeface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The face crop screen on a 320x320 picture: face A (red|green) at 80,160, face B (blue) at 240,160. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceCropActivityTest.Faces.class)
public class FaceCropActivityTest {
	/**
	 * Each row is midpoint x, midpoint y and eye distance for the faces that pictureAB draws; an
	 * eye distance of 40 gives markers of scale 0.4.
	 */
	static final float[][] AB = { { 80, 160, 40 }, { 240, 160, 40 } };

	/** Gives FaceDetector the faces in found: midpoint x, y and eye distance. */
	@Implements(FaceDetector.class)
	public static class Faces {
		/**
		 * Static, so every detector reads it and it keeps its value between tests; open() and the
		 * tests set it before detection runs.
		 */
		static float[][] found = {};
		@RealObject FaceDetector real;

		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
			// The caller's faces array needs at least found.length slots, or this loop throws.
			for (int i = 0; i < found.length; i++) {
				// Face is an inner class, so its constructor takes the enclosing FaceDetector; the
				// real detector is passed in.
				faces[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
				ReflectionHelpers.setField(faces[i], "mMidPointX", found[i][0]);
				ReflectionHelpers.setField(faces[i], "mMidPointY", found[i][1]);
				ReflectionHelpers.setField(faces[i], "mEyesDist", found[i][2]);
			}
			return found.length;
		}
	}

	/** The media scanner, which the platform asks to turn the camera's file Uri into a content Uri: it keeps the file Uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path and answered with a file Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		// Drops any overridden executor, so inline AsyncTask runs do not carry into the next test.
		ShadowPausedAsyncTask.reset();
	}

	/** w x h white picture with round faces at x, y of radius r, left half and right half colours. */
	static Bitmap picture(int w, int h, int[]... faces) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		for (int[] f : faces) {
			// For {80, 160, 40, RED, GREEN} the oval is 40,120 to 120,200. The arc from 90 degrees
			// sweeping 180 fills the left half with f[3], and the arc from -90 fills the right
			// half with f[4].
			RectF oval = new RectF(f[0] - f[2], f[1] - f[2], f[0] + f[2], f[1] + f[2]);
			p.setColor(f[3]);
			c.drawArc(oval, 90, 180, true, p);
			p.setColor(f[4]);
			c.drawArc(oval, -90, 180, true, p);
		}
		return b;
	}

	static Bitmap pictureAB() {
		return picture(320, 320, new int[] { 80, 160, 40, Color.RED, Color.GREEN }, new int[] { 240, 160, 40, Color.BLUE, Color.BLUE });
	}

	static FaceCropActivity open(Bitmap picture, float[]... faces) {
		Faces.found = faces;
		// Both are set before the build, because the activity reads them while starting.
		MainActivity.selectedBitmap = picture;
		return Robolectric.buildActivity(FaceCropActivity.class).setup().get();
	}

	/** Crops both markers of pictureAB; each crop is done and saved a millisecond after the last. */
	static FaceCropActivity cropped() {
		FaceCropActivity a = open(pictureAB(), AB);
		// Each task runs, then the main looper idles so its result is delivered before anything
		// else, then the clock moves on 1 ms.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			r.run();
			shadowOf(getMainLooper()).idle();
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		});
		a.findViewById(R.id.crop).performClick();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	/** Sends a touch at the picture point x, y to the crop view. */
	static void touch(FaceCropActivity a, int action, float x, float y) {
		ImageEditor e = a.faceCropView.editor;
		// s maps picture pixels to screen pixels. For example, with s = 1 on the 320-wide picture,
		// x = 240 lands 80 pixels right of the screen centre.
		float s = e.bitmapScale * e.getScale();
		a.faceCropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				a.screenWidth * 0.5f + (x - e.bitmap.getWidth() * 0.5f) * s, a.screenHeight * 0.5f + (y - e.bitmap.getHeight() * 0.5f) * s, 0));
	}

	static void drag(FaceCropActivity a, float x, float y, float toX, float toY) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_MOVE, toX, toY);
		touch(a, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Picks an option (0 Paste, 1 Edit, 2 Delete) for a cropped list item. */
	static void item(FaceCropActivity a, int position, int option) {
		a.croppedImagesList.performItemClick(null, position, 0);
		// Idling lets the options dialog appear before an option is clicked.
		shadowOf(getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	static File save(Bitmap b, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void openPutsMarkersOnTheFacesAndShowsTheFirstOnesHandles() {
		FaceCropActivity a = open(pictureAB(), AB);
		FaceCropView v = a.faceCropView;
		assertEquals(2, v.stickers.size());
		FaceSticker first = v.stickers.get(0);
		assertEquals(240, v.stickers.get(1).getCenterX(), 0);
		// At start, the first marker shows the boundary image.
		assertSame(v.boundaryBitmap, first.displayBitmap);
		assertEquals(0.4f, first.scaleX, 1e-6);
		assertTrue(first.selected && v.selectedSticker == first && !v.stickers.get(1).selected);
		Bitmap shot = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		// top is the first screen row of the 320-pixel picture, shown at scale 1 and centred
		// vertically. Marker A, half size 40, has its top-left corner at 40,120, and marker B's
		// would be at 200,120.
		float top = (a.screenHeight - 320) / 2f;
		// the delete handle sits on the selected marker's top-left corner only
		assertEquals(Color.RED, shot.getPixel(40, (int) top + 120));
		assertEquals(Color.WHITE, shot.getPixel(200, (int) top + 120));
	}

	@Test
	public void markersAreTappedDraggedScaledRotatedDeletedAddedAndThePictureZooms() {
		// With no faces found, the default markers sit at 80,160 and 240,160 with scale 0.64,
		// which is a half size of 64.
		FaceCropActivity a = open(pictureAB());
		FaceCropView v = a.faceCropView;
		FaceSticker b = v.stickers.get(1);
		// Dragging from B's centre selects it and moves it by 10,10.
		drag(a, 240, 160, 250, 170);
		assertTrue(b.selected && v.selectedSticker == b && !v.stickers.get(0).selected);
		assertEquals(250, b.getCenterX(), 1e-3);
		assertEquals(170, b.getCenterY(), 1e-3);
		// 314 is 250 + 64, B's right-middle handle; dragging it 16 further widens the half width
		// to 80 (scaleX 0.8) and leaves scaleY alone.
		drag(a, 314, 170, 330, 170);
		assertEquals(0.8f, b.scaleX, 1e-4);
		assertEquals(0.64f, b.scaleY, 1e-4);
		// A tap on the left-middle handle, at 250 - 80, sets the scales to 0.72, midway between
		// 0.8 and 0.64; the next drag shows scaleX is 0.72 too.
		drag(a, 170, 170, 170, 170);
		assertEquals(0.72f, b.scaleY, 1e-4);
		// The bottom-right corner is then at 250 + 72, 170 + 72; dragging it to 394,314 doubles
		// its distance from the centre, so the scale doubles to 1.44.
		drag(a, 322, 242, 394, 314);
		assertEquals(1.44f, b.scaleX, 1e-4);
		// At half size 144 the top-right corner is the rotate handle, and dragging it down to the
		// bottom-right corner turns the marker 90 degrees.
		drag(a, 250 + 144, 170 - 144, 250 + 144, 170 + 144);
		assertEquals(90, b.angle, 1e-3);
		// After the turn, the delete handle sits at the old top-right point; touching it asks
		// before removing the marker.
		touch(a, MotionEvent.ACTION_DOWN, 250 + 144, 170 - 144);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing() && v.stickers.size() == 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, v.stickers.size());
		a.findViewById(R.id.add_marker).performClick();
		assertEquals(2, v.stickers.size());
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		for (int i = 0; i < 3; i++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 60 - 30 * i;
			at[1].x = 260 + 30 * i;
			at[0].y = at[1].y = 200;
			// The first event adds pointer index 1 as ACTION_POINTER_DOWN; the later events are
			// moves.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The spans are 200, 260 and 320. The expected 320/260 is the last span over the first
		// move's span, so the pointer-down span is not the base.
		assertEquals(320 / 260f, v.editor.getScale(), 1e-3);
	}

	@Test
	public void cropCutsSavesAndSwapsTheFacesAndOpensTheList() {
		FaceCropActivity a = cropped();
		FaceCropView v = a.faceCropView;
		// The two crops are saved as two files in the app's imageDir.
		assertEquals(2, a.getDir("imageDir", 0).list().length);
		// After the swap, the left marker holds face B (blue) and the right marker holds face A,
		// with its green half on the right.
		assertEquals(Color.BLUE, center(v.stickers.get(0).getBitmap()));
		Bitmap faceA = v.stickers.get(1).getBitmap();
		assertEquals(Color.GREEN, faceA.getPixel(faceA.getWidth() * 3 / 4, faceA.getHeight() / 2));
		assertEquals(View.VISIBLE, a.postSwapBottom.getVisibility());
		assertEquals(View.GONE, a.cropSwapBottom.getVisibility());
		assertEquals(View.VISIBLE, a.sliderDrawer.getVisibility());
		assertEquals(2, a.croppedAdapter.getCount());
		View row = a.croppedAdapter.getView(0, null, a.croppedImagesList);
		// List rows are 18% of the screen width.
		assertEquals((int) (a.screenWidth * 0.18f), row.findViewById(R.id.current_image).getLayoutParams().width);
		assertTrue(a.editButton.isEnabled() && a.flipImageButton.isEnabled());
		// the last face cropped is the selected one, and its delete handle removes it
		FaceSticker right = v.stickers.get(1);
		assertSame(right, v.selectedSticker);
		// The top-left corner of the selected marker, worked out from its display size and scales,
		// is its delete handle.
		touch(a, MotionEvent.ACTION_DOWN, 240 - right.displayBitmap.getWidth() * right.scaleX / 2,
				160 - right.displayBitmap.getHeight() * right.scaleY / 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, v.stickers.size());
		assertFalse(v.stickers.contains(right));
	}

	@Test
	public void listItemsPasteEditAndDelete() throws Exception {
		FaceCropActivity a = cropped();
		FaceCropView v = a.faceCropView;
		// Option 0 pastes the first saved face as a new image sticker at the end of the list and
		// selects it.
		item(a, 0, 0);
		assertEquals(3, v.stickers.size());
		assertSame(v.stickers.get(2), v.selectedSticker);
		assertEquals(FaceSticker.TYPE_IMAGE, v.selectedSticker.type);
		a.editButton.performClick();
		// Editing a pasted sticker uses the temp tag.
		assertEquals(FaceCropActivity.tempCallTag, shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("from"));
		item(a, 1, 1);
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(StickerActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(FaceCropActivity.permCallTag, edit.intent.getStringExtra("from"));
		// num is the list position being edited.
		assertEquals(1, edit.intent.getIntExtra("num", 0));
		File edited = save(picture(50, 50), new File(a.getDir("imageDir", 0), "edited.png"));
		// A reply with a path and num 1 replaces that list entry.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("path", edited.getPath())
				.putExtra("num", 1).putExtra("from", FaceCropActivity.permCallTag));
		assertEquals(edited.getPath(), a.croppedAdapter.getImagePaths().get(1));
		String first = a.croppedAdapter.getImagePaths().get(0);
		// Deleting item 0 removes its file and moves the edited path to position 0.
		item(a, 0, 2);
		assertFalse(new File(first).exists());
		assertEquals(edited.getPath(), a.croppedAdapter.getImagePaths().get(0));
		assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
		edited.delete();
		// The file is gone now, so deleting it fails.
		item(a, 0, 2);
		assertEquals("Image not deleted,try again", ShadowToast.getTextOfLatestToast());
		// Without an editor there is no background picture, so paste is refused.
		a.faceCropView.editor = null;
		item(a, 0, 0);
		assertEquals("first Select background image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faceStoreListsEverySavedFace() throws Exception {
		// Saved in the application's imageDir before the screen starts.
		File old = save(picture(50, 50), new File(org.robolectric.RuntimeEnvironment.getApplication().getDir("imageDir", 0), "1.png"));
		FaceCropActivity a = cropped();
		assertEquals(View.VISIBLE, a.faceStoreButton.getVisibility());
		a.faceStoreButton.performClick();
		// The list then holds the older file and the two new crops.
		assertEquals(3, a.croppedAdapter.getCount());
		assertTrue(a.croppedAdapter.getImagePaths().contains(old.getAbsolutePath()));
		assertEquals(View.GONE, a.faceStoreButton.getVisibility());
	}

	@Test
	public void flipMirrorsAndEditReplacesTheSelectedFace() {
		FaceCropActivity a = cropped();
		FaceSticker face = a.faceCropView.selectedSticker;
		Bitmap b = face.getBitmap();
		a.flipImageButton.performClick();
		// Flip leaves the face bitmap itself unchanged, with red still in its left quarter. The
		// display bitmap is mirrored and shows green there.
		assertEquals(Color.RED, b.getPixel(b.getWidth() / 4, b.getHeight() / 2));
		assertEquals(Color.GREEN, face.displayBitmap.getPixel(b.getWidth() / 4, b.getHeight() / 2));
		a.editButton.performClick();
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FaceCropActivity.tempCallTag, edit.intent.getStringExtra("from"));
		// Edit hands the face bitmap to the editor screen through the static sharedBitmap.
		assertSame(b, FaceCropActivity.sharedBitmap);
		FaceCropActivity.sharedBitmap = picture(60, 60);
		// On a tempCallTag reply, whatever sharedBitmap holds becomes both the face bitmap and the
		// display bitmap.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("path", "x")
				.putExtra("num", 0).putExtra("from", FaceCropActivity.tempCallTag));
		assertSame(FaceCropActivity.sharedBitmap, face.getBitmap());
		assertSame(FaceCropActivity.sharedBitmap, face.displayBitmap);
	}

	@Test
	public void changeImageFromGalleryCameraAndSocialMovesTheFacesOntoTheNewPicture() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		FaceCropActivity a = cropped();
		File file = save(picture(400, 300), new File(a.getCacheDir(), "new.png"));
		String[] sources = { "gallery", "camera", "social" };
		int[] ids = { R.id.gallery, R.id.camera, R.id.social };
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.image_change).performClick();
			ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			Intent data = new Intent().setData(Uri.fromFile(file));
			if (i == 1) {
				// The camera returns no data. The photo is written to the EXTRA_OUTPUT file
				// instead, so the screen must read back the file it asked for.
				save(picture(400, 300), new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
				data = null;
			}
			// Each source gets its own detection result, shifted by i so each round's markers
			// differ from the last.
			Faces.found = new float[][] { { 50 + i, 100, 30 }, { 250, 120 + i, 30 } };
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
			FaceCropView v = a.faceCropView;
			// The 400x300 picture is drawn 320 wide, so its height is 300 * 320 / 400 = 240.
			assertEquals(sources[i], 240, v.editor.bitmap.getHeight());
			assertEquals(sources[i], 2, v.stickers.size());
			assertEquals(sources[i], 50 + i, v.stickers.get(0).getCenterX(), 0);
			assertEquals(sources[i], 120 + i, v.stickers.get(1).getCenterY(), 0);
			// The marker width is 2 * 30 = 60 picture pixels, divided by the width of the face
			// bitmap it keeps.
			assertEquals(sources[i], 60f / v.stickers.get(1).getBitmap().getWidth(), v.stickers.get(1).scaleX, 1e-6);
		}
	}

	@Test
	public void doneOpensTheEditorWithTheSwappedPictureAndItsReplyMayCloseTheScreen() {
		FaceCropActivity a = cropped();
		a.findViewById(R.id.done).performClick();
		IntentForResult editor = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
		// In the swapped picture, face B's blue sits at A's centre, and A's red left half now lies
		// at x 230 in B's place, since B spans 200 to 280.
		assertEquals(Color.BLUE, MainActivity.selectedBitmap.getPixel(80, 160));
		assertEquals(Color.RED, MainActivity.selectedBitmap.getPixel(230, 160));
		// FINISH_CROP_SCREEN set to false keeps the screen; a reply without it finishes the
		// screen.
		shadowOf(a).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra(FaceCropActivity.FINISH_CROP_SCREEN, false));
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
		assertTrue(a.isFinishing());
		a.findViewById(R.id.help).performClick();
		assertEquals(HelpScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cropToContentKeepsTheBoundsOfWhatIsNotTransparent() {
		Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		// A fully transparent bitmap gives null.
		assertNull(FaceCropView.cropToContent(b));
		b.setPixel(10, 20, Color.BLACK);
		b.setPixel(50, 40, Color.BLACK);
		Bitmap c = FaceCropView.cropToContent(b);
		// The bounds are inclusive: 50 - 10 + 1 = 41 wide and 40 - 20 + 1 = 21 high, so the two
		// pixels land at 0,0 and 40,20.
		assertEquals(41, c.getWidth());
		assertEquals(21, c.getHeight());
		assertEquals(Color.BLACK, c.getPixel(0, 0));
		assertEquals(Color.BLACK, c.getPixel(40, 20));
	}

	@Test
	public void cropWithAMarkerOffThePictureAsksForAMarker() {
		FaceCropActivity a = open(pictureAB(), AB);
		// Moves marker A far above the picture before cropping.
		drag(a, 80, 160, 80, -400);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.findViewById(R.id.crop).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("Put marker on image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markersForNoneOneAndSeveralFaces() {
		// With no faces, two default markers sit at x 80 and 240 on the centre line, with scale 2
		// * 64 / 200.
		FaceCropView v = open(pictureAB()).faceCropView;
		assertEquals(2, v.stickers.size());
		assertEquals(80, v.stickers.get(0).getCenterX(), 0);
		assertEquals(240, v.stickers.get(1).getCenterX(), 0);
		assertEquals(160, v.stickers.get(1).getCenterY(), 0);
		assertEquals(2 * 64 / 200f, v.stickers.get(1).scaleX, 1e-6);
		// With one face, its marker comes first and selected, followed by a default marker at x
		// 160 with scale 2 * 48 / 200.
		v = open(pictureAB(), new float[] { 100, 90, 30 }).faceCropView;
		assertEquals(2, v.stickers.size());
		assertEquals(90, v.stickers.get(0).getCenterY(), 0);
		assertEquals(160, v.stickers.get(1).getCenterX(), 0);
		assertEquals(2 * 48 / 200f, v.stickers.get(1).scaleX, 1e-6);
		assertTrue(v.stickers.get(0).selected && !v.stickers.get(1).selected);
		// Three detected faces give three markers, each with a scale of eye distance over 100, so
		// 20 gives 0.2.
		v = open(pictureAB(), AB[0], AB[1], new float[] { 160, 40, 20 }).faceCropView;
		assertEquals(3, v.stickers.size());
		assertEquals(40, v.stickers.get(2).getCenterY(), 0);
		assertEquals(0.2f, v.stickers.get(2).scaleX, 1e-6);
	}

	@Test
	public void handlesOfTheRotatedSelectedMarkerWinOverItsBodyAndOnlyWhenSelected() {
		FaceCropActivity a = open(pictureAB());
		FaceSticker m = a.faceCropView.stickers.get(0);
		// A 90-degree angle moves every handle a quarter turn about the marker centre.
		m.angle = 90;
		ImageEditor e = a.faceCropView.editor;
		float s = e.bitmapScale;
		// handles in order delete, rotate+scale, rotate, scale, scale x, scale y, fit x, fit y; turned 90 degrees
		int[][] at = { { 1, -1 }, { -1, 1 }, { 1, 1 }, { -1, -1 }, { 0, 1 }, { -1, 0 }, { 0, -1 }, { 1, 0 } };
		for (int i = 0; i < at.length; i++) {
			// Screen x is picture x 80 plus offset * 64, taken from the picture centre 160 and
			// times bitmapScale. The marker centre y equals the picture centre, so screen y is
			// only offset * 64. Each handle point must hit its own test and no other.
			MotionEvent ev = MotionEvent.obtain(0, 0, 0, a.screenWidth * 0.5f + (80 + at[i][0] * 64 - 160) * s,
					a.screenHeight * 0.5f + at[i][1] * 64 * s, 0);
			boolean[] hits = { m.isDeleteTouched(ev), m.isRotateScaleTouched(ev), m.isRotateTouched(ev), m.isScaleTouched(ev),
					m.isScaleXTouched(ev), m.isScaleYTouched(ev), m.isFitXTouched(ev), m.isFitYTouched(ev) };
			for (int j = 0; j < hits.length; j++)
				assertEquals(i + " " + j, i == j, hits[j]);
		}
		// a point on both the rotate+scale handle and the body
		touch(a, MotionEvent.ACTION_DOWN, 80 - 60, 160 + 60);
		// While the marker is selected, the handle wins over the body.
		assertEquals(FaceCropView.IS_ROTATE_N_SCALE, a.faceCropView.touchMode);
		m.setSelected(false);
		// Once deselected, the marker has no handles, and the same point gives mode 9 instead.
		touch(a, MotionEvent.ACTION_DOWN, 80 - 60, 160 + 60);
		assertEquals(9, a.faceCropView.touchMode);
	}

	@Test
	public void shiftBitmapsGivesEachMarkerTheNextFaceAtItsOwnWidth() {
		FaceCropActivity a = open(pictureAB(), AB[0], AB[1], new float[] { 160, 40, 20 });
		FaceCropView v = a.faceCropView;
		// The widths 10, 20 and 40 make each sticker's ratio differ.
		Bitmap[] faces = { picture(10, 5), picture(20, 5), picture(40, 5) };
		for (int i = 0; i < 3; i++)
			v.stickers.get(i).bitmap = faces[i];
		v.shiftBitmaps();
		for (int i = 0; i < 3; i++) {
			assertSame(faces[(i + 1) % 3], v.stickers.get(i).getBitmap());
			assertSame(faces[(i + 1) % 3], v.stickers.get(i).displayBitmap);
			// scaleY is old width / new width / bitmapScale. Sticker 0 goes from 10 to 20 wide,
			// giving 0.5 / bitmapScale; the last sticker wraps round, going from 40 to 10 wide,
			// giving 4 / bitmapScale.
			assertEquals(faces[i].getWidth() / (float) faces[(i + 1) % 3].getWidth() / v.editor.bitmapScale, v.stickers.get(i).scaleY, 1e-6);
		}
		// Afterwards the first marker is selected and edit is enabled.
		assertTrue(v.stickers.get(0).selected && a.editButton.isEnabled());
	}
}
