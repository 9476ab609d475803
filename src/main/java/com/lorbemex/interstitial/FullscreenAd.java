package com.lorbemex.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.lorbemex.moreapp.MoreApp;
import com.lorbemex.utility.Constants;
import com.lorbemex.utility.RequestParser;
import com.lorbemex.utility.ServerInteraction;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This is basic and most simple way to show in house ads. 
 * It will download an interstitial image from server and
 * show it in a dialogbox with fullscreen, or show a more apps
 * list, depending on the ad type the server serves.
 * 
 */
public class FullscreenAd {
	
	/**
	 * Type the server reported in "adserve"; stays null until a response is parsed, and
	 * showInterstitialAd and onPostExecute branch on it.
	 */
	String adtype;
	Context context;
	String developerid;
	private InterstitialAdInfo interstitialInfo;
	ParcelableAdInfo parcelableAdInfo;
	 
	String adtypeserve;
	boolean showad;
	boolean adLoaded;
	InterstitialAdListener leadAdListener;
	MoreApp moreapp;
	boolean adloaded;
	public static String ADTYPE_MOREAPP = "moreapp";
	public static String ADTYPE_SMARTFULSCREEN = "smartad";
	public static String ADTYPE_FULLSCREEN = "fullscreen";
	/**
	 * In order to start the loading of ad you need to create an
	 * instance of this class from inside your activity's onCreate()
	 * 
	 * @param context : Pass your's activity context
	 * @param developerid : Developer id sent with the ad request
	 * @param adtype : Ad type requested from the server
	 */
	public FullscreenAd(Context context , String developerid , String adtype ) {
		Log.d("mobAd" ,"LeadAd()");
		this.adtype = adtype; 
		this.context = context;
		Log.d("check" , "country code " + Locale.getDefault().getISO3Country());
		interstitialInfo = null;
		this.developerid = developerid;
		// Loading starts as soon as the object exists; results come back on the main thread in
		// onPostExecute.
		new InterstitialAdRequest().execute("");
		System.gc();
	}
	/**
	 * Check whethar ad is loaded or not.
	 * @return true once the ad has been loaded
	 */
	public boolean isReady(){
		// True only after a load that succeeded and read an ad type; adLoaded, by contrast, also
		// records failures.
		return adloaded;
	}
	/**
	 * Set AdListener to respond on various Ad load events
	 * 
	 * @param leadAdListener : Listen various ad load events
	 */ 
	public void setInterstitialListener(InterstitialAdListener leadAdListener){
		this.leadAdListener = leadAdListener;
	}
	/**
	 * Only after calling this function your ad will be displayed
	 * on user screen. If the ad is not loaded yet, it is shown
	 * once loading finishes.
	 * 
	 */
	public void showInterstitialAd() {
		Log.d("mobAd" , "showInterstitial called " + adtypeserve);
		// Remembered so onPostExecute calls this method again when a show is asked for before
		// loading finishes.
		showad = true;
		
		// Null means no response has been parsed yet, so nothing is shown now; the flag above
		// makes it show later.
		if(adtypeserve != null)
			if(adtypeserve.equals(ADTYPE_FULLSCREEN) && interstitialInfo != null){
				// The dialog is launched only when both the package name and the saved image name
				// are known.
				if(interstitialInfo.getPkg_name() != null && interstitialInfo.getInterstitialFileName() != null){
					Intent intent = new Intent(context, InterstitialDialog.class);
					intent.putExtra("pkgname", interstitialInfo.getPkg_name());
					intent.putExtra("dir", interstitialInfo.getImageDir());
					intent.putExtra("imagename", interstitialInfo.getInterstitialFileName());
					intent.putExtra("orientation", interstitialInfo.getOrientation());
					context.startActivity(intent);
					// parcelableAdInfo is created in the same step as interstitialInfo, so it is
					// set whenever this branch runs.
					Log.d("mobAd" ,"before Sending Parcel Pkg Name " + parcelableAdInfo.getInterstitialAdInfo().getPkg_name());
				}
			}else if(adtypeserve.equals(ADTYPE_MOREAPP)){
				if(moreapp != null){
					moreapp.show();
					showad = true;
				}
			}else
				showad = true;
		else 
			showad = true;
		
			Log.d("mobAd" , "showInterstitialAd Showad  " + showad);
	}
	
	private class InterstitialAdRequest extends AsyncTask<String, Integer, Boolean> {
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
			
			Log.d("mobAd", "DownloadFile doInBackground()"); 
			try{
				String response = ServerInteraction.requestServer(context, getInterstitialRequestUrl());
				Log.d("mobAd" , "Json " + response);
				// A null response becomes the text "null", which is not a JSON object, so the load
				// fails through the catch.
				JSONObject responseJson = new JSONObject("" + response);
				Log.d("mobAd" ,"json object created");
				
				// A missing "adserve" fails the load; an unknown value returns true with nothing
				// prepared to show.
				adtypeserve = responseJson.getString("adserve");
				if(adtypeserve.equals("fullscreen")){
					JSONObject adJson = new JSONObject(responseJson.getString("adjson"));
					String banner_image_url = adJson.getString("interstitial_image_url");
					String pkgname =  adJson.getString("pkg_name");
					// Orientation arrives as a string; a non-number fails the whole load.
					int orientation =  Integer.parseInt(adJson.getString("orientation"));
					Log.d("mobAd" , "orientation " + orientation + " banner_image_url " + banner_image_url);
					InputStream imagestream = new URL(banner_image_url).openConnection().getInputStream();
					Bitmap slideimage = BitmapFactory.decodeStream(imagestream);
					imagestream.close();
					// The current time in milliseconds gives each saved image a new name.
					String imagename = "" + System.currentTimeMillis();
					Constants.saveToInternalStorage(context, slideimage, "interstitial", imagename);
					interstitialInfo = new InterstitialAdInfo("interstitial", imagename, pkgname);
					interstitialInfo.setOrientation(orientation);
					parcelableAdInfo = new ParcelableAdInfo(interstitialInfo);
				}else if(adtypeserve.equals("moreapp")){
					String appjson = responseJson.getString("adjson");
					// Stored in a static field, so the last response is shared by every MoreApp.
					MoreApp.moreappjson = appjson;
					RequestParser.parseMoreApp(appjson);
					RequestParser.filterInstalledApps(context);
					moreapp = new MoreApp(context, developerid);
				}
			}catch (Exception e) {
				Log.d("mobAd" , "fail to load interstitial "  + e.getMessage());
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean loaded) {
			Log.d("mobAd", "Ad downloaded successfully " + loaded);
			
			// Elapsed milliseconds since onPreExecute, e.g. start 1000 and end 1350 give 350.
			time = System.currentTimeMillis() - time;
			Log.d("mobAd" , "Time taken to display ad " + time);
			
			adLoaded = loaded;
			
			// A failure is heard even when no ad type was read, e.g. when the server did not answer.
			if(loaded){
				if(leadAdListener != null){
					leadAdListener.onInterstitialAdReceiving(FullscreenAd.this);
				}
				adloaded = true;
			}else {
				if(leadAdListener != null){
					leadAdListener.onFailToReceiveInHouseInterstitial();
				}	
				Log.e("mobAd" , "Fail to load ad");
			}
		
			
			// The stored count grows only for fullscreen ads whose package
			// Constants.appInstalledOrNot reports as installed.
			if(adtypeserve != null)
				if(adtypeserve.equals(ADTYPE_FULLSCREEN) && interstitialInfo != null
						&& Constants.appInstalledOrNot(context, interstitialInfo.getPkg_name())){
					incrementRequestCount();
					Log.d("mobAd" , "request count incremented now its " + getRequestCount());
				}
			
			if(pg != null && pg.isShowing())
				pg.dismiss();
			Log.d("mobAd" , "Showad  " + showad);
			// Delivers a show that was requested before loading finished.
			if(showad ){
				showInterstitialAd();
			}
			super.onPostExecute(loaded);
		}
	}

	/**
	 * Builds only the query part, unencoded, e.g.
	 * "?pkg_name=a.b&requestcount=1&connectionmode=wifi&version=4.0&adtype=fullscreen&orientation=1&developerid=x".
	 * It also sets ServerInteraction.connectionmode to 1 for wifi and 2 for mobile.
	 */
	String getInterstitialRequestUrl(){
		String connectionmode = "wifi";
		if(ServerInteraction.isConnectedToWIFI(context)){
			connectionmode = "wifi";
			ServerInteraction.connectionmode = 1;
		}else{
			connectionmode = "mobile";
			ServerInteraction.connectionmode = 2;
		}
			
		String requesturl = "";
		requesturl += "?pkg_name="+context.getPackageName()+"&requestcount="+getRequestCount()
				+"&connectionmode="+ connectionmode + "&version="+ 4.0 +"&adtype="+adtype+"&orientation="+ getScreenOrientation()+"&developerid="+developerid;
		Log.d("mobAd" , "Interstitial Request Url " + requesturl);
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
	        // The configuration value is used directly; the display is measured only if this
	        // throws.
	        orientation = context.getResources().getConfiguration().orientation;
	        //   1 is for  portrait screen
	        /*  2 is for  Landscape  screen */
        }
        catch (Exception e) {
        	e.printStackTrace();
        	Display display = null;
        	
        	try{
        		// A context that is not an Activity fails the cast, which leads to 0.
        		display = ((Activity) context).getWindowManager().getDefaultDisplay();
        	}catch(Exception ec){
        		display = null;
        	}
        	
        	if(display != null){
	            orientation = Configuration.ORIENTATION_UNDEFINED;
	            // A 720x1280 display gives portrait, 1280x720 gives landscape.
	            if(display.getWidth()==display.getHeight()){
	                orientation = Configuration.ORIENTATION_SQUARE;
	            } else{ 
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
		SharedPreferences pref = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// With the default of 1, the first increment stores 2; reads return 1 until then.
		edit.putInt("requestcount", pref.getInt("requestcount", 1)+1);
		edit.commit();
	}
	int getRequestCount(){
		SharedPreferences pref = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE);
		return pref.getInt("requestcount", 1);
	}
	
}
