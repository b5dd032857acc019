package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener: the app overrides onAdClosed, which InterstitialAd calls
 * when its (empty) ad is dismissed.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
