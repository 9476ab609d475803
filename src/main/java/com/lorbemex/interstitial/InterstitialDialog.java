package com.lorbemex.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a saved interstitial image full screen. Extras: "dir" and "imagename" name the image
 * (in getDir(dir)), "pkgname" the promoted app and "orientation" the screen orientation
 * (1 portrait, 2 landscape). A tap opens the app's store page and closes the ad.
 */
public class InterstitialDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final String pkgname = intent.getStringExtra("pkgname");
		int orientation = intent.getIntExtra("orientation", 0);
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		File image = new File(getDir(intent.getStringExtra("dir"), MODE_PRIVATE), intent.getStringExtra("imagename"));
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname)));
				finish();
			}
		});
		setContentView(imageView);
	}
}
