package com.lorbemex.utility;

import android.content.Context;

import com.lorbemex.moreapp.Application;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the more apps answer of the ad server into one shared list of apps.
 */
public class RequestParser {

	/**
	 * Apps of the last parsed more apps answer; MoreApp lists these.
	 */
	public static ArrayList<Application> apps = new ArrayList<Application>();

	/**
	 * Reads {"apps":[{"pkg_name":"...","featureurl":"..."}, ...]} into apps.
	 * 
	 * @throws JSONException when the json is not of that shape
	 */
	public static ArrayList<Application> parseMoreApp(String json) throws JSONException {
		JSONArray ja = new JSONObject(json).getJSONArray("apps");
		ArrayList<Application> parsed = new ArrayList<Application>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jsonObj = ja.getJSONObject(i);
			Application app = new Application(jsonObj.getString("pkg_name"), jsonObj.getString("featureurl"));
			app.setFeaturegraphicUrl(jsonObj.getString("featureurl"));
			parsed.add(app);
		}
		apps = parsed;
		return apps;
	}

	/**
	 * Drops the apps that are already installed on this device.
	 */
	public static ArrayList<Application> filterInstalledApps(Context context) {
		for (Iterator<Application> it = apps.iterator(); it.hasNext();)
			if (Constants.appInstalledOrNot(context, it.next().getPkgName()))
				it.remove();
		return apps;
	}
}
