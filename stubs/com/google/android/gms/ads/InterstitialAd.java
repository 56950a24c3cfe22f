// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves.
// There is no network: loadAd has a blank ad ready at once when an ad unit id is set, and show()
// opens a loaded ad and dismisses it at once. Each step is logged under the tag "InterstitialAd".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
        Log.i(TAG, (loaded ? "loaded " : "no ad unit id, not loaded ") + adUnitId
                + " for test devices " + adRequest.testDevices);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show() before an ad was loaded");
            return;
        }
        Log.i(TAG, "shown in " + context.getPackageName());
        loaded = false;
        Log.i(TAG, "closed");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
