/*
 * Robolectric tests of StickerEditorView, with touch events fed straight to onTouchEvent. They
 * cover erasing a soft stroke drawn above the finger, erasing by colour similarity on a tap,
 * walking the undo and redo history, and orientation edits that rotate, flip and can be reverted.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the face editor: a 100x100 face in a 100x100 view, so view and face pixels agree. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {

	/**
	 * Builds a 100x100 face: the left colour for x below 50, the right colour from x 50 on.
	 */
	static Bitmap face(int left, int right) {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		for (int x = 50; x < 100; x++)
			for (int y = 0; y < 100; y++)
				b.setPixel(x, y, right);
		return b;
	}

	static StickerEditorView editor(Bitmap face) {
		return new StickerEditorView(RuntimeEnvironment.getApplication(), face, 0, 100, 100, StickerEditorView.OWNER_SWAP_SCREEN);
	}

	static void touch(StickerEditorView editor, int action, float x, float y) {
		// Down time, event time and meta state are all 0.
		editor.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(StickerEditorView editor, float x, float y) {
		touch(editor, MotionEvent.ACTION_DOWN, x, y);
		touch(editor, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void dragErasesSoftStrokeAtTheCursorOffsetAboveTheFinger() {
		StickerEditorView editor = editor(face(Color.RED, Color.RED));
		editor.setSeekWidth(10);
		editor.setOffsetY(30);
		touch(editor, MotionEvent.ACTION_DOWN, 20, 80);
		touch(editor, MotionEvent.ACTION_MOVE, 80, 80);
		touch(editor, MotionEvent.ACTION_UP, 80, 80);
		// With offsetY 30 the erase follows y 80 - 30 = 50, so the stroke runs along row 50.
		assertTrue(Color.alpha(editor.bitmap.getPixel(50, 50)) < 100);
		int edge = Color.alpha(editor.bitmap.getPixel(50, 57));
		// Seven pixels off the stroke line the alpha is only partly cut, which shows a soft edge.
		assertTrue("soft edge " + edge, edge > 100 && edge < 255);
		// The finger's own row stays opaque.
		assertEquals(255, Color.alpha(editor.bitmap.getPixel(50, 80)));
	}

	@Test
	public void similarityZeroErasesNothingAndHigherErasesMoreOfTheTouchedArea() {
		// halves 14 apart in colour: similarity 20 allows 4.4, 100 allows 22
		StickerEditorView editor = editor(face(Color.rgb(200, 0, 0), Color.rgb(210, 10, 0)));
		// An offset of 0 makes the tap act at the finger itself.
		editor.setOffsetY(0);
		tap(editor, 25, 50);
		// Before any similarity is set, the tap leaves the touched pixel opaque.
		assertEquals(255, Color.alpha(editor.bitmap.getPixel(25, 50)));
		editor.setColorSimilarity(20);
		tap(editor, 25, 50);
		// (0,0) is in the left half, far from the tap, yet erased; the right half is sqrt(10² +
		// 10²) ≈ 14.1 away in colour and stays.
		assertEquals(0, Color.alpha(editor.bitmap.getPixel(0, 0)));
		assertEquals(255, Color.alpha(editor.bitmap.getPixel(75, 50)));
		editor.undo();
		editor.setColorSimilarity(100);
		tap(editor, 25, 50);
		assertEquals(0, Color.alpha(editor.bitmap.getPixel(0, 0)));
		// At 100 the 14.1 gap is within range, so both halves are erased.
		assertEquals(0, Color.alpha(editor.bitmap.getPixel(99, 99)));
	}

	@Test
	public void undoAfterRedoGoesBackAgain() {
		StickerEditorView editor = editor(face(Color.rgb(100, 0, 0), Color.BLUE));
		editor.applyLight();
		int light = editor.bitmap.getPixel(0, 0);
		editor.applySplash();
		editor.undo();
		assertEquals(light, editor.bitmap.getPixel(0, 0));
		editor.redo();
		// Redo brings back the splash.
		assertTrue(editor.bitmap.getPixel(0, 0) != light);
		editor.undo();
		// Redo did not clear the history, so undo reaches the light state again.
		assertEquals(light, editor.bitmap.getPixel(0, 0));
		editor.undo();
		// This undo goes past the first edit; the face simply stays at its starting colour.
		editor.undo();
		assertEquals(Color.rgb(100, 0, 0), editor.bitmap.getPixel(0, 0));
	}

	@Test
	public void orientationCancelRestoresTheFace() {
		// Takes the top 40 rows of a red/blue face, so a quarter turn makes the width 40.
		Bitmap face = Bitmap.createBitmap(face(Color.RED, Color.BLUE), 0, 0, 100, 40);
		StickerEditorView editor = editor(face);
		editor.startOrientationEdit();
		editor.rotateClockwise();
		editor.flipX();
		assertEquals(40, editor.bitmap.getWidth());
		editor.applyOrientation(false);
		// Cancels the rotate and flip: the bitmap equals the 100x40 face again, and the undo that
		// follows leaves it so.
		editor.revertOrientation();
		assertTrue(editor.bitmap.sameAs(face));
		editor.undo();
		assertTrue(editor.bitmap.sameAs(face));
	}

	@Test
	public void rotationWrapsAt360() {
		StickerEditorView editor = editor(face(Color.RED, Color.BLUE));
		editor.startOrientationEdit();
		editor.rotateAntiClockwise();
		// 0 - 90 wraps to 270.
		assertEquals(270, editor.rotation);
		editor.rotateClockwise();
		assertEquals(0, editor.rotation);
		for (int i = 0; i < 3; i++)
			editor.rotateClockwise();
		assertEquals(270, editor.rotation);
		editor.rotateClockwise();
		assertEquals(0, editor.rotation);
		// The net rotation is whole turns, so the top-left pixel is red again.
		assertEquals(Color.RED, editor.bitmap.getPixel(0, 0));
	}
}
