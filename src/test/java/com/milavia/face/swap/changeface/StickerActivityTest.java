/*
 * Robolectric tests of the two ways FaceCropActivity sends a face to StickerActivity and takes the
 * edited face back. setUp gives crop a green selected picture, stores a red-and-blue face and
 * presses face_store. editAndSave then runs the sticker screen from the intent crop started and
 * delivers its reply to crop by hand.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** StickerActivity as the crop screen opens it: a perm edit of a stored face, a temp edit of the selected one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {
	/**
	 * The crop screen under test; its shadow records the activities it starts and accepts results
	 * back.
	 */
	FaceCropActivity crop;
	ShadowActivity shadow;

	@Before
	public void setUp() {
		// Drops any BitmapCache instance left by an earlier test.
		BitmapCache.instance = null;
		MainActivity.selectedBitmap = FaceSwapActivityTest.picture(160, 160, Color.GREEN, Color.GREEN);
		crop = Robolectric.buildActivity(FaceCropActivity.class).setup().get();
		shadow = shadowOf(crop);
		new ImageStorage(crop).saveBitmap(FaceSwapActivityTest.picture(40, 50, Color.RED, Color.BLUE), "face.png");
		crop.findViewById(R.id.face_store).performClick();
	}

	// runs the sticker screen crop started, presses a tool and Apply, and hands its reply back
	IntentForResult editAndSave(int tool) {
		IntentForResult edit = shadow.getNextStartedActivityForResult();
		// Request code 6 is what crop uses when it starts the editor.
		assertEquals(6, edit.requestCode);
		StickerActivity sticker = Robolectric.buildActivity(StickerActivity.class, edit.intent).setup().get();
		sticker.findViewById(tool).performClick();
		sticker.findViewById(R.id.apply_final).performClick();
		assertEquals(edit.intent.getStringExtra("from"), shadowOf(sticker).getResultIntent().getStringExtra("from"));
		// Delivers the sticker's result code and intent to crop, as if StickerActivity had
		// returned.
		shadow.receiveResult(edit.intent, shadowOf(sticker).getResultCode(), shadowOf(sticker).getResultIntent());
		return edit;
	}

	@Test
	public void permEditOfStoredFaceReplacesItsListEntryWithTheSavedResult() {
		String stored = crop.croppedAdapter.getImagePaths().get(0);
		crop.croppedImagesList.performItemClick(null, 0, 0);
		// Picks the second entry of the dialog that the list click opens; this test expects it to
		// start the perm edit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		editAndSave(R.id.splash);
		String edited = crop.croppedAdapter.getImagePaths().get(0);
		assertNotEquals(stored, edited);
		// Splash leaves this pixel grey, with equal red and blue.
		int grey = BitmapFactory.decodeFile(edited).getPixel(35, 25);
		assertEquals(Color.red(grey), Color.blue(grey));
		// The stored file itself is unchanged, so the edit went to a new path.
		assertEquals(Color.RED, BitmapFactory.decodeFile(stored).getPixel(5, 25));
	}

	@Test
	public void tempEditOfSelectedFaceComesBackThroughSharedBitmap() {
		Bitmap before = crop.faceCropView.selectedSticker.bitmap;
		// Counts files in the private imageDir so the test can show that a temp edit stores none.
		int stored = crop.getDir("imageDir", 0).list().length;
		crop.findViewById(R.id.edit).performClick();
		editAndSave(R.id.light);
		assertEquals(stored, crop.getDir("imageDir", 0).list().length);
		// The selected sticker now holds the very object in sharedBitmap, and its pixels differ
		// from the old bitmap.
		assertSame(FaceCropActivity.sharedBitmap, crop.faceCropView.selectedSticker.bitmap);
		assertFalse(before.sameAs(FaceCropActivity.sharedBitmap));
	}
}
