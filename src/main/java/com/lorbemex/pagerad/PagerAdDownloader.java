/*
 * Downloads a pager ad description from the ad server as soon as an instance is built and hands
 * the result to a listener. The constructor starts an AsyncTask whose background step builds a
 * query string from the package name, a stored request counter, the network type, the screen
 * orientation and the developer id, then reads the width, height and app list from the JSON reply.
 * The outcome reaches the listener in onPostExecute, as either onLoadComplete with the parsed
 * PagerAdInfo or onLoadError.
 */
package com.lorbemex.pagerad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.lorbemex.moreapp.Application;
import com.lorbemex.utility.ServerInteraction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagerAdDownloader {

	String adtype;
	Context context;
	String developerid;
	/**
	 * This instance's last finished load.
	 */
	private PagerAdInfo pagerAdInfo;
	PagerAdLoadListener pagerAdLoadListener;
	public final static String Tag = "PagerAdDownloader";
	
	/**
	 * The listener is called without a null check when loading ends, so a non-null one must be
	 * passed.
	 */
	public PagerAdDownloader(Context context , String developerid , PagerAdLoadListener pagerAdLoadListener ) {
		Log.d("mobAd" ,"LeadAd()");
		adtype = "pagerad"; 
		this.context = context;
		this.pagerAdLoadListener = pagerAdLoadListener;
		this.developerid = developerid;
		new PagerAdRequest().execute("");
		System.gc();
	}
	
	private class PagerAdRequest extends AsyncTask<String, Integer, Boolean> {
		Bitmap image;
		ProgressDialog pg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			time = System.currentTimeMillis();
			 
		}
		long time;
		@Override
		protected Boolean doInBackground(String... params) {
			
			Log.d(Tag, "DownloadFile doInBackground()"); 
			try{
				// Runs off the UI thread, so the listener is only reached later through
				// onPostExecute.
				String response = ServerInteraction.requestServer(context, getPagerRequestUrl());
				Log.d("mobAd" , "Json " + response);
				JSONObject responseJson = new JSONObject("" + response);
				Log.d("mobAd" ,"json object created");
				
				// fails the load when the response has no "apps" entry
				responseJson.getString("apps");
				
				// Missing or non-integer width or height throws here and fails the load.
				int width = responseJson.getInt("width");
				int height = responseJson.getInt("height");
				// parseAppJson returns null instead of throwing, so a bad app entry fails the load.
				ArrayList<Application> apps = parseAppJson(response);
				if(apps == null)
					return false;
				pagerAdInfo = new PagerAdInfo(width,height , apps );
				
			}catch (Exception e) {
				Log.d("mobAd" , "fail to load pager "  + e.getMessage());
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean loaded) {
			
			if(loaded){
				// Runs on the UI thread; any failure, whether network, JSON or app parsing, ends
				// in onLoadError with a null argument.
				pagerAdLoadListener.onLoadComplete(pagerAdInfo);
			}else
				pagerAdLoadListener.onLoadError(null);
			
			super.onPostExecute(loaded);
		}
	}

	String getPagerRequestUrl(){
		String connectionmode = "wifi";
		// Also sets the shared static ServerInteraction.connectionmode to 1 for wifi or 2 for
		// mobile, as a side effect of building the URL.
		if(ServerInteraction.isConnectedToWIFI(context)){
			connectionmode = "wifi";
			ServerInteraction.connectionmode = 1;
		}else{
			connectionmode = "mobile";
			ServerInteraction.connectionmode = 2;
		}
			
		String requesturl = "";
		// For example, with no stored counter and a portrait screen this yields
		// "...&requestcount=1&...&version=4.0&adtype=pagerad&orientation=1&...".
		requesturl += "?pkg_name="+context.getPackageName()+"&requestcount="+getRequestCount()
				+"&connectionmode="+ connectionmode + "&version="+ 4.0 +"&adtype="+adtype+"&orientation="+ getScreenOrientation()+"&developerid="+developerid;
		Log.d(Tag , "Pager Request Url " + requesturl);
		return requesturl;
	}
	/**
	 * Get current screen type orientation
	 * 
	 * @return one of the 3 numbers depending upon screen type
	 * 			1 for portrait
	 * 			2 for landscape
	 * 			3 for square
	 * 
	 * 			or 0 if function fails
	 */
	public int getScreenOrientation(){
        int orientation;
        try{
	        orientation = context.getResources().getConfiguration().orientation;
	        //   1 is for  portrait screen
	        /*  2 is for  Landscape  screen */
        }
        catch (Exception e) {
        	e.printStackTrace();
        	Display display = null;
        	
        	try{
        		display = ((Activity) context).getWindowManager().getDefaultDisplay();
        	}catch(Exception ec){
        		display = null;
        	}
        	
        	if(display != null){
	            orientation = Configuration.ORIENTATION_UNDEFINED;
	            if(display.getWidth()==display.getHeight()){
	                orientation = Configuration.ORIENTATION_SQUARE;
	            } else{ 
	                // For a 720x1280 display the width is smaller, so this returns portrait (1).
	                if(display.getWidth() < display.getHeight()){
	                    orientation = Configuration.ORIENTATION_PORTRAIT;
	                }else { 
	                     orientation = Configuration.ORIENTATION_LANDSCAPE;
	                }
	            }
        	}else
        		orientation = 0;
        }
        return orientation;
    }
	void incrementRequestCount(){
		// Uses the same "interstitial" preferences file and "requestcount" key as FullscreenAd, so
		// both classes share one counter; the first increment stores 2, since the default is 1.
		SharedPreferences pref = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("requestcount", pref.getInt("requestcount", 1)+1);
		edit.commit();
	}
	int getRequestCount(){
		SharedPreferences pref = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE);
		return pref.getInt("requestcount", 1);
	}
	
	/**
	 * Returns null if any entry lacks "pkg_name" or "featureurl", but an empty "apps" array gives
	 * an empty list, so the load still succeeds with no apps.
	 */
	ArrayList<Application> parseAppJson(String json_str){
		try{
			
		
			ArrayList<Application> apps = new ArrayList<Application>();
			JSONObject jo = new JSONObject(json_str);
			
			JSONArray ja = jo.getJSONArray("apps");
			
			if(ja.length() > 0)
				apps.clear();
			for(int i = 0 ; i < ja.length() ; i++){
				String content = ja.getString(i);
				JSONObject jsonObj = new JSONObject(content);
				// The "featureurl" value is passed to the constructor and also set as the feature
				// graphic URL.
				Application app = new Application(jsonObj.getString("pkg_name"), jsonObj.getString("featureurl"));
	            app.setFeaturegraphicUrl(jsonObj.getString("featureurl"));
	            apps.add(app);
			}
			return apps;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
