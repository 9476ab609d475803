// Stand-in for the social sign-in image picker (an outside sign-in service, not rebuilt here):
// it starts the system image picker, whose pick comes back to the activity under requestCode.
package com.milavia.face.swap.changeface;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public final class SocialImagePicker {

	public static void pick(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}
}
