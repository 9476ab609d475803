/*
 * Builds and shows one icon ad in the given view. The constructor stores its arguments and starts
 * an AsyncTask at once. In the background the task builds the query with getIconRequestUrl,
 * fetches it through ServerInteraction, reads the package name and icon address from adjson, and
 * downloads the icon. onPostExecute then runs on the UI thread, where it alone touches the view.
 */
package com.lorbemex.iconad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorbemex.utility.ServerInteraction;

import java.net.URL;

import org.json.JSONObject;

/**
 * Loads an icon ad into the given ImageView as soon as it is created. The server answers
 * {"adserve":"iconad","adjson":{"icon_image_url":"...","pkg_name":"..."}}; a tap on the icon opens
 * the store page of pkg_name. On a failed load the view is left as it is.
 */
public class IconAd {

	Context context;
	String developerid;
	ImageView imageView;

	public IconAd(Context context, String developerid, ImageView imageView) {
		this.context = context;
		this.developerid = developerid;
		this.imageView = imageView;
		// The fields must be assigned before this line, because the task reads them; the ""
		// argument is ignored.
		new IconAdRequest().execute("");
	}

	private class IconAdRequest extends AsyncTask<String, Integer, Boolean> {
		Bitmap icon;
		String pkgname;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String response = ServerInteraction.requestServer(context, getIconRequestUrl());
				// When the request fails, response is null and this builds the text "null", which
				// JSONObject rejects, so the catch handles it.
				JSONObject adJson = new JSONObject(new JSONObject("" + response).getString("adjson"));
				pkgname = adJson.getString("pkg_name");
				icon = BitmapFactory.decodeStream(new URL(adJson.getString("icon_image_url")).openConnection().getInputStream());
			} catch (Exception e) {
				Log.d("mobAd", "fail to load icon ad " + e.getMessage());
				return false;
			}
			// decodeStream gives null for data that is not an image, and then the load counts as
			// failed.
			return icon != null;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			if (!loaded)
				return;
			imageView.setImageBitmap(icon);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname)));
				}
			});
		}
	}

	/**
	 * The query FullscreenAd builds, with adtype "iconad".
	 */
	String getIconRequestUrl() {
		String connectionmode;
		if (ServerInteraction.isConnectedToWIFI(context)) {
			connectionmode = "wifi";
			// This is a side effect on shared static state, which later requests read (1 for wifi,
			// 2 for mobile).
			ServerInteraction.connectionmode = 1;
		} else {
			connectionmode = "mobile";
			ServerInteraction.connectionmode = 2;
		}
		// The count is only read here and falls back to 1 when nothing has been stored.
		int requestcount = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE).getInt("requestcount", 1);
		return "?pkg_name=" + context.getPackageName() + "&requestcount=" + requestcount
				+ "&connectionmode=" + connectionmode + "&version=" + 4.0 + "&adtype=iconad&orientation="
				+ context.getResources().getConfiguration().orientation + "&developerid=" + developerid;
	}
}
