package com.milavia.face.swap.changeface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.File;

/**
 * Face editor screen, started with request code 6 by FaceCropActivity (a temp edit of the face on
 * its canvas, or a perm edit of a stored face) and by FaceSwapActivity (a face of its list). It
 * edits the face with the sticker editor tools and, on save, replies with the "num" and the "from" it
 * was given. A temp edit hands the face back in FaceCropActivity.sharedBitmap; any other stores it
 * as a new file in the face store and replies with its "path".
 */
public class StickerActivity extends AdScreen {

	String path, from;
	int num;
	StickerEditorView stickerEditor;
	RelativeLayout eraserBarLayout, cursorOffsetLayout, applyCancelLayout;
	LinearLayout orientationLayout, optionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_layout);
		loadIconAd();

		path = getIntent().getStringExtra("path");
		num = getIntent().getIntExtra("num", 0);
		from = getIntent().getStringExtra("from");
		// a temp edit works on the face on the crop canvas, any other on the stored file
		Bitmap face = FaceCropActivity.tempCallTag.equals(from) ? FaceCropActivity.sharedBitmap
				: BitmapFactory.decodeFile(path);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		RelativeLayout view = (RelativeLayout) findViewById(R.id.stic_editor_view);
		stickerEditor = new StickerEditorView(this, face, num, displaymetrics.widthPixels,
				displaymetrics.heightPixels / 2, StickerEditorView.OWNER_STICKER_SCREEN);
		view.addView(stickerEditor);

		int[] buttons = {R.id.eraser, R.id.light, R.id.splash, R.id.orientation, R.id.rotate_anticlock,
				R.id.rotate_clock, R.id.flip_x, R.id.flip_y, R.id.save_sticker, R.id.undo, R.id.redo,
				R.id.apply, R.id.apply_final, R.id.cancel};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(editorClickListener);
		}
		optionLayout = (LinearLayout) findViewById(R.id.option_linear);
		applyCancelLayout = (RelativeLayout) findViewById(R.id.apply_cancel);
		orientationLayout = (LinearLayout) findViewById(R.id.linearScrollLayout_orientation);
		eraserBarLayout = (RelativeLayout) findViewById(R.id.eraser_bar_relative);
		cursorOffsetLayout = (RelativeLayout) findViewById(R.id.cursor_offset_relative);

		// the bars start at the editor's own eraser width (15) and cursor offset (100)
		SeekBar eraserBar = (SeekBar) findViewById(R.id.ereaser_bar);
		eraserBar.setProgress(15);
		eraserBar.setOnSeekBarChangeListener(seekListener);
		SeekBar cursorOffsetBar = (SeekBar) findViewById(R.id.cursor_offset);
		cursorOffsetBar.setMax(300);
		cursorOffsetBar.setProgress(100);
		cursorOffsetBar.setOnSeekBarChangeListener(seekListener);
		SeekBar colorSimilarityBar = (SeekBar) findViewById(R.id.color_similarity);
		colorSimilarityBar.setMax(2000);
		colorSimilarityBar.setOnSeekBarChangeListener(seekListener);
	}

	OnClickListener editorClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.eraser:
				showEraserBars(true);
				break;
			case R.id.light:
				stickerEditor.applyLight();
				showEraserBars(false);
				break;
			case R.id.splash:
				stickerEditor.applySplash();
				showEraserBars(false);
				break;
			case R.id.undo:
				stickerEditor.undo();
				showEraserBars(false);
				break;
			case R.id.redo:
				stickerEditor.redo();
				showEraserBars(false);
				break;
			case R.id.orientation:
				showEraserBars(false);
				stickerEditor.startOrientationEdit();
				optionLayout.setVisibility(View.GONE);
				orientationLayout.setVisibility(View.VISIBLE);
				orientationLayout.startAnimation(AnimationUtils.loadAnimation(StickerActivity.this, R.anim.push_left_in));
				applyCancelLayout.setVisibility(View.VISIBLE);
				applyCancelLayout.startAnimation(AnimationUtils.loadAnimation(StickerActivity.this, R.anim.push_left_in));
				break;
			case R.id.rotate_clock:
				stickerEditor.rotateClockwise();
				break;
			case R.id.rotate_anticlock:
				stickerEditor.rotateAntiClockwise();
				break;
			// a face turned by 90 or 270 degrees swaps the flip axes
			case R.id.flip_x:
				if (stickerEditor.rotation == 0 || stickerEditor.rotation == 180)
					stickerEditor.flipX();
				else
					stickerEditor.flipY();
				break;
			case R.id.flip_y:
				if (stickerEditor.rotation == 0 || stickerEditor.rotation == 180)
					stickerEditor.flipY();
				else
					stickerEditor.flipX();
				break;
			case R.id.apply:
			case R.id.cancel:
				boolean apply = v.getId() == R.id.apply;
				stickerEditor.applyOrientation(apply);
				if (!apply)
					stickerEditor.revertOrientation();
				stickerEditor.isEditing = false;
				orientationLayout.setVisibility(View.GONE);
				applyCancelLayout.setVisibility(View.GONE);
				optionLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.apply_final:
				stickerEditor.saveSticker();
				break;
			case R.id.save_sticker:
				showEraserBars(false);
				new AlertDialog.Builder(StickerActivity.this)
				.setTitle("Save")
				.setMessage("Do You want to save changes ??")
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stickerEditor.saveSticker();
					}
				})
				.setNegativeButton("cancel", null)
				.show();
				break;
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar.getId() == R.id.ereaser_bar)
				stickerEditor.setSeekWidth(progress);
			else if (seekBar.getId() == R.id.cursor_offset)
				stickerEditor.setOffsetY(progress);
			else
				stickerEditor.setColorSimilarity(progress);
		}
	};

	private void showEraserBars(boolean show) {
		eraserBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		cursorOffsetLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// called by the editor's saveSticker: a temp edit goes back in sharedBitmap, any other is
	// stored as a new file and replied with its path
	final void returnSticker(Bitmap edited) {
		Intent result = new Intent();
		if (FaceCropActivity.tempCallTag.equals(from)) {
			FaceCropActivity.sharedBitmap = edited;
		} else {
			String name = System.currentTimeMillis() + ".png";
			result.putExtra("path", new ImageStorage(this).saveBitmap(edited, name) + File.separator + name);
		}
		result.putExtra("num", num);
		result.putExtra("from", from);
		setResult(RESULT_OK, result);
		finish();
	}
}
