/*
 * Lets the user pick a background photo from the gallery, the camera or a social picker, loads it
 * scaled down and turned upright into a square FaceSwapView, and pastes faces chosen from a side
 * list onto it. The list holds full file paths, taken from FaceCropActivity.croppedImages or from
 * the files ImageStorage has saved. Every picker, the sticker screen and the image editor report
 * back through onActivityResult, which switches on the request code. An in-screen sticker editor
 * works on the swap view's current face, and its panels and seek bars act on the stickerEditor
 * field. Done hands the final bitmap to ImageEditorActivity through the static
 * MainActivity.selectedBitmap, and finish() always reports finishSwap to this screen's caller.
 */
package com.milavia.face.swap.changeface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Face swap screen
 */
public class FaceSwapActivity extends AdScreen{

	/**
	 * Request codes that onActivityResult switches on. The sticker screen uses the literal 6, so
	 * any new code must differ from 1, 2, 3, 5 and 6.
	 */
	static final int PICK_FROM_GALLERY = 0x01;
	static final int PICK_FROM_CAMERA = 0x02;
	static final int PICK_FROM_SOCIAL = 0x05;
	/**
	 * Extra key with two uses: it is read from the image editor's result, and finish() writes it
	 * into this screen's own result.
	 */
	static final String FINISH_SWAP_SCREEN = "finish_crop_screen";
	static final int START_EDITOR_SCREEN = 0x03;
	/**
	 * Set only by the image editor's result. It stays false when the screen closes for any other
	 * reason.
	 */
	boolean finishSwap;
	/**
	 * Read from the default display in onCreate. screenWidth is the target size both for loaded
	 * backgrounds and for pasted faces.
	 */
	int screenWidth, screenHeight;

	// face store from face Crop Activity
	List<PathBitmap> croppedFaces;
	/**
	 * Side list of faces. A click on row num opens the Paste/Edit dialog for that row.
	 */
	ListView faceList;
	/**
	 * The adapter's path list is what the list position num indexes. Paste, sticker editing and
	 * the sticker result all look up or replace entries by that position.
	 */
	ImageGridAdapter faceAdapter;
	ImageButton flipButton, editButton;
	RelativeLayout editView;
	/**
	 * Position of the face most recently pasted from the list.
	 */
	int selectedIndex;
	
	//sticker Editor variables
	Button faceStoreButton;
	StickerEditorView stickerEditor;
	ImageView previewImage;
	SlidingDrawer slider;
	/**
	 * The order matters: index 0 and 1 are the cases in the list dialog's switch.
	 */
	String options[] = {"Paste","Edit"};
	/**
	 * External storage root. onCreate appends the app name and a separator once per instance.
	 */
	String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	FaceSwapView swapView;
	/**
	 * Output uri handed to the camera. It is kept in a field because the camera branch of
	 * onActivityResult loads from it rather than from the returned intent.
	 */
	Uri cameraUri;
	
	//eraser tool,offset,orientation panel layout
	ImageButton eraserButton;
	SeekBar eraserBar,cursorOffsetBar,colorSimilarityBar;
	RelativeLayout eraserBarLayout,cursorOffsetLayout,applyCancelLayout;
	LinearLayout orientationLayout,optionLayout;
	FrameLayout stickerFrame;
	Animation topInAnim,topUpAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faceswap_layout);
		
		loadIconAd();
		// Runs once per onCreate, giving the external storage root, then the app name, then "/".
		basePath += getResources().getString(R.string.app_name)+"/";
		// Display size in pixels. Most later sizing depends on the width alone.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		topInAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
		topUpAnim = AnimationUtils.loadAnimation(this, R.anim.top_up);

		stickerFrame = (FrameLayout)findViewById(R.id.stic_editor_frame);
		faceStoreButton = (Button)findViewById(R.id.face_store);
		faceStoreButton.setOnClickListener(editorClickListener);
		
		//pick the background image
		showImageSourceDialog();

		//cropped faces from the crop screen
		croppedFaces = FaceCropActivity.croppedImages;
		// croppedFaces is the same list object as FaceCropActivity.croppedImages, so the sticker
		// result case updates entries that the crop screen also sees.
		faceList = (ListView) findViewById(R.id.cropped_images);

		Log.i("size", "screen width "+screenWidth+" heig "+screenHeight);
		// Both sides are screenWidth, so the swap area is a square as wide as the screen.
		swapView = new FaceSwapView(this, screenWidth, screenWidth);
		editView = (RelativeLayout) findViewById(R.id.edit_view);
		editView.addView(swapView);
		previewImage = null;

		faceAdapter = new ImageGridAdapter(this, screenWidth, screenHeight, faceList);
		faceList.setCacheColorHint(Color.TRANSPARENT);
		faceList.setAdapter(faceAdapter);

		// croppedFaces stores names relative to ImageStorage.folderPath, while the adapter gets
		// the prefixed full path. The two lists share positions only while nothing else has
		// refilled the adapter.
		if(croppedFaces != null){
			for(int cnt = 0; cnt < croppedFaces.size(); cnt++)
				faceAdapter.getImagePaths().add(ImageStorage.folderPath + croppedFaces.get(cnt).path);
		}
		// num is the clicked row and indexes the adapter's path list.
		faceList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int num, long id) 
			{
				Log.i("tag","num is "+num);
				AlertDialog.Builder builder = new AlertDialog.Builder(FaceSwapActivity.this)
				.setTitle("Options")
				.setItems(options,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Paste (0) needs a loaded background, otherwise a toast is shown. Edit
						// (1) opens StickerActivity for that row. Any other index returns without
						// dismissing.
						switch (which) {
						case 0:
							if(swapView.backgroundImage !=null){
								showFaceOnBackground(num);
								setSelectedIndex(num);
							}else{
								Toast.makeText(FaceSwapActivity.this, "first Select background image", Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							openStickerActivity(num);
							break;
						default:
							return;
						}
						dialog.dismiss();						
					}
				});
				builder.show();				
			}
		});

		// Refreshes the list after the cropped-face paths were added above.
		faceAdapter.notifyDataSetChanged();
		//click listern for finish
		ImageButton doneButton =(ImageButton)findViewById(R.id.done);
		doneButton.setOnClickListener(toolbarClickListener);

		//click listener for flip
		flipButton = (ImageButton)findViewById(R.id.flip_image);
		flipButton.setOnClickListener(toolbarClickListener);

		ImageButton changeBtn =(ImageButton)findViewById(R.id.image_change);
		changeBtn.setOnClickListener(toolbarClickListener);

		//click listener for edit face
		editButton = (ImageButton)findViewById(R.id.edit);
		editButton.setOnClickListener(toolbarClickListener);

		// Edit and flip start disabled with dimmed icons, the same state
		// setEditButtonsEnabled(false) sets. They are enabled once a face is placed or a final
		// image exists.
		editButton.setEnabled(false);
		editButton.setImageResource(R.drawable.dedit);
		flipButton.setEnabled(false);
		flipButton.setImageResource(R.drawable.flipd);
		
		slider = (SlidingDrawer) findViewById(R.id.slider);
		// Drawer width is one fifth of the screen height; for example, 1280 gives 256 px.
		slider.getLayoutParams().width = screenHeight/5;

		eraserButton = (ImageButton)findViewById(R.id.eraser);
		eraserButton.setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.light)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.splash)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.orientation)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.rotate_anticlock)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.rotate_clock)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.flip_x)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.flip_y)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.save_sticker)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.undo)).setOnClickListener(editorClickListener);
		((ImageButton)findViewById(R.id.redo)).setOnClickListener(editorClickListener);
		((Button)findViewById(R.id.apply)).setOnClickListener(editorClickListener);
		((Button)findViewById(R.id.apply_final)).setOnClickListener(editorClickListener);
		((Button)findViewById(R.id.cancel)).setOnClickListener(editorClickListener);

		optionLayout = (LinearLayout)findViewById(R.id.option_linear);
		applyCancelLayout = (RelativeLayout)findViewById(R.id.apply_cancel);

		eraserBar = (SeekBar) findViewById(R.id.ereaser_bar);
		// The start value is set before the listener is attached, so no callback fires.
		// stickerEditor is null in onCreate anyway, so the bar values reach an editor only when
		// the user later moves them.
		eraserBar.setProgress(15);
		eraserBar.setOnSeekBarChangeListener(eraserWidthListener);

		cursorOffsetBar = (SeekBar) findViewById(R.id.cursor_offset);
		cursorOffsetBar.setOnSeekBarChangeListener(offsetListener);
		// Offset range 0–300 with 100 as the start value. Here the listener is already attached,
		// but its null check skips the editor.
		cursorOffsetBar.setMax(300);
		cursorOffsetBar.setProgress(100);
		eraserBar.setThumbOffset(-1);
		cursorOffsetBar.setThumbOffset(-1);
		
		colorSimilarityBar = (SeekBar) findViewById(R.id.color_similarity);
		colorSimilarityBar.setOnSeekBarChangeListener(colorSimilarityListener);
		// Colour similarity range is 0–2000, forwarded unchanged to the editor.
		colorSimilarityBar.setMax(2000);

		eraserBarLayout = (RelativeLayout)findViewById(R.id.eraser_bar_relative);
		cursorOffsetLayout = (RelativeLayout)findViewById(R.id.cursor_offset_relative);
		orientationLayout = (LinearLayout)findViewById(R.id.linearScrollLayout_orientation);
		// Both eraser bars start visible. Most editor tools hide them, and the eraser tool shows
		// them again.
		eraserBarLayout.setVisibility(View.VISIBLE);
		cursorOffsetLayout.setVisibility(View.VISIBLE);		
	}
	//click listener for toolbar
	OnClickListener toolbarClickListener = new OnClickListener() {

		// Toolbar actions: change background, flip the placed face, open the in-screen sticker
		// editor, or finish.
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.image_change:
				showImageSourceDialog();
				break;
			case R.id.flip_image:
				swapView.flip();
				break;
			case R.id.edit:
				openStickerEditor();
				break;
			case R.id.done:
				// Done needs both a background and a final image. The bitmap goes through the
				// static field, and the editor's answer comes back as START_EDITOR_SCREEN.
				if(swapView.backgroundImage !=null && swapView.getFinalImage() !=null){
					MainActivity.selectedBitmap = swapView.getFinalImage();
					Intent intent = new Intent(FaceSwapActivity.this, ImageEditorActivity.class);
					startActivityForResult(intent,START_EDITOR_SCREEN);
				}else{
					Toast.makeText(FaceSwapActivity.this, "no Background Image  found", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	//listener for image source for background
	protected final void showImageSourceDialog() {
		// Source chooser without a title and with a transparent window. Touching outside does not
		// close it, and each button dismisses it after starting its picker.
		final Dialog dialog = new Dialog(FaceSwapActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.celeb_imgselect_dialog);
		dialog.setCanceledOnTouchOutside(false);
		ImageButton galleryBtn = (ImageButton) dialog.findViewById(R.id.gallery);
		ImageButton cameraBtn = (ImageButton) dialog.findViewById(R.id.camera);
		ImageButton withfriends = (ImageButton) dialog.findViewById(R.id.social);
		galleryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Gallery pick. The chosen image's uri comes back in the result intent's data.
				Intent galleryBrowserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult (galleryBrowserIntent, PICK_FROM_GALLERY);
				dialog.dismiss();
			}
		});
		cameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				takeCameraPhoto();
				dialog.dismiss();

			}
		});

		withfriends.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				SocialImagePicker.pick(FaceSwapActivity.this,PICK_FROM_SOCIAL);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	//take photo from Camera
	final void takeCameraPhoto(){
		// Creates a uniquely named temp file in ".temp" under external storage and passes its uri
		// as the capture output. If the file cannot be made, it logs and returns without launching
		// the camera.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo=null;
		try{
			File root = Environment.getExternalStorageDirectory();

			File dir = new File(root.getAbsolutePath() + "/.temp/");

			if(!dir.exists())
				dir.mkdir();

			photo = File.createTempFile("picture", ".jpg", dir);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("test","Can't create file to take picture!");
			return;
		}

		cameraUri = Uri.fromFile(photo);
		// Only the unique name is needed: the file is removed, and its uri is kept and passed as
		// the camera's output target.
		photo.delete();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
	}
	
	/**
	 * Any result other than RESULT_OK shows the "Image not Received" toast, for every request code
	 * including the editor and sticker screens. The early returns inside the switch skip both the
	 * button-enabling step and System.gc.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PICK_FROM_GALLERY:
				if(resultCode == RESULT_OK && data !=null){
					Log.d("test", "image from gallery");

					Uri imageUri = data.getData();

					if(imageUri != null){
						Log.d("test", "image from gallery url "+imageUri);

						// Frees the old background's pixels before the new bitmap is loaded and
						// set.
						if(swapView.backgroundImage != null){
							swapView.backgroundImage.bitmap.recycle();
						}
						Bitmap bitmap = loadBitmap(imageUri);
						swapView.setImage(bitmap);
						showCropPrompt();
					}
					else
						return;
				}else{
					Toast.makeText(FaceSwapActivity.this, "Image not Received,try again", Toast.LENGTH_LONG).show();
				}
				break;
			case PICK_FROM_CAMERA:

				Log.d("faceswap", "imageReturnedIntent is "+data+" restcode "+requestCode+ " resultcode "+requestCode);

				// The camera result is loaded from the saved cameraUri, not from data. cameraUri
				// is null unless takeCameraPhoto ran in this instance.
				if(cameraUri != null){

					if(swapView.backgroundImage != null){
						swapView.backgroundImage.bitmap.recycle();
					}
					Bitmap bitmap = loadBitmap(cameraUri);
					swapView.setImage(bitmap);
					showCropPrompt();
					Log.d("faceswap", "imagechooser camera image url"+cameraUri);
				}
				else
					return;
				break;

				//if finish active
			case START_EDITOR_SCREEN:
				Log.i("result ", "vlaue"+data.getBooleanExtra(FINISH_SWAP_SCREEN,true));
				if(resultCode == RESULT_OK && data !=null){
					// A missing extra counts as true. When the editor asks to finish, this screen
					// finishes too and passes finishSwap=true on to its caller.
					if(data.getBooleanExtra(FINISH_SWAP_SCREEN, true)){
						finishSwap = true;
						finish();
					}
					else{
						finishSwap = false;
					}
				}

				break;
			case PICK_FROM_SOCIAL:

				// Uses the returned uri like the gallery case. The crop prompt is shown even when
				// data is null.
				if(resultCode == RESULT_OK && data !=null){
					Log.d("test", "image from gallery"+data.getData());
					Uri imageUri = data.getData();
					if(imageUri == null)
						return;

					swapView.setImage(loadBitmap(imageUri));
				}
				showCropPrompt();
				break;
			// Sticker screen result: "path" is the edited face file and "num" its list position.
			// For example, "a/b/face1.png" splits to ["a","b","face1.png"], and newpath is
			// "face1.png".
			case 6:
				//result from the sticker screen
				String path = data.getStringExtra("path");
				final int num = data.getIntExtra("num",0);
				String spl[] = path.split(File.separator);
				String newpath = spl[spl.length-1];
				// Decodes the edited face through the shared cache with a size argument of 300.
				Bitmap bitmap = BitmapCache.getInstance(this, screenWidth, screenHeight)
				.decodeScaled(path, 300);

				// croppedFaces is updated only when it has an entry at num, so a list refilled
				// from saved files still updates the adapter alone.
				PathBitmap prevBit = null;
				if(croppedFaces !=null){
					if(croppedFaces.size() > num){
						prevBit  = croppedFaces.get(num);
					}
				}
				if(prevBit !=null){
					// The face entry keeps only the file name after the last File.separator, while
					// the adapter list below keeps the full path.
					prevBit.path = newpath;
					prevBit.bitmap = bitmap;
				}
				// Remove then add at the same index replaces the entry and keeps the list order.
				faceAdapter.getImagePaths().remove(num);
				faceAdapter.getImagePaths().add(num, path);
				Log.i("file","path on refresh "+path);

				faceAdapter.notifyDataSetChanged();
				break;
			}
			// Once any result leaves a final image in the swap view, edit and flip become usable.
			if(swapView !=null){
				if(swapView.finalImage !=null)
					setEditButtonsEnabled(true);
			}
		}
		else{
			Toast.makeText(FaceSwapActivity.this, "Image not Received,try again", Toast.LENGTH_LONG).show();
		}
		// Runs after every result that reaches the end of this method.
		System.gc();
	}
	/**
	 * Sets the slected index.
	 *
	 * @param index the new selected index
	 */
	protected final void setSelectedIndex(int index) {
		this.selectedIndex = index;

	}
	
	//load Bitmap using Uri
	private Bitmap loadBitmap(Uri imageUri)
	{
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Options options = new Options();
		// With inJustDecodeBounds, decoding returns no pixels and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);

		final int imageWidth = options.outWidth;
		final int imageHeight = options.outHeight;
		// Degrees, from either the media store or the EXIF tag.
		int orientation = (int) readExifRotation(this, imageUri);

		Log.d("test", "File image without load " + imageWidth +" , " + imageHeight);

		try {
			if(is != null)
				is.close();
			is = getContentResolver().openInputStream(imageUri);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The scale comes from the longer side. Square images take the width branch, and images no
		// larger than screenWidth keep 1.0. For example, with screenWidth 1080, 3000x4000 gives
		// scale 0.27 and 810x1080, and 4000x3000 gives 1080x810.
		float scale = 1.0f;
		if (imageWidth < imageHeight) {
			if (imageHeight > screenWidth) {
				scale = (float) screenWidth / (float) imageHeight;

				Log.d("test", " if width "+screenWidth +" imageHeight "+imageHeight+" scale "+scale );
			}

		}
		else {
			if (imageWidth > screenWidth) {
				scale = (float) screenWidth / (float) imageWidth;

				Log.d("test", " else width "+screenWidth +" imageWidth "+imageWidth+" scale "+scale );
			}
		}
		Log.d("test", "scale factor "+scale);
		// The int casts truncate, so a float product such as 809.99 becomes 809.
		Bitmap background = BitmapLoader.load(this, imageUri, (int) (imageWidth*scale), (int) (imageHeight*scale));

		if(orientation != 0){
			background = rotateBitmap(background, orientation);
		}

		if(is !=null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return background;
	}
	
	//rotate Bitmap if orientation is not 0
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		if(rotation != 0 && bitmap != null){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f);

			try {
				Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				if(bitmap == bm)
					return bitmap;

				bitmap.recycle();
				bitmap = bm;
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}
	
	//read exif orientation
	private static float readExifRotation(Context context, Uri uri){
		float orientation = 0;

		if(uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
			String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
			Cursor cur = context.getContentResolver().query(uri, orientationColumn, null, null, null);
			if (cur.moveToFirst()) {
				orientation = cur.getInt(0);
			}
			cur.close();
		}
		else if(uri.getScheme().equals(ContentResolver.SCHEME_FILE)){
			int degrees = 0;
			try {
				ExifInterface exif = new ExifInterface(uri.getPath());
				int orientation1 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch(orientation1){
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				}

			} catch (IOException e) {
				Log.e("Image", "Error checking exif", e);
			}
			orientation = degrees;
		}

		return orientation;
	}
	
	//open Sticker Editior view
	final void openStickerEditor() {
		stickerFrame.setVisibility(View.VISIBLE);
		eraserBarLayout.setVisibility(View.VISIBLE);
		cursorOffsetLayout.setVisibility(View.VISIBLE);
		stickerFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_up));
		RelativeLayout view = (RelativeLayout)findViewById(R.id.stic_editor_view);
		Bitmap bit = swapView.faces.get(swapView.currentIndex).getBitmap();
		StickerEditorView editor = new StickerEditorView(this, bit,swapView.currentIndex, view.getWidth(), view.getHeight(), StickerEditorView.OWNER_SWAP_SCREEN);
		stickerEditor = editor;
		if(view.getChildCount() > 0){
			view.removeAllViews();
		}
		editor.setWillNotDraw(false);
		view.addView(editor);
		editor.invalidate();
	}

	
	//set edit button enable or disable
	final void setEditButtonsEnabled(boolean enabled){
		if(enabled){
			editButton.setEnabled(true);
			editButton.setImageResource(R.drawable.edit);
			flipButton.setEnabled(true);
			flipButton.setImageResource(R.drawable.flip);
		}else{
			editButton.setEnabled(false);
			editButton.setImageResource(R.drawable.dedit);
			flipButton.setEnabled(false);
			flipButton.setImageResource(R.drawable.flipd);
		}
	}

	//sticker editor menu listener
	OnClickListener editorClickListener = new OnClickListener() {

		// Every case except eraser, face_store, apply and cancel calls stickerEditor directly, so
		// these buttons need openStickerEditor to have run first.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The bars are hidden at once, whatever the user answers in the save dialog.
			case R.id.save_sticker:
				confirmSave();
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				break;
			case R.id.rotate_clock:
				Log.i("tag","cliock");
				stickerEditor.rotateClockwise();
				break;
			case R.id.rotate_anticlock:
				Log.i("tag","anticliock");
				stickerEditor.rotateAntiClockwise();
				break;
			case R.id.flip_y:
				//a sticker turned by 90 or 270 degrees swaps the flip axes
				if(stickerEditor.rotation == 0 || stickerEditor.rotation == 180)
					stickerEditor.flipY();
				else {
					stickerEditor.flipX();
				}

				break;
			case R.id.flip_x:
				if(stickerEditor.rotation == 0 || stickerEditor.rotation == 180)
					stickerEditor.flipX();
				else {
					stickerEditor.flipY();
				}

				break;
			// Saves without asking. The frame is set GONE 500 ms later so the slide-out animation
			// plays on a visible view.
			case R.id.apply_final:
				stickerEditor.saveSticker();
				stickerFrame.startAnimation(AnimationUtils.loadAnimation(FaceSwapActivity.this, R.anim.slide_out_down));
				stickerFrame.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						stickerFrame.setVisibility(View.GONE);							
					}
				},500);				
				break;
			case R.id.splash:
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				stickerEditor.applySplash();
				break;
			case R.id.light:
				stickerEditor.applyLight();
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
			// Swaps the tool row for the orientation row plus apply/cancel. finishEdit later
			// clears isEditing and restores the tool row.
			case R.id.orientation:
				eraserBarLayout.setVisibility(View.GONE);
				cursorOffsetLayout.setVisibility(View.GONE);
				stickerEditor.startOrientationEdit();
				orientationLayout.setVisibility(View.VISIBLE);
				orientationLayout.startAnimation(AnimationUtils.loadAnimation(FaceSwapActivity.this , R.anim.push_left_in));
				optionLayout.setVisibility(View.GONE);
				applyCancelLayout.setVisibility(View.VISIBLE);
				applyCancelLayout.startAnimation(AnimationUtils.loadAnimation(FaceSwapActivity.this, R.anim.push_left_in));
				break;
			case R.id.apply:
				finishEdit(true);
				break;
			case R.id.cancel:
				finishEdit(false);
				break;
			case R.id.eraser:
				eraserBarLayout.setVisibility(View.VISIBLE);
				cursorOffsetLayout.setVisibility(View.VISIBLE);
				break;
			// Replaces the list with the saved faces, and the button hides itself after use.
			case R.id.face_store:
				refreshCroppedList();
				faceStoreButton.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	//eraser tool offset width seekbar listener
	SeekBar.OnSeekBarChangeListener eraserWidthListener = 
			new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// The null check covers bar moves made before any editor has been opened.
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			if (stickerEditor !=null)
				stickerEditor.setSeekWidth(progress);
		}
	};
	/**
	 * Passes the similarity value (0–2000) to the open editor.
	 */
	SeekBar.OnSeekBarChangeListener colorSimilarityListener = 
			new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			if (stickerEditor !=null)
				stickerEditor.setColorSimilarity(progress);
		}
	};
	/**
	 * Stores the progress in eraserWidth only.
	 */
	OnSeekBarChangeListener sliderListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			eraserWidth = progress;			
		}
	};
	/**
	 * Passes the offset value (0–300) to the open editor as its Y offset.
	 */
	OnSeekBarChangeListener offsetListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(stickerEditor !=null)
				stickerEditor.setOffsetY(progress);
		}
	};
	float eraserWidth;		
	
	//if confirm is true apply changes occurred till now
	//or cancel it
	final void finishEdit(boolean confirm) {
		if(confirm){
			stickerEditor.applyOrientation(true);			
			stickerEditor.isEditing = false;
			hideOptionPanels();
		}else{
			stickerEditor.applyOrientation(false);
			stickerEditor.revertOrientation();
			stickerEditor.isEditing = false;
			hideOptionPanels();
		}
	}
	
	//hide Optionpanel
	private void hideOptionPanels()
	{
		orientationLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		applyCancelLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		orientationLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				orientationLayout.setVisibility(View.GONE);
				applyCancelLayout.setVisibility(View.GONE);

			}
		},500);
		optionLayout.setVisibility(View.VISIBLE);
	}
	
	//confirm save
	//with dialog box
	public final void confirmSave(){
		new AlertDialog.Builder(this)
		.setTitle("Save")
		.setMessage("Do You want to save changes ??")
		.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int id) {
				stickerEditor.saveSticker();
				stickerFrame.startAnimation(AnimationUtils.loadAnimation(FaceSwapActivity.this, R.anim.slide_out_down));
				stickerFrame.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						stickerFrame.setVisibility(View.GONE);							
					}
				},500);
				di.dismiss();
			}
		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	//open sticker act for current placed face
	public final void openStickerActivity(int num){
		Intent intent  = new Intent(this, StickerActivity.class);
		intent.putExtra("num", num);
		intent.putExtra("path", faceAdapter.getImagePaths().get(num));
		Log.i("file", "path is "+faceAdapter.getImagePaths().get(num));
		startActivityForResult(intent, 6);
	} 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if(swapView.backgroundImage != null){
			if(swapView.backgroundImage.bitmap != null){
				swapView.backgroundImage.bitmap.recycle();
				swapView.backgroundImage.resultBitmap.recycle();
			}
		}
		for (int i = 0; i < 10; i++) {
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra(FINISH_SWAP_SCREEN, this.finishSwap);
		this.setResult(RESULT_OK, i);
		super.finish();
	}
	
	//showcrop promt if cropped faces are not available
	private void showCropPrompt(){
		if(croppedFaces == null || croppedFaces.size() <= 0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(true)
			.setMessage("Either you can pick faces from face Store or you can crop faces");
			dialog.setTitle("Get Cropped Faces");

			dialog.setPositiveButton("Pick", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int id) {
					refreshCroppedList();
					faceStoreButton.setVisibility(View.GONE);
					slider.animateOpen();
					di.dismiss();
				}
			});
			dialog.setNegativeButton("Crop", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FaceSwapActivity.this.finish();
					dialog.dismiss();					
				}
			});
			dialog.show();
		}
	}
	
	//fill the face list with the saved faces, in reverse order of getSavedFiles
	final void refreshCroppedList() {
		File[] files = new ImageStorage(this).getSavedFiles();
		faceAdapter.getImagePaths().clear();
		for (int num = files.length-1; num >=0; num--) {
			faceAdapter.getImagePaths().add(files[num].getAbsolutePath());
		}
		faceAdapter.notifyDataSetChanged();
	}
	
	//set image to background 
	//pick selected original image and pass it to swapView
	final void showFaceOnBackground(int num) {
		Bitmap bit = BitmapCache.getInstance(FaceSwapActivity.this, screenWidth, screenHeight)
		.decodeScaled(faceAdapter.getImagePaths().get(num), screenWidth).copy(Config.ARGB_8888, true);
		swapView.setImageOnBg(bit);
		setEditButtonsEnabled(true);
	}
}
