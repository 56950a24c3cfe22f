/*
 * Holds one interstitial ad for the whole app. onCreate creates it with the ad unit from resources
 * and loads it, and the listener loads a fresh one whenever a shown ad is closed, so one is
 * usually ready. ShowInterstitial does nothing while no ad has finished loading.
 */
package mywallpaper.livewallpaper.com.myapplication;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApplication extends Application {

    private InterstitialAd interstitialAd;
    private static MyApplication singleton;

    public MyApplication getInstance() {
        return singleton;
    }


    @Override
    public void onCreate() {

        super.onCreate();

        // The field is static and set only here, so getInstance returns null until onCreate has
        // run.
        singleton = this;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admobAppIDinter));


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestInterstitial();

            }
        });

        requestInterstitial();
    }


    public void requestInterstitial(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)

                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        interstitialAd.loadAd(adRequest);

    }

    public void ShowInterstitial() {

        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }

    }


}
