package com.milavia.face.swap.changeface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Face editor. Shows one face fitted in the view and edits it: a drag erases a soft stroke at the
 * cursor, which sits offsetY pixels above the finger; with a colour similarity above 0 a touch also
 * erases the connected area of similar colour. Light, splash (grey) and orientation (90 degree
 * turns and flips) work on the whole face. Every finished edit is a step of undo and redo.
 * saveSticker hands the face to the screen that owns the editor.
 */
public class StickerEditorView extends View {
	// owners: who gets the face on save
	static final int OWNER_STICKER_SCREEN = 2;
	static final int OWNER_SWAP_SCREEN = 3;
	// the largest distance between two colours, sqrt(3) * 255; similarity 2000 allows all of it
	static final float MAX_COLOR_DISTANCE = 441.7f;

	int index, owner;
	int viewWidth, viewHeight;
	// the face as shown, always a mutable ARGB_8888 bitmap
	Bitmap bitmap;
	// finished states; historyIndex is the one shown
	List<Bitmap> history = new ArrayList<Bitmap>();
	int historyIndex;

	int seekWidth = 15;
	int offsetY = 100;
	int colorSimilarity;

	// orientation edit: the face before it, and the turn and flips shown on top of it
	Bitmap orientationBase;
	int rotation;
	boolean flippedX, flippedY;
	boolean isEditing = false;

	// the eraser stroke of the touch going on, drawn over the face as it was at touch down
	Path strokePath;
	Bitmap strokeBase;
	boolean touching, changed;
	float cursorX, cursorY;
	Paint cursorPaint = new Paint();
	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	float fitScale = 1, fitLeft, fitTop;

	public StickerEditorView(Context context, Bitmap face, int index, int w, int h, int owner) {
		super(context);
		this.index = index;
		this.owner = owner;
		viewWidth = w;
		viewHeight = h;
		bitmap = face.copy(Bitmap.Config.ARGB_8888, true);
		history.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		cursorPaint.setAntiAlias(true);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(2);
		cursorPaint.setColor(Color.RED);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the container may not have been laid out when the editor was made
		if (w > 0 && h > 0) {
			viewWidth = w;
			viewHeight = h;
		}
	}

	// scale and offset that fit the face, centred, in the view
	private void updateFit() {
		fitScale = Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight());
		fitLeft = (viewWidth - bitmap.getWidth() * fitScale) / 2;
		fitTop = (viewHeight - bitmap.getHeight() * fitScale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateFit();
		canvas.save();
		canvas.translate(fitLeft, fitTop);
		canvas.scale(fitScale, fitScale);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.restore();
		if (touching) {
			canvas.drawCircle(cursorX, cursorY, seekWidth / 2f, cursorPaint);
			canvas.drawPoint(cursorX, cursorY, cursorPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// while the orientation is edited the face shown is only a preview
		if (isEditing)
			return true;
		updateFit();
		cursorX = event.getX();
		cursorY = event.getY() - offsetY;
		float x = (cursorX - fitLeft) / fitScale;
		float y = (cursorY - fitTop) / fitScale;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			changed = colorSimilarity > 0 && eraseSimilar((int) x, (int) y);
			strokeBase = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			strokePath = new Path();
			strokePath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			strokePath.lineTo(x, y);
			drawStroke();
			changed = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (changed)
				addHistory();
			break;
		}
		invalidate();
		return true;
	}

	// the face at touch down with the whole stroke so far cut out of it
	private void drawStroke() {
		BrushStroke stroke = new BrushStroke(strokePath, Math.max(1, Math.round(seekWidth / fitScale)));
		stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(strokeBase, 0, 0, null);
		stroke.draw(canvas);
	}

	/**
	 * Erases the pixels joined to (x, y) whose colour lies within the similarity of its colour.
	 * Similarity 2000 allows the whole colour range. Returns whether anything was erased.
	 */
	final boolean eraseSimilar(int x, int y) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h)
			return false;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int seed = pixels[y * w + x];
		if (Color.alpha(seed) == 0)
			return false;
		float limit = colorSimilarity * MAX_COLOR_DISTANCE / 2000f;
		// a pixel is erased when it is pushed, so none is pushed twice
		int[] stack = new int[w * h];
		int count = 0;
		stack[count++] = y * w + x;
		pixels[y * w + x] = Color.TRANSPARENT;
		while (count > 0) {
			int p = stack[--count];
			int px = p % w, py = p / w;
			int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
			for (int q : next) {
				if (q >= 0 && isSimilar(pixels[q], seed, limit)) {
					pixels[q] = Color.TRANSPARENT;
					stack[count++] = q;
				}
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return true;
	}

	private static boolean isSimilar(int color, int seed, float limit) {
		if (Color.alpha(color) == 0)
			return false;
		int r = Color.red(color) - Color.red(seed);
		int g = Color.green(color) - Color.green(seed);
		int b = Color.blue(color) - Color.blue(seed);
		return r * r + g * g + b * b <= limit * limit;
	}

	// keeps the face shown as a new step; steps undone before are dropped
	private void addHistory() {
		history.subList(historyIndex + 1, history.size()).clear();
		history.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		historyIndex = history.size() - 1;
	}

	private void showHistory(int step) {
		historyIndex = step;
		bitmap = history.get(step).copy(Bitmap.Config.ARGB_8888, true);
		invalidate();
	}

	public final void undo() {
		if (historyIndex > 0)
			showHistory(historyIndex - 1);
	}

	public final void redo() {
		if (historyIndex < history.size() - 1)
			showHistory(historyIndex + 1);
	}

	public final void setSeekWidth(int width) {
		seekWidth = width;
	}

	public final void setOffsetY(int offset) {
		offsetY = offset;
	}

	// 0 turns the similar colour eraser off
	public final void setColorSimilarity(int similarity) {
		colorSimilarity = similarity;
	}

	// lightens every colour, keeping the face's shape
	public final void applyLight() {
		applyFilter(new LightingColorFilter(0xFFFFFF, 0x282828));
	}

	// turns the face grey, keeping its shape (GrayscaleUtils makes the RGB_565, even width input
	// of the face detector, which has no alpha)
	public final void applySplash() {
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		applyFilter(new ColorMatrixColorFilter(grey));
	}

	// the face drawn through the filter becomes a new step
	private void applyFilter(ColorFilter filter) {
		Bitmap filtered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		new Canvas(filtered).drawBitmap(bitmap, 0, 0, paint);
		bitmap = filtered;
		addHistory();
		invalidate();
	}

	public final void startOrientationEdit() {
		isEditing = true;
		orientationBase = bitmap;
		rotation = 0;
		flippedX = false;
		flippedY = false;
	}

	public final void rotateClockwise() {
		rotation = (rotation + 90) % 360;
		orientFace();
	}

	public final void rotateAntiClockwise() {
		rotation = (rotation + 270) % 360;
		orientFace();
	}

	// mirrors top to bottom, before the turn
	public final void flipX() {
		flippedX = !flippedX;
		orientFace();
	}

	// mirrors left to right, before the turn
	public final void flipY() {
		flippedY = !flippedY;
		orientFace();
	}

	private void orientFace() {
		Matrix matrix = new Matrix();
		matrix.preScale(flippedY ? -1 : 1, flippedX ? -1 : 1);
		matrix.postRotate(rotation);
		bitmap = Bitmap.createBitmap(orientationBase, 0, 0, orientationBase.getWidth(), orientationBase.getHeight(), matrix, false)
				.copy(Bitmap.Config.ARGB_8888, true);
		invalidate();
	}

	// true keeps the orientation shown as a step; after false, revertOrientation brings the face back
	public final void applyOrientation(boolean apply) {
		if (apply && (rotation != 0 || flippedX || flippedY))
			addHistory();
		rotation = 0;
		flippedX = false;
		flippedY = false;
	}

	public final void revertOrientation() {
		bitmap = orientationBase;
		invalidate();
	}

	// hands the edited face to the owner: a face of the swap screen, or the sticker screen's save
	public final void saveSticker() {
		Bitmap edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (owner == OWNER_SWAP_SCREEN) {
			FaceSwapView swapView = ((FaceSwapActivity) getContext()).swapView;
			swapView.faces.get(index).bitmap = edited;
			swapView.faces.get(index).setDisplayBitmap(edited);
			swapView.invalidate();
		} else {
			((StickerActivity) getContext()).returnSticker(edited);
		}
	}
}
