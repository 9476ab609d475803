package com.milavia.face.swap.changeface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.ironsource.mobilcore.MobileCore;
import com.lorbemex.interstitial.FullscreenAd;

import java.io.File;
import java.io.InputStream;

/**
 * Launcher: picks a photo from the gallery or the camera and opens the face crop screen with it,
 * or opens the face swap screen. It starts the ads that the other screens only use.
 */
public class MainActivity extends AdScreen {
	/** The photo handed to the crop screen, and the crop or swap screen's result for the editor. */
	public static Bitmap selectedBitmap;
	/** The edited photo handed from the editor to the result screen. */
	public static Bitmap resultBitmap;

	Uri cameraImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		initMobileCore(MobileCore.AD_UNITS.INTERSTITIAL);
		loadInterstitial();
		loadFullscreenAd(FullscreenAd.ADTYPE_FULLSCREEN);
		loadBanner(320, 50);
		loadIconAd();

		findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent imagePick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(imagePick, FaceCropActivity.PICK_FROM_GALLERY);
			}
		});
		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCamera();
			}
		});
		findViewById(R.id.face_swap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FaceSwapActivity.class));
			}
		});
	}

	/**
	 * The camera app writes the photo to a file in the hidden .temp folder, whose Uri is kept for
	 * onActivityResult.
	 */
	final void launchCamera() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
			if (!dir.exists())
				dir.mkdir();
			File photo = File.createTempFile("picture", ".jpg", dir);
			cameraImageUri = Uri.fromFile(photo);
			photo.delete();
		} catch (Exception e) {
			Log.e("test", "Can't create file to take picture!", e);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, FaceCropActivity.PICK_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		Uri uri = null;
		if (requestCode == FaceCropActivity.PICK_FROM_GALLERY && data != null)
			uri = data.getData();
		else if (requestCode == FaceCropActivity.PICK_FROM_CAMERA)
			uri = cameraImageUri;
		Bitmap bitmap = uri == null ? null : loadToScreenWidth(uri);
		if (bitmap == null)
			return;
		selectedBitmap = bitmap;
		startActivity(new Intent(this, FaceCropActivity.class));
	}

	/**
	 * Loads the photo scaled to the screen width, keeping its proportions, and turns it upright as
	 * the crop screen does.
	 */
	private Bitmap loadToScreenWidth(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			Log.e("test", "Can't read " + uri, e);
			return null;
		}
		if (options.outWidth <= 0)
			return null;
		int rotation = (int) FaceCropActivity.readExifRotation(this, uri);
		// turned a quarter, the stored height is the upright width
		int uprightWidth = rotation % 180 != 0 ? options.outHeight : options.outWidth;
		int width = getResources().getDisplayMetrics().widthPixels;
		return FaceCropActivity.rotateBitmap(BitmapLoader.load(this, uri, options.outWidth * width / uprightWidth,
				options.outHeight * width / uprightWidth), rotation);
	}

	// leaving the app shows the in-house fullscreen ad when one has loaded
	@Override
	public void onBackPressed() {
		if (fullscreenAd.isReady())
			fullscreenAd.showInterstitialAd();
		super.onBackPressed();
	}
}
