// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown ad has been dismissed. */
    public void onAdClosed() {
    }
}
