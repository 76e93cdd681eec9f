// Stand-in for Google Mobile Ads' listener (the real SDK is not served): no ad ever loads, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
