/*
 * Checks how the start screen brings a photo in: a gallery pick and a camera capture each open
 * FaceCropActivity with MainActivity.selectedBitmap scaled to the screen width at the photo's own
 * aspect ratio, and a cancelled pick changes nothing. The gallery photo is served as a PNG from a
 * content URI with an orientation cursor. The camera test writes a JPEG to the path in the capture
 * intent and tags it with an EXIF orientation, then returns the result to the activity's shadow.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Checks that the gallery button starts a pick with the gallery request code, and clears the
	 * queue so the next started activity is the one the result leads to.
	 */
	private static Intent pickFromGallery(MainActivity activity) {
		activity.findViewById(R.id.gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(FaceCropActivity.PICK_FROM_GALLERY, pick.requestCode);
		shadowOf(activity).clearNextStartedActivities();
		return pick.intent;
	}

	@Test
	public void galleryPhotoOpensCropScreenWithIt() {
		// Static, so cleared to make the asserts below see only this test's photo.
		MainActivity.selectedBitmap = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 40));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		// the gallery's answer to the orientation column: stored upright
		RoboCursor orientation = new RoboCursor();
		orientation.setResults(new Object[][] {{0}});
		// One row holding 0 tells the activity the photo is stored upright.
		shadowOf(activity.getContentResolver()).setCursor(uri, orientation);

		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(pickFromGallery(activity), Activity.RESULT_OK, new Intent().setData(uri));

		Intent started = shadow.getNextStartedActivity();
		assertEquals(FaceCropActivity.class.getName(), started.getComponent().getClassName());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, MainActivity.selectedBitmap.getWidth());
		// Multiplied before dividing so the integer result keeps the ratio: on a 320 px wide
		// screen, 480 * 320 / 640 = 240.
		assertEquals(480 * width / 640, MainActivity.selectedBitmap.getHeight());
		assertEquals(Color.rgb(200, 40, 40), MainActivity.selectedBitmap.getPixel(width / 2, 10));
	}

	@Test
	public void cameraPhotoStoredSidewaysReachesCropScreenUpright() throws Exception {
		// Registers FaceCropActivityTest.Media under the MediaStore authority before the activity
		// starts.
		Robolectric.setupContentProvider(FaceCropActivityTest.Media.class, MediaStore.AUTHORITY);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// stored 480x640, red left and blue right; EXIF 6 turns it a quarter clockwise: red on top
		String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		FileOutputStream out = new FileOutputStream(path);
		FaceSwapActivityTest.picture(480, 640, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		ExifInterface exif = new ExifInterface(path);
		// The orientation tag is stored in the file itself, so the activity has to read it from
		// disk.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(activity).clearNextStartedActivities();
		// The camera answers with no data; the photo is only in the output file.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

		assertEquals(FaceCropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Bitmap photo = MainActivity.selectedBitmap;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, photo.getWidth());
		// Turned a quarter, the stored 480x640 becomes 640x480, then is scaled to screen width.
		assertEquals(480 * width / 640, photo.getHeight());
		int top = photo.getPixel(10, 10), bottom = photo.getPixel(width - 10, photo.getHeight() - 10);
		// After the clockwise quarter turn the left red half is on top and the right blue half at
		// the bottom; loose bounds allow for JPEG loss.
		assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
		assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 50);
	}

	@Test
	public void cancelledPickOpensNothing() {
		MainActivity.selectedBitmap = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(pickFromGallery(activity), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		// A cancelled pick neither opens the crop screen nor sets a photo.
		assertNull(MainActivity.selectedBitmap);
		assertFalse(activity.isFinishing());
	}
}
