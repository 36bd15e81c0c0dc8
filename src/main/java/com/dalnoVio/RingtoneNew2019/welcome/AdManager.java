/*
 * Shows ads around a wait view that the caller passes to setAdContainer, and puts banners into any
 * layout given to loadBanner. Two interstitials are kept. The first is loaded once, and its
 * listener and a 7000 ms timeout both hide the wait view. The second, cached one is rebuilt each
 * time its c() callback fires, and cachedAdReady records its state. showAd commits every
 * transaction it gets, but on every other call it first shows the wait view and posts message 1,
 * which the handler answers 300 ms later using the cached ad.
 */
package com.dalnoVio.RingtoneNew2019.welcome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdManager {
    public static  String appName="Example+Apps";
    public static  String storeKey="YOUR_API_KEY";
    public static  String policyUrl="file:///android_asset/policy/policy.html";
    // Base address of the apps server that AppListLoader posts to and takes icons from
    public static  String serverUrl="http://203.0.113.10:8080/what/";

    String appAdId="YOUR_ADMOB_APP_ID";
    String bannerAdUnitId="YOUR_BANNER_AD_UNIT_ID";
    String interstitialAdUnitId="YOUR_INTERSTITIAL_AD_UNIT_ID";

    InterstitialAd interstitial;
    InterstitialAd cachedAd;
    AdListener cachedAdListener;
    /**
     * Set true in b() of the cached ad's listener and cleared only in its c(); loadCachedAd leaves
     * it unchanged.
     */
    boolean cachedAdReady;
    Context context;
    RelativeLayout adContainer;
    FragmentTransaction transaction;

    public AdManager(Context context){
        this.context=context;
        //add application admob id----------------------------------------------------------
        MobileAds.a(context,appAdId);
    }

    /**
     * Each call adds another AdView to container. The container is hidden when loading fails and
     * made visible again in the listener's a() callback.
     */
    public void loadBanner(Context context,final RelativeLayout container){
        MobileAds.a(context,appAdId);
        AdRequest adRequest=new AdRequest.Builder()
                .a();
        AdView adView=new AdView(context);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(bannerAdUnitId);  //add Banner Ad Id------------------------------------------------------
        adView.loadAd(adRequest);
        container.addView(adView);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (container!=null){
                    container.setVisibility(View.GONE);
                }
            }

            @Override
            public void a() {
                super.a();
                if (container!=null){
                    container.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    void loadInterstitial(){
        interstitial=new InterstitialAd(context);
        interstitial.setAdUnitId(interstitialAdUnitId);
        AdListener listener=new AdListener(){
            @Override
            public void c() {
                super.c();
                if (adContainer.getVisibility()==View.VISIBLE){
                    adContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void a() {
                super.a();
                // d() runs only while the wait view is still up; once the timeout has hidden it,
                // this callback does nothing.
                if (adContainer.getVisibility()==View.VISIBLE){
                    interstitial.d();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (adContainer.getVisibility()==View.VISIBLE){
                    adContainer.setVisibility(View.GONE);
                }
            }
        };
        interstitial.setAdListener(listener);
        AdRequest request=new AdRequest.Builder()
                .a();
        interstitial.loadAd(request);
        // Message 0 reaches the handler 7000 ms later and hides the wait view if it is still
        // visible, whether or not the ad has loaded by then.
        handler.sendEmptyMessageDelayed(0,7000);
    }

    void loadCachedAd(){
        //second interstitial ad cache
        cachedAd=null;
        cachedAdListener=null;
        cachedAd=new InterstitialAd(context);
        cachedAd.setAdUnitId(interstitialAdUnitId);   //add interstitial ad id--------------------------------------------------
        cachedAdListener=new AdListener(){
            @Override
            public void c() {
                super.c();
                // Cleared before loadCachedAd rebuilds the ad, so the flag stays false until the
                // new instance's b() fires.
                cachedAdReady=false;
                if (adContainer.getVisibility()==View.VISIBLE){
                    adContainer.setVisibility(View.GONE);
                }
                loadCachedAd();//re cache ad
            }

            @Override
            public void b() {
                super.b();
                cachedAdReady=true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        };
        cachedAd.setAdListener(cachedAdListener);
        AdRequest request=new AdRequest.Builder().a();
        cachedAd.loadAd(request);
    }

    int showCount;//ad frequency
    /**
     * Built without a Looper, so messages run on the thread that creates the AdManager;
     * MainActivity does this in onCreate, on the main thread, which lets the handler change views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //ad load timeout
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    break;
                // Sent by showAd. If the wait view is already hidden, nothing happens. Otherwise,
                // when cachedAd.b() is true and cachedAdReady is false, d() is called and the view
                // is left for the listener's c() to hide. In any other case a().c() is called, the
                // ad is rebuilt when c() returns false, and the view is hidden at once.
                case 1:
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        if (cachedAd.b() && !cachedAdReady) {
                            cachedAd.d();
                        } else {
                            cachedAd.a().c();
                            if (!cachedAd.c()) {
                                //ad no load ,cache again
                                loadCachedAd();
                            }
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    public void showAd(FragmentTransaction t){
        transaction=t;
        // Trace: with showCount at 0, the first call sets it to 1, shows the wait view, commits
        // and posts message 1. The second call raises it to 2, resets it to 0 and only commits.
        // The third call repeats the first.
        if (showCount==0){
            showCount++;
            adContainer.setVisibility(View.VISIBLE);
            // Any exception from commit() is only logged. showCount has already advanced, so the cycle
            // continues.
            try {
                t.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(1,300);
        }else{
            showCount++;
            if (showCount>=2){
                showCount=0;
            }
            try{
                t.commit();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setAdContainer(RelativeLayout container){
        // Every adContainer.getVisibility() call in the listeners and the handler dereferences
        // this field with no null check, so it must be set before loadInterstitial or showAd runs.
        this.adContainer=container;
    }

}
