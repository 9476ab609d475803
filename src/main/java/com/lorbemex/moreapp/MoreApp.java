package com.lorbemex.moreapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorbemex.utility.RequestParser;

import java.util.ArrayList;

/**
 * Shows the apps of the last more apps answer (RequestParser.apps) in a dialog; a tap on an app
 * opens its store page.
 */
public class MoreApp {

	/**
	 * The json of the last more apps answer.
	 */
	public static String moreappjson;
	Context context;
	String developerid;

	public MoreApp(Context context, String developerid) {
		this.context = context;
		this.developerid = developerid;
	}

	public void show() {
		final ArrayList<Application> apps = new ArrayList<Application>(RequestParser.apps);
		String[] names = new String[apps.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = apps.get(i).getPkgName();
		new AlertDialog.Builder(context)
				.setTitle("More apps")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + apps.get(which).getPkgName())));
					}
				})
				.show();
	}
}
