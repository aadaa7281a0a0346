package com.torremex.photoeffects.template.manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.torremex.photoeffects.template.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's ads: banners for the screens, and interstitials shown by name (Ad, StartAd, ExitAd)
 * only while a screen of the app is in front. Every callback goes to the listener that is current
 * when it happens. The last manager created is the one that getInstance() returns.
 */
public class WebelinxAdManager {

    /** True while a screen of the app is resumed; the screens set it. */
    public static boolean inApp;

    private static WebelinxAdManager instance;

    private final Context context;
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();
    private AdManagerListener listener;

    public WebelinxAdManager(Context context) {
        this.context = context.getApplicationContext();
        instance = this;
        loadInterstitial(this.context.getString(R.string.StartAd));
        loadInterstitial(this.context.getString(R.string.Ad));
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /**
     * A new banner whose load, failure and click reach the current listener.
     */
    public AdView getBanner(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onBannerLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onBannerFailedToLoad();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onBannerClicked();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Shows the interstitial with this name; false when the app is not in front or none is
     * loaded.
     */
    public boolean showAd(String name) {
        InterstitialAd interstitial = interstitials.get(name);
        if (!inApp || interstitial == null || !interstitial.isLoaded()) {
            return false;
        }
        interstitial.show();
        return true;
    }

    public boolean showStartAd() {
        return showAd(context.getString(R.string.StartAd));
    }

    public boolean showUnityAd() {
        return showAd(context.getString(R.string.ExitAd));
    }

    public void loadUnityExitAd(Activity activity) {
        loadInterstitial(context.getString(R.string.ExitAd));
    }

    /**
     * Lets this manager go, so that the next start of the app makes a new one.
     */
    public void exitApp() {
        interstitials.clear();
        listener = null;
        if (instance == this) {
            instance = null;
        }
    }

    private void loadInterstitial(final String name) {
        if (interstitials.containsKey(name)) {
            return;
        }
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onInterstitialShow(name);
                }
            }

            @Override
            public void onAdClosed() {
                // Ready the next one before the listener may leave the screen.
                interstitial.loadAd(new AdRequest.Builder().build());
                if (listener != null) {
                    listener.onInterstitialClose(name);
                }
            }
        });
        interstitials.put(name, interstitial);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public interface AdManagerListener {
        void onInterstitialShow(String name);

        void onInterstitialClose(String name);

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();

        void onNativeLoaded(NativeContentAd nativeContentAd);

        void onNativeClicked();
    }
}
