/*
 * A base activity that sets up the banner, fullscreen, icon and interstitial ads and tracks
 * whether it is resumed. When an AdMob interstitial finishes loading, it is shown only if this
 * app's process is in the foreground, and a MobileCore interstitial is shown otherwise.
 * inForeground, interstitialPending and interstitialAd are static, so every AdScreen instance
 * shares them. loadInterstitial attaches a FallbackInterstitialListener, so a failed load also
 * falls back to MobileCore.
 */
package com.milavia.face.swap.changeface;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorbemex.iconad.IconAd;
import com.lorbemex.interstitial.FullscreenAd;
import com.ironsource.mobilcore.MobileCore;

import java.util.List;

public class AdScreen extends FragmentActivity {

    public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";
    public static final String MOBAD_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    /**
     * Set true by loadInterstitial once a request is sent. Cleared when the ad loads, fails or
     * opens.
     */
    protected static boolean interstitialPending;
    /**
     * Set in onResume and cleared in onPause. When one AdScreen activity replaces another, the old
     * one's onPause runs before the new one's onResume, so the flag ends true.
     */
    protected static boolean inForeground = false;




    /**
     * Set to true once onDestroy has run.
     */
    boolean destroyed;


    /**
     * Each call to loadFullscreenAd replaces this with a new instance.
     */
    FullscreenAd fullscreenAd;

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        inForeground = false;
    }

    // True when this app's process is the foreground process.
    static boolean isAppInForeground(Context context) {
         ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and the method then reports false.
        if(procInfos != null)
        {
         final String packageName = context.getPackageName();
            for(ActivityManager.RunningAppProcessInfo processInfo : procInfos){
                // Both conditions must hold, so a process with another name, such as a ":suffix"
                // process, never counts.
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.processName.equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }



    public final void loadBanner(int width , int height)
    {
        AdSize ad = new AdSize(width,height);
        // If the current layout has no adViewbanner view, nothing is requested. setContentView
        // must therefore run before this.
        PublisherAdView adView = (PublisherAdView) findViewById(R.id.adViewbanner);
         if(adView!=null)
         {
             adView.setAdSizes(ad);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(adRequest);

          }

    }



    public final void loadFullscreenAd(String unitID)
    {
        fullscreenAd = new FullscreenAd(this, MOBAD_PUBLISHER_ID, unitID);
    }

    public final void loadIconAd()
    {
        // The IconAd gets the layout's iconad ImageView. The instance is not stored.
        new IconAd(this, MOBAD_PUBLISHER_ID, (ImageView)findViewById(R.id.iconad));
    }

    public static  InterstitialAd interstitialAd;

    public final void loadInterstitial()
    {
        Log.d("test", "loadAdmobInterstitial()");
        // Replaces the shared static ad, so only the most recent request is reachable.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitialAd.setAdListener(new FallbackInterstitialListener(this, this));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialPending = true;
    }

    /**
     * A non-static inner class, so each instance is bound to an AdScreen.
     */
    class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d("check" ,"onAdLoaded show " + inForeground);
            // Only a toast and a log come from this check. The show decision below uses the
            // process-level test instead.
            if(!inForeground)
            {
                Toast.makeText(AdScreen.this,"Not in Foreground",Toast.LENGTH_LONG).show();
                Log.d("check" ,"activity not in foreground");
            }

            Log.d("check" ,"App in foreground " + isAppInForeground(AdScreen.this));



            // After showing, it immediately starts the next request, which replaces interstitialAd
            // and sets interstitialPending again.
            if(interstitialAd.isLoaded() && isAppInForeground(AdScreen.this))
            {
                interstitialAd.show();
                loadInterstitial();
            }
            else
            {
                // Fallback for when the ad is not loaded or the process is in the background.
                MobileCore.showInterstitial(AdScreen.this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
                MobileCore.refreshOffers();


            }



            // This runs after loadInterstitial in the show branch, so the flag ends false even
            // while the next request is in flight.
            interstitialPending = false;

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            interstitialPending = false;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            interstitialPending = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * adUnits selects which MobileCore ad units are initialised.
     */
    public final void initMobileCore(MobileCore.AD_UNITS adUnits)
    {
        // Uses MOBILECORE_ID and production logging.
        MobileCore.init(this, MOBILECORE_ID, MobileCore.LOG_TYPE.PRODUCTION, adUnits);
    }
    }
