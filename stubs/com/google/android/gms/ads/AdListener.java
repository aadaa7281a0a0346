/*
 * Stand-in for the ads SDK's AdListener (play-services-ads is not served here): the callbacks
 * that the stand-in banner and interstitial send.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
