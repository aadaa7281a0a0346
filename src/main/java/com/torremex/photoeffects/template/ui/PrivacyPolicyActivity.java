/*
 * Shows the privacy policy layout with two text views whose links respond to taps, and puts an
 * interstitial ad in front of leaving by Back. onCreate creates the ad manager and registers this
 * screen as its listener. onBackPressed either finishes at once or leaves finishing to
 * onInterstitialClose. onResume and onPause switch the shared static inApp flag.
 */
package com.torremex.photoeffects.template.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.manager.WebelinxAdManager;
import com.google.android.gms.ads.formats.NativeContentAd;

public class PrivacyPolicyActivity
        extends Activity implements WebelinxAdManager.AdManagerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The new manager is not kept. Later calls reach it through getInstance, and each call is
        // null-checked in case no instance is available.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        TextView txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes link spans in the text respond to taps. Without it the links
        // are drawn but tapping them does nothing.
        txtPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicyLink);
        txtPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true an interstitial is covering the screen, so finishing waits for
        // onInterstitialClose. When there is no manager, or no ad is shown, the screen closes at
        // once.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp is a static flag shared with other screens. It is cleared here and set again in
        // onResume, so it reads true while this screen is in the foreground.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialClose(String adName) {
        // Completes a back press that was deferred behind an interstitial, whatever adName is.
        finish();
    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onNativeLoaded(NativeContentAd contentAd) {

    }

    @Override
    public void onNativeClicked() {

    }
}
