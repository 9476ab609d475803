/*
 * Lets the user place markers on a mutable copy of MainActivity.selectedBitmap, crop each marked
 * region as a sticker, save the crops as timestamped PNG files, and list them in a sliding drawer
 * where each can be pasted back, edited or deleted. The view model (ImageEditor plus FaceCropView)
 * is built in onCreate, toolbar clicks and seek bars drive it and the embedded stickerEditor, and
 * onActivityResult takes replacement backgrounds from the gallery, the camera or a social picker,
 * and edits from StickerActivity. The static fields sharedBitmap and croppedImages carry sticker
 * bitmaps between this screen and the other activities. MainActivity.selectedBitmap must be set
 * and not recycled before this screen starts, or it closes at once.
 */
package com.milavia.face.swap.changeface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends AdScreen, whose loadIconAd is called from onCreate; the static fields below are shared
 * with other activities, and the instance fields are wired once in onCreate.
 */
public class FaceCropActivity extends AdScreen {
	/**
	 * Holds the selected sticker's bitmap during a temporary edit: stashCurrentSticker sets it,
	 * and when request 6 returns with a non-permanent tag, whatever it then holds is put back on
	 * the selected sticker.
	 */
	public static Bitmap sharedBitmap;
	/**
	 * Sent as the "from" extra to StickerActivity; onActivityResult treats any "from" value other
	 * than permCallTag as a temporary sticker edit.
	 */
	public static String tempCallTag="call_for_temp";
	/**
	 * Marks an edit of a saved file; with this tag the "path" extra is sent and the result updates
	 * the list entry at the returned index.
	 */
	public static String permCallTag="call_for_perm";
	/**
	 * Extra key read from the editor screen's result; it defaults to true, so a result without it
	 * also closes this screen.
	 */
	public static final String FINISH_CROP_SCREEN="finish_crop_screen";
	
	/**
	 * Set by launchCamera before the camera starts and read in the PICK_FROM_CAMERA branch,
	 * because the output goes to this Uri through EXTRA_OUTPUT and not through the returned
	 * intent.
	 */
	Uri cameraImageUri;
	ImageButton flipImageButton,editButton;
	/**
	 * Recreated in every onCreate. addCroppedBitmap appends to it, showCroppedList mirrors its
	 * entries into the adapter, and case 6 indexes it with the same position it uses for the
	 * adapter's path list.
	 */
	static List<PathBitmap> croppedImages;
	SlidingDrawer sliderDrawer;
	ListView croppedImagesList;
	ImageGridAdapter croppedAdapter;
	Button faceStoreButton,addMarkerButton;
	/**
	 * Request codes matched in onActivityResult; the sticker editor uses the literal 6 in
	 * openStickerEditor.
	 */
	static final int PICK_FROM_CAMERA = 2;
	static final int PICK_FROM_GALLERY=1;
	static final int START_EDITOR_SCREEN=3;
	static final int PICK_FROM_SOCIAL=5;

	/**
	 * Storage helper object for cropped images
	 */
	ImageStorage imageStorage;
	FaceCropView faceCropView;

	/**
	 * Filled from the display metrics in onCreate; screenWidth caps decoded image sizes and both
	 * values size the view, the adapter and the drawer.
	 */
	int screenWidth,screenHeight;
	StickerEditorView stickerEditor;
	FrameLayout stickerEditorFrame;
	RelativeLayout eraserBarLayout,cursorOffsetLayout;
	ImageButton eraserButton;
	LinearLayout orientationLayout,optionLinear;
	RelativeLayout applyCancelLayout;
	SeekBar eraserBar,cursorOffsetBar,colorSimilarityBar;
	float offsetProgress;
	ImageView loadingView;
	/**
	 * Set in the START_EDITOR_SCREEN result to record whether the editor asked this screen to
	 * close.
	 */
	boolean finishCropScreen;
	
	/**
	 * Swapped by showCroppedList: the crop bar is hidden and the post-crop bar is shown once
	 * cropping has produced images.
	 */
	LinearLayout cropSwapBottom,postSwapBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or they all return null.
		setContentView(R.layout.facecrop_layout);

		// Ad loading
		loadIconAd();
		
		stickerEditorFrame=(FrameLayout)findViewById(R.id.stic_editor_frame);

		ImageButton help=(ImageButton)findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaceCropActivity.this,HelpScreen.class));
			}
		});
		
		loadingView=(ImageView) findViewById(R.id.loading);
		// get screen dimenssions
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Full display size in pixels; the canvas model is centred at half of each value.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		Log.i("can", "canvas ondraw  scrn ht "+ screenHeight);
		cropSwapBottom=(LinearLayout) findViewById(R.id.crop_n_swap_bottom);
		postSwapBottom=(LinearLayout) findViewById(R.id.post_swap_bottom);
		

		// Workspace relative layout to display canvas
		RelativeLayout canvasLayout=(RelativeLayout)findViewById(R.id.editor_view);

		// List of images cropped on this screen
		croppedImages=new ArrayList<PathBitmap>();
		// Without a usable source bitmap the screen ends here and none of the views below are
		// wired.
		if(MainActivity.selectedBitmap==null||MainActivity.selectedBitmap.isRecycled()){
			finish();
			return;
		}
		// Works on a mutable ARGB_8888 copy, so edits and the recycling in onDestroy touch a new
		// bitmap and not the one in MainActivity.
		Bitmap newsel=MainActivity.selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		ImageEditor model=new ImageEditor(newsel,screenWidth*0.5f,screenHeight*0.5f, this);
		faceCropView=new FaceCropView(this, model,screenWidth,screenHeight);
		// The model is given the view's stickers, touchMode and boundaryBitmap values, so cropping
		// code in the model and drawing code in the view work on the same stickers.
		model.stickers=faceCropView.stickers;
		model.touchMode=faceCropView.touchMode;
		model.boundaryBitmap=faceCropView.boundaryBitmap;
		canvasLayout.addView(faceCropView);
		
		//prepare list view for cropped images
		
		croppedImagesList=(ListView)findViewById(R.id.cropped_images);
		croppedAdapter=new ImageGridAdapter(this,screenWidth, screenHeight, croppedImagesList);
		// A transparent cache colour hint keeps the list from painting a solid background behind
		// its rows while scrolling.
		croppedImagesList.setCacheColorHint(Color.TRANSPARENT);
		croppedImagesList.setAdapter(croppedAdapter);
		croppedImagesList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int num, long id) {
				Log.i("tag", "num is "+num);
				new AlertDialog.Builder(FaceCropActivity.this)
				.setTitle("Options")
				.setItems(pasteOptions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of pasteOptions: 0 is Paste, 1 is Edit, 2 is
						// Delete.
						switch (which) {
						case 0:
							// Pasting needs a background editor on the canvas; without one only a
							// toast is shown.
							if(faceCropView.editor!=null)
								loadCroppedIntoCanvas(num);
							else
								Toast.makeText(FaceCropActivity.this, "first Select background image", Toast.LENGTH_LONG).show();
							dialog.dismiss();
							break;
						case 1:
							openStickerEditor(num,permCallTag);
							dialog.dismiss();
							break;
						case 2:
							deleteCroppedImage(num);
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).show();
			}
		});
		faceStoreButton=(Button) findViewById(R.id.face_store);
		faceStoreButton.setOnClickListener(toolbarClickListener);
		addMarkerButton=(Button)findViewById(R.id.add_marker);
		addMarkerButton.setOnClickListener(toolbarClickListener);
		ImageButton crop = (ImageButton) findViewById(R.id.crop);
		crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception in the two loops is reported to the user as a missing marker.
				try {
					// Each sticker's field is forced to true before setSelected(false), so the
					// setter always starts from a selected state and clears selection marks before
					// rendering.
					for(int count=0;count<faceCropView.stickers.size();count++){
						faceCropView.stickers.get(count).selected=true;
						faceCropView.stickers.get(count).setSelected(false);

					}
					faceCropView.invalidate();
					// selectedSticker is set before each async crop so the call works on that
					// sticker; after the loop it points at the last sticker.
					for(int stNum=0;stNum<faceCropView.stickers.size();stNum++){
						faceCropView.selectedSticker=faceCropView.stickers.get(stNum);
						faceCropView.renderAndCropAsync(loadingView,stNum);
						Log.d("crop", "boundry for "+stNum+" ie "+null);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FaceCropActivity.this, "Put marker on image",Toast.LENGTH_LONG).show();
				}

			}
		});
		sliderDrawer=(SlidingDrawer)findViewById(R.id.slider);
		// The drawer is a fifth of the screen height wide; on a 1920-pixel-high screen that is 384
		// pixels.
		sliderDrawer.getLayoutParams().width=screenHeight/5;
		// Kept hidden until showCroppedList has something to show.
		sliderDrawer.setVisibility(View.INVISIBLE);// invisible at first 

		eraserButton=(ImageButton)findViewById(R.id.eraser);
		eraserButton.setOnClickListener(toolbarClickListener);
		ImageButton light=(ImageButton)findViewById(R.id.light);
		light.setOnClickListener(toolbarClickListener);
		ImageButton splash=(ImageButton)findViewById(R.id.splash);
		splash.setOnClickListener(toolbarClickListener);
		ImageButton orientation=(ImageButton)findViewById(R.id.orientation);
		orientation.setOnClickListener(toolbarClickListener);
		ImageButton rotate_anticlock=(ImageButton)findViewById(R.id.rotate_anticlock);
		rotate_anticlock.setOnClickListener(toolbarClickListener);
		ImageButton rotate_clock=(ImageButton)findViewById(R.id.rotate_clock);
		rotate_clock.setOnClickListener(toolbarClickListener);
		ImageButton flip_x=(ImageButton)findViewById(R.id.flip_x);
		flip_x.setOnClickListener(toolbarClickListener);
		ImageButton flip_y=(ImageButton)findViewById(R.id.flip_y);
		flip_y.setOnClickListener(toolbarClickListener);
		ImageButton save_sticker=(ImageButton)findViewById(R.id.save_sticker);
		save_sticker.setOnClickListener(toolbarClickListener);
		ImageButton undo=(ImageButton)findViewById(R.id.undo);
		undo.setOnClickListener(toolbarClickListener);
		ImageButton redo=(ImageButton)findViewById(R.id.redo);
		redo.setOnClickListener(toolbarClickListener);
		Button apply=(Button)findViewById(R.id.apply);
		apply.setOnClickListener(toolbarClickListener);
		Button apply_final=(Button)findViewById(R.id.apply_final);
		apply_final.setOnClickListener(toolbarClickListener);
		Button cancel=(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(toolbarClickListener);

		ImageButton done = (ImageButton) findViewById(R.id.done);
		done.setOnClickListener(toolbarClickListener);

		flipImageButton=(ImageButton)findViewById(R.id.flip_image);
		flipImageButton.setOnClickListener(toolbarClickListener);
		ImageButton changeImage=(ImageButton)findViewById(R.id.image_change);
		changeImage.setOnClickListener(toolbarClickListener);

		editButton=(ImageButton)findViewById(R.id.edit);
		editButton.setOnClickListener(toolbarClickListener);
		// Edit and flip start disabled with their greyed icons; setEditButtonsEnabled(true) turns
		// them on once a sticker or pasted image exists.
		editButton.setEnabled(false);
		editButton.setImageResource(R.drawable.dedit);
		flipImageButton.setEnabled(false);
		flipImageButton.setImageResource(R.drawable.flipd);

		optionLinear=(LinearLayout)findViewById(R.id.option_linear);
		applyCancelLayout=(RelativeLayout)findViewById(R.id.apply_cancel);

		// Intialize controls for eraser

		eraserBar=(SeekBar)findViewById(R.id.ereaser_bar);
		eraserBar.setOnSeekBarChangeListener(eraserSeekListener);
		
		cursorOffsetBar=(SeekBar)findViewById(R.id.cursor_offset);
		cursorOffsetBar.setOnSeekBarChangeListener(cursorOffsetListener);
		// Progress 0 to 300 is passed unchanged to setOffsetY.
		cursorOffsetBar.setMax(300);
		
		eraserBar.setThumbOffset(-1);
		cursorOffsetBar.setThumbOffset(-1);
		
		colorSimilarityBar=(SeekBar)findViewById(R.id.color_similarity);
		colorSimilarityBar.setOnSeekBarChangeListener(colorSimilarityListener);
		// Progress from 0 to 2000 is passed unchanged to setColorSimilarity.
		colorSimilarityBar.setMax(2000);
		


		eraserBarLayout=(RelativeLayout)findViewById(R.id.eraser_bar_relative);
		cursorOffsetLayout=(RelativeLayout)findViewById(R.id.cursor_offset_relative);

		orientationLayout=(LinearLayout)findViewById(R.id.linearScrollLayout_orientation);

		// Created last, but before any button can be tapped; refreshCroppedList, showCroppedList
		// and saveBitmapToStorage all use it.
		imageStorage=new ImageStorage(this);

	}

	/**
	 * The file of that name is deleted from the storage folder. The list entry is removed only
	 * when the delete succeeds, which keeps the list and the files in step.
	 */
	final void deleteCroppedImage(int num) {
		String name=croppedAdapter.getImagePaths().get(num);
		File file=new File(name);
		// Only the file name is kept and resolved against ImageStorage.folderPath, so the delete
		// always targets the storage folder whatever directory the adapter path names.
		String fileName=file.getName();
		if(new File(ImageStorage.folderPath, fileName).delete()){
			croppedAdapter.getImagePaths().remove(num);
			croppedAdapter.notifyDataSetChanged();
			Toast.makeText(FaceCropActivity.this, "Image deleted", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(FaceCropActivity.this, "Image not deleted,try again", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Rebuilds the adapter from the stored files in reverse array order; files a, b, c appear as
	 * c, b, a.
	 */
	final void refreshCroppedList(){

		File[] files = imageStorage.getSavedFiles();
		croppedAdapter.getImagePaths().clear();
		for (int num = files.length-1; num >=0; num--) {
			croppedAdapter.getImagePaths().add(files[num].getAbsolutePath());
		}
		croppedAdapter.notifyDataSetChanged();
	}

	/**
	 * Gives the crop a file name of the current milliseconds plus ".png", appends it to
	 * croppedImages and writes it to storage through ImageStorage.
	 */
	final void addCroppedBitmap(Bitmap bitmap) {
		Log.i("tag", "bitmap set called");
		PathBitmap pathBitmap=new PathBitmap(bitmap, System.currentTimeMillis()+".png");
		croppedImages.add(pathBitmap);
		Log.i("tag", "add file name  " + pathBitmap.path);
		saveBitmapToStorage(pathBitmap.bitmap,pathBitmap.path);
	}
	/**
	 * Replaces the bitmap at num, deletes the old file, gives the entry a fresh timestamped name
	 * and saves it; a failed delete only skips the log line and the new file is still written. num
	 * must be a valid index of croppedImages.
	 */
	public final void replaceCroppedBitmap(Bitmap bitmap,int num){
		croppedImages.get(num).bitmap=bitmap;
		PathBitmap croppedImage = croppedImages.get(num);
		if(new File(ImageStorage.folderPath, croppedImage.path).delete()){
			Log.i("del", "Image deleted.");
		}

		croppedImage.path=System.currentTimeMillis()+".png";

		saveBitmapToStorage(croppedImage.bitmap,croppedImage.path);
		Log.i("tag", "refresh file name  "+croppedImage.path);

	}
	// For each file on touch /tap you have options to paste/open in editor/delete
	String [] pasteOptions={"Paste","Edit","Delete"};

	/**
	 * When any of the button in top bar is pressed this ClickListener handles
	 * operation on certain click
	 */

	View.OnClickListener toolbarClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Top bar button Click
			case R.id.face_store:
				// Fills the drawer from stored files, then hides the button so the list is not
				// loaded twice.
				refreshCroppedList();
				faceStoreButton.setVisibility(View.GONE);
				break;
			case R.id.image_change:
				showImageSourceDialog();
				break;
			case R.id.flip_image:
				faceCropView.flipSelected();
				break;
			case R.id.edit:
				stashCurrentSticker();
				break;
			case R.id.done:
				// change screen or save the image
				if(faceCropView.editor!=null&&faceCropView.getFinalImage()!=null){
					MainActivity.selectedBitmap = faceCropView.getFinalImage();
					Intent intent=new Intent(FaceCropActivity.this, ImageEditorActivity.class);
					startActivityForResult(intent, START_EDITOR_SCREEN);
				}
				else
					Toast.makeText(FaceCropActivity.this, "no Background Image  found", Toast.LENGTH_SHORT).show();
				break;
			case R.id.add_marker:
				faceCropView.addDefaultSticker();
				break;

				// Orientation bar button click
			case R.id.apply:
				applyEdits(true);
				break;
			case R.id.light:
				stickerEditor.applyLight();
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				break;
			// Enters orientation editing: the eraser bars close, the orientation and apply/cancel
			// bars slide in and the option row hides; applyEdits reverses this through
			// hideOptionPanels.
			case R.id.orientation:
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				stickerEditor.startOrientationEdit();
				orientationLayout.setVisibility(View.VISIBLE);
				orientationLayout.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this,R.anim.push_left_in));
				optionLinear.setVisibility(View.GONE);
				applyCancelLayout.setVisibility(View.VISIBLE);
				applyCancelLayout.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.push_left_in));

				break;
			case R.id.splash:
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				stickerEditor.applySplash();
				break;
			case R.id.cancel:
				applyEdits(false);
				break;

				// Rotate bar operations
			case R.id.rotate_anticlock:
				Log.i("tag","anticliock");
				stickerEditor.rotateAntiClockwise();
				break;
			case R.id.rotate_clock:
				Log.i("tag","cliock");
				stickerEditor.rotateClockwise();
				break;
			case R.id.flip_y:
				// At 0 or 180 degrees the screen axes match the sticker's, so each flip button
				// flips its own axis; at any other rotation, such as 90, the axes are swapped and
				// the opposite flip is called.
				if(stickerEditor.rotation==0 || stickerEditor.rotation==180)
					stickerEditor.flipY();
				else
					stickerEditor.flipX();
				break;
			case R.id.flip_x:
				if(stickerEditor.rotation==0 || stickerEditor.rotation==180)
					stickerEditor.flipX();
				else 
					stickerEditor.flipY();
				break;

			// Shows the width and cursor-offset bars; most other editor actions hide them again.
			case R.id.eraser:
				eraserBarLayout.setVisibility(View.VISIBLE);
				cursorOffsetLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.save_sticker:
				showSaveDialog();
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				break;
			case R.id.undo:
				stickerEditor.undo();
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				break;
			case R.id.redo:
				stickerEditor.redo();
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				break;

			case R.id.apply_final:
				// Saves the sticker and slides the editor frame down; the frame is hidden after
				// 500 ms so the animation can finish first.
				stickerEditor.saveSticker();
				stickerEditorFrame.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.slide_out_down));
				stickerEditorFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						stickerEditorFrame.setVisibility(View.GONE);	
					}
				}, 500);
				break;

			default:
				break;
			}
		}
	};

	// handle eraser seek listener and initiate 
	SeekBar.OnSeekBarChangeListener eraserSeekListener=new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is passed unchanged as the eraser width; it is ignored while stickerEditor
			// is null.
			if(stickerEditor!=null)
				stickerEditor.setSeekWidth(progress);

		}
	};
	SeekBar.OnSeekBarChangeListener colorSimilarityListener=new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(stickerEditor!=null){
				// Raw progress from 0 to 2000 goes straight to the editor, again only when
				// stickerEditor exists.
				stickerEditor.setColorSimilarity(progress);
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener offsetProgressListener=new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only stores the raw progress; nothing here passes it on.
			offsetProgress=progress;
			
		}
	};
	SeekBar.OnSeekBarChangeListener cursorOffsetListener=new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			if(stickerEditor!=null)
				stickerEditor.setOffsetY(progress);
			
		}
	};

	private void hideOptionPanels(){
		// Both bars play push_left_out and become GONE 500 ms later, after the animation, while
		// the option row returns at once.
		orientationLayout.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.push_left_out));
		applyCancelLayout.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.push_left_out));
		orientationLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				orientationLayout.setVisibility(View.GONE);
				applyCancelLayout.setVisibility(View.GONE);
			}
		}, 500);
		optionLinear.setVisibility(View.VISIBLE);
	}

	/**
	 * Both paths end orientation editing and hide the panels; cancel also calls revertOrientation
	 * after applyOrientation(false) to undo the rotation and flips made in this session.
	 */
	final void applyEdits(boolean apply){
		if(apply){
			stickerEditor.applyOrientation(true);
			stickerEditor.isEditing=false;
			hideOptionPanels();
		}
		else{
			stickerEditor.applyOrientation(false);
			stickerEditor.revertOrientation();
			stickerEditor.isEditing=false;
			hideOptionPanels();
		}
	}

	// shows save dailog box for saving editor changes /done /cancel
	public final void showSaveDialog(){
		new AlertDialog.Builder(this)
		.setTitle("Save")
		.setMessage("Do You want to save changes ??")
		.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same close sequence as apply_final: save, slide out, hide after 500 ms.
				stickerEditor.saveSticker();
				stickerEditorFrame.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.slide_out_down));
				stickerEditorFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						stickerEditorFrame.setVisibility(View.GONE);	
					}
				}, 500);
				dialog.dismiss();
			}
		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).show();	
	}

	// "onback" when editor was opened  
	@Override
	public void onBackPressed() {
		// Back has three outcomes: with the editor frame hidden it finishes normally; with the
		// frame visible and no orientation bar it asks whether to save the sticker; with the
		// orientation bar visible it asks whether to apply the orientation, and the frame stays
		// open.
		if(stickerEditorFrame.getVisibility()==View.VISIBLE){
			if(orientationLayout.getVisibility()!=View.VISIBLE){

				new AlertDialog.Builder(this)
				.setTitle("Save Image")
				.setMessage("Do you want to apply changes ? ")
				.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Apply changes to current main screen
						stickerEditor.saveSticker();
						stickerEditorFrame.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.slide_out_down));
						stickerEditorFrame.postDelayed(new Runnable() {
							@Override
							public void run() {
								stickerEditorFrame.setVisibility(View.GONE);	
							}
						}, 500);
						dialog.dismiss();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hide and don't apply changes  
						stickerEditorFrame.startAnimation(AnimationUtils.loadAnimation(FaceCropActivity.this, R.anim.slide_out_down));
						stickerEditorFrame.postDelayed(new Runnable() {
							@Override
							public void run() {
								stickerEditorFrame.setVisibility(View.GONE);	
							}
						}, 500);
						dialog.dismiss();
					}
				}).show();	

			}
			else{
				new AlertDialog.Builder(FaceCropActivity.this)
				.setTitle("Save Image")
				.setMessage("Do you want to apply changes ? ")
				.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Apply changes to current main screen
						applyEdits(true);
						dialog.dismiss();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hide and don't apply changes  
						applyEdits(false);
						dialog.dismiss();
					}
				}).show();

			}
		}
		else{
			// Simply finish activity
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception, such as the null view left by an early finish in onCreate, is printed and
		// super.onDestroy still runs.
		try{
			// Recycle all the bitmaps before leaving screen
			for(int count=0;count<croppedImages.size();count++){
				// Recycles every cropped bitmap, then the editor's source, result and boundary
				// bitmaps.
				croppedImages.get(count).bitmap.recycle();
			}
			croppedImages.clear();		
			faceCropView.editor.bitmap.recycle();
			faceCropView.editor.resultBitmap.recycle();
			faceCropView.editor.boundaryBitmap.recycle();
			// Ten requests for garbage collection after recycling; each is only a request to the
			// runtime.
			for (int count = 0; count < 10; count++) {
				System.gc();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void saveBitmapToStorage(Bitmap bitmap,String name) {
		imageStorage.saveBitmap(bitmap, name);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * display layout when crop is completed
	 */
	final void showCroppedList() {
		// Switches the bottom bars and shows the drawer now that crops exist.
		cropSwapBottom.setVisibility(View.GONE);
		postSwapBottom.setVisibility(View.VISIBLE);

		addMarkerButton.setVisibility(View.GONE);
		sliderDrawer.setVisibility(View.VISIBLE);
		for(int cnt=0;cnt<croppedImages.size();cnt++){
			// folderPath is joined to the file name without a separator, so it must end with one
			// for the path to resolve. The drawer is opened inside the loop, so with no crops it
			// becomes visible but stays closed.
			croppedAdapter.getImagePaths().add(ImageStorage.folderPath+croppedImages.get(cnt).path);
			croppedAdapter.notifyDataSetChanged();
			sliderDrawer.animateOpen();
		}
		File[] savedImages = imageStorage.getSavedFiles();
		// Only a null result hides the store button; an empty array still shows it.
		if(savedImages==null)
			faceStoreButton.setVisibility(View.GONE);
		else
			faceStoreButton.setVisibility(View.VISIBLE);


	}
	/**
	 * A title-less dialog with a transparent background offers gallery, camera and social sources;
	 * each starts a request matched in onActivityResult and closes the dialog.
	 */
	protected final void showImageSourceDialog(){
		final Dialog dialog = new Dialog(FaceCropActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.celeb_imgselect_dialog);
		dialog.setCanceledOnTouchOutside(false);
		ImageButton galleryButton = (ImageButton) dialog.findViewById(R.id.gallery);
		ImageButton cameraButton=(ImageButton)dialog.findViewById(R.id.camera);
		ImageButton socialButton=(ImageButton)dialog.findViewById(R.id.social);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent imagePick=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(imagePick, PICK_FROM_GALLERY);
				dialog.dismiss();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				launchCamera();
				dialog.dismiss();

			}
		});		
		socialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialImagePicker.pick(FaceCropActivity.this,PICK_FROM_SOCIAL);
				dialog.dismiss();
			}
		});
		dialog.show();

	}
	final void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// place where to store camera taken picture
		File photo;
		try {
			// place where to store camera taken picture
			File dirFile=Environment.getExternalStorageDirectory();
			// Uses a ".temp" folder under external storage; createTempFile gives a unique name
			// there, and a failure anywhere returns before the camera starts.
			File dir=new File(dirFile.getAbsolutePath()+"/.temp/");
			if(!dir.exists())
				dir.mkdir();
			photo = File.createTempFile("picture", ".jpg", dir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", "Can't create file to take picture!");
			return;
		}
		cameraImageUri = Uri.fromFile(photo);
		// The empty temp file is deleted so only its Uri is kept for the camera to write into.
		photo.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		

		// Any non-OK result, for every request including the editor screen, gets the same "not
		// received" toast.
		if(resultCode == RESULT_OK){  
			switch (requestCode) {
			case START_EDITOR_SCREEN:
				if(resultCode==RESULT_OK&&imageReturnedIntent!=null){
					// A missing extra counts as true, so the screen closes unless the editor sends
					// false.
					boolean checkFinish=imageReturnedIntent.getBooleanExtra(FINISH_CROP_SCREEN,true);
					if(checkFinish){
						 finishCropScreen=true;
						 finish();
					}
					else{
						finishCropScreen=false;
					}
				}
				break;
			case PICK_FROM_GALLERY:
				// first remove the existing background image
				if(resultCode==RESULT_OK&&imageReturnedIntent!=null){
					Log.d("test", "image from gallery");
					Uri selectedImageData = imageReturnedIntent.getData();
					if(selectedImageData!=null){
						Log.d("test", "image from gallery url " + selectedImageData);
						// The old background bitmap is recycled before the new one is loaded and
						// set.
						if(faceCropView.editor!=null){
							faceCropView.editor.bitmap.recycle();
						}
						Bitmap bmp=loadBitmapFromUri(selectedImageData);
						faceCropView.setImage(bmp);
					}
					else return;
				}
				else {
					Toast.makeText(FaceCropActivity.this, "Image not Received,try again", Toast.LENGTH_LONG).show();
				}

				break;
			case PICK_FROM_CAMERA:
				Log.d("faceswap", "imageReturnedIntent is " + imageReturnedIntent+ " restcode " + requestCode + " resultcode "+ requestCode);
				// The camera returns its image through cameraImageUri, so the returned intent is
				// not used; without a Uri the method returns early and skips the code after the
				// switch.
				if (cameraImageUri != null) {
					if(faceCropView.editor!=null){
						faceCropView.editor.bitmap.recycle();
					}
					Bitmap bmp=loadBitmapFromUri(cameraImageUri);
					faceCropView.setImage(bmp);

					Log.d("faceswap", "imagechooser camera image url" + cameraImageUri);
				} else {
					return;
				}

				break;
				
			case PICK_FROM_SOCIAL:
				if(resultCode==RESULT_OK&&imageReturnedIntent!=null){
					Log.d("test", "image from gallery" + imageReturnedIntent.getData());
					Uri selectedImageData = imageReturnedIntent.getData();
					if(selectedImageData!=null){
						if(faceCropView.editor!=null){
							faceCropView.editor.bitmap.recycle();
						}
						Bitmap bmp=loadBitmapFromUri(selectedImageData);
						faceCropView.setImage(bmp);
					}
					else return;
				}
				break;

			case 6:
				Bitmap bmp=null;
				// Request 6 comes from StickerActivity; "path", "num" and "from" are read from its
				// result.
				String imgPathfile=imageReturnedIntent.getStringExtra("path");
				int num=imageReturnedIntent.getIntExtra("num", 0);
				String calledFrom=imageReturnedIntent.getStringExtra("from");
				if(calledFrom.equals(permCallTag)){
					// The last path segment is the file name, for example "/a/b/123.png" gives
					// "123.png".
					String pathParts[]=imgPathfile.split(File.separator);
					String newFileName=pathParts[pathParts.length-1];
					// The edited file is decoded through BitmapCache at a size of 300.
					bmp=BitmapCache.getInstance(this,screenWidth,screenHeight).decodeScaled(imgPathfile,300);
					PathBitmap thisbitmap=null;
					// The cropped entry is updated only when num is inside croppedImages; the
					// adapter path at num is replaced either way.
					if(croppedImages!=null&&croppedImages.size()>num){
						thisbitmap=croppedImages.get(num);
					}
					if(thisbitmap!=null){
						thisbitmap.path=newFileName;
						thisbitmap.bitmap=bmp;
					}
					croppedAdapter.getImagePaths().remove(num);
					croppedAdapter.getImagePaths().add(num, imgPathfile);
					Log.i("file", "path on refresh "+imgPathfile );
					croppedAdapter.notifyDataSetChanged();
				}
				else{					
					// Temporary edit: the selected sticker takes whatever sharedBitmap now holds,
					// for both its bitmap and its display bitmap.
					faceCropView.selectedSticker.bitmap=sharedBitmap;
					faceCropView.selectedSticker.displayBitmap=sharedBitmap;
					faceCropView.invalidate();
				}
				
				break;
			default:
				break;
			}

			// after any image is selected ,show edit buttons on maincanvas if
			// not already been shown
			if (faceCropView!= null && faceCropView.selectedSticker!=null) {
				setEditButtonsEnabled(true);
			}	
		}
		else{
			Toast.makeText(FaceCropActivity.this, "Image not Received,try again", Toast.LENGTH_LONG).show();
		}
		System.gc();
	}
	/**
	 * Reads the image size without decoding pixels, scales it so the longer side fits screenWidth,
	 * loads it through BitmapLoader at that size and rotates it by the stored angle. With
	 * screenWidth 1080 and a 3000x4000 image, the height is longer, scale is 1080/4000 = 0.27, and
	 * the target is 810x1080.
	 */
	private Bitmap loadBitmapFromUri(Uri fileUri) {
		float scale;
		// Bitmap is loaded only when selected image received and initialize all respective parameter
		Bitmap bmp = null;
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(fileUri);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		final int IMAGE_MAX_SIZE = screenWidth; // to avoid memory overhead

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; no pixel memory is allocated.
		options.inJustDecodeBounds = true;// to prevent bitmap from loading
		BitmapFactory.decodeStream(inputStream, null, options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		int orientation =  (int) readExifRotation(this,fileUri);
		Log.d("test", "File image without load " + imageWidth + " , " + imageHeight);
		// reopen the image stream
		try {
			if (inputStream != null)
				inputStream.close();
			inputStream = getContentResolver().openInputStream(fileUri);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// A square image takes the width branch; an image already within the limit keeps scale 1.
		if (imageWidth < imageHeight) {
			if (imageHeight > IMAGE_MAX_SIZE) {
				scale = IMAGE_MAX_SIZE / (1.0f * imageHeight);
				Log.d("test", " if width " + IMAGE_MAX_SIZE + " imageHeight " + imageHeight + " scale " + scale);
			} else
				scale = 1.0f;
		} else {
			if (imageWidth > IMAGE_MAX_SIZE) {
				scale = IMAGE_MAX_SIZE / (1.0f * imageWidth);
				Log.d("test", " else width " + IMAGE_MAX_SIZE + " imageWidth " + imageWidth + " scale " + scale);
			} else
				scale = 1.0f;
		}
		Log.d("test", "scale factor " + scale);
		bmp=BitmapLoader.load(this, fileUri, (int)(imageWidth *scale), (int)(scale*imageHeight));
		if(orientation!=0)
			bmp=rotateBitmap(bmp, orientation);
		if (inputStream != null) {
			try {
				inputStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * Returns the input when the angle is 0 or the bitmap is null. The rotation is about the
	 * centre with filtering, so 90 degrees turns 800x600 into 600x800. The original is recycled
	 * only when a new bitmap was made; on OutOfMemoryError the unrotated bitmap is returned.
	 */
	static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		if(rotation ==0||bitmap==null)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
		try {
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (bitmap != bmp) {
				bitmap.recycle();
				bitmap = bmp;
			}
		}
		catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns angle of orientation of current image, 0 if fails
	 */
	static float readExifRotation(Context context, Uri photoUri) {
		// content Uris read the MediaStore orientation column in degrees. file Uris map the EXIF
		// tag to 90, 180 or 270, and every other tag value gives 0. Other schemes and read errors
		// leave the angle at 0.
		float angle = 0;
		String photoPath;
		Cursor cursor = null;
		if (photoUri.getScheme().equals("content")) {// is gallery image selected
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			cursor = context.getContentResolver().query(photoUri, projection, null, null, null);
			// An empty cursor leaves the angle at 0.
			if (cursor.moveToFirst())
				angle = cursor.getInt(0);
			cursor.close();
		}
		else {// accessed from camera or file storage
			if (photoUri.getScheme().equals("file")) {
				photoPath = photoUri.getPath();
				ExifInterface exif;
				try {
					exif = new ExifInterface(photoPath);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						angle = 0;
						break;
					}
				}
				catch (IOException e) {
					Log.e("Image", "Error checking exif", e);
				}
			}
		}

		return angle;
	}
	/**
	 * Toggles edit and flip together and swaps their icons between active and greyed versions.
	 */
	final void setEditButtonsEnabled(boolean set){
		if(set){
			editButton.setEnabled(true);
			editButton.setImageResource(R.drawable.edit);
			flipImageButton.setEnabled(true);
			flipImageButton.setImageResource(R.drawable.flip);
		}
		else{
			editButton.setEnabled(false);
			editButton.setImageResource(R.drawable.dedit);
			flipImageButton.setEnabled(false);
			flipImageButton.setImageResource(R.drawable.flipd);
		}
	}
	/**
	 * This method opens sticker edit screen with proper callTag to differentiate between 
	 * temporary edits of the selected sticker and permanent edits of a saved image
	 */
	public final void openStickerEditor(int num,String callTag){
		Intent intent=new Intent(this, StickerActivity.class);
		intent.putExtra("from", callTag);
		intent.putExtra("num", num);
		// a temp edit passes the sticker's index, which is no index of the list, and needs no path
		if(callTag.equals(permCallTag)){
			intent.putExtra("path",croppedAdapter.getImagePaths().get(num));
			Log.i("file", "path is "+croppedAdapter.getImagePaths().get(num));
		}
		// Request code 6 is handled in onActivityResult, which uses the "from" tag to decide
		// between a list update and a sticker update.
		startActivityForResult(intent,6);
	}
	final void loadCroppedIntoCanvas(int num) {
		Bitmap bm;
		// Decodes the saved file at screenWidth through BitmapCache, then gives the canvas its own
		// mutable ARGB_8888 copy instead of the decoded bitmap.
		bm=BitmapCache.getInstance(this,screenWidth,screenHeight).decodeScaled(croppedAdapter.getImagePaths().get(num), screenWidth);
		bm=bm.copy(Bitmap.Config.ARGB_8888, true);
		faceCropView.setImageOnBg(bm);
		setEditButtonsEnabled(true);
	}
	final void stashCurrentSticker(){
		// save current selected Sticker in temp and launch sticker editor
		sharedBitmap = faceCropView.selectedSticker.bitmap;
		openStickerEditor(faceCropView.selectedIndex,tempCallTag);
	}
	@Override
	public void finish() {
		
		super.finish();
	}
}
