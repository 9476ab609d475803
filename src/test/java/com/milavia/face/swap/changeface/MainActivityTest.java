package com.milavia.face.swap.changeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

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
		MainActivity.selectedBitmap = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 40));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));

		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(pickFromGallery(activity), Activity.RESULT_OK, new Intent().setData(uri));

		Intent started = shadow.getNextStartedActivity();
		assertEquals(FaceCropActivity.class.getName(), started.getComponent().getClassName());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, MainActivity.selectedBitmap.getWidth());
		assertEquals(480 * width / 640, MainActivity.selectedBitmap.getHeight());
		assertEquals(Color.rgb(200, 40, 40), MainActivity.selectedBitmap.getPixel(width / 2, 10));
	}

	@Test
	public void cancelledPickOpensNothing() {
		MainActivity.selectedBitmap = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(pickFromGallery(activity), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		assertNull(MainActivity.selectedBitmap);
		assertFalse(activity.isFinishing());
	}
}
