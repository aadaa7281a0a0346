/*
 * Tests WebelinxAdManager under Robolectric: interstitials shown by name only while inApp is set,
 * open and close callbacks going to whichever listener is set at that moment, and banner
 * callbacks. The assertions rely on interstitials being loaded as soon as they are requested. They
 * also rely on a shown one opening at once and closing when the main looper idles.
 */
package com.torremex.photoeffects.template.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebelinxAdManagerTest {

    private Activity activity;
    private WebelinxAdManager manager;

    @Before
    public void createManager() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new WebelinxAdManager(activity);
        // The constructor loads only StartAd and Ad, so without this call showUnityAd would always
        // return false.
        manager.loadUnityExitAd(activity);
    }

    @Test
    public void interstitialsShowByNameOnlyInAppAndCloseReachesTheCurrentListener() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.setAdManagerListener(first);

        // inApp is static and outlives a single test, so it is set here on purpose. While it is
        // false, showing returns false even for loaded ads.
        WebelinxAdManager.inApp = false;
        assertFalse(manager.showAd("Ad"));
        assertFalse(manager.showStartAd());
        assertFalse(manager.showUnityAd());

        WebelinxAdManager.inApp = true;
        // The open callback fires inside show() and goes to first. Swapping listeners before the
        // looper idles sends the close to second.
        assertTrue(manager.showAd("Ad"));
        manager.setAdManagerListener(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show Ad"), first.events);
        assertEquals(List.of("close Ad"), second.events);

        assertTrue(manager.showStartAd());
        assertTrue(manager.showUnityAd());
        // A name that was never loaded is not in the map, so showAd returns false.
        assertFalse(manager.showAd("Unknown"));
        shadowOf(Looper.getMainLooper()).idle();
        // The opens are recorded in call order as each show happens. The closes follow only once
        // the looper idles, in the same order.
        assertEquals(List.of("close Ad", "show StartAd", "show ExitAd", "close StartAd", "close ExitAd"),
                second.events);
        // A closed interstitial is ready again.
        assertTrue(manager.showAd("Ad"));
    }

    @Test
    public void bannerEventsReachTheListener() {
        Recorder recorder = new Recorder();
        manager.setAdManagerListener(recorder);
        AdView banner = manager.getBanner(activity);
        // The "banner loaded" entry comes from the load in getBanner. The click comes from
        // performClick, and the failure is driven straight through the banner's own listener with
        // error code 3.
        banner.performClick();
        banner.getAdListener().onAdFailedToLoad(3);
        assertEquals(List.of("banner loaded", "banner clicked", "banner failed"), recorder.events);
    }

    /**
     * Turns each callback into a string in arrival order. The native callbacks stay empty because
     * the manager does not call them.
     */
    private static class Recorder implements WebelinxAdManager.AdManagerListener {
        final List<String> events = new ArrayList<>();

        public void onInterstitialShow(String name) {
            events.add("show " + name);
        }

        public void onInterstitialClose(String name) {
            events.add("close " + name);
        }

        public void onBannerLoaded() {
            events.add("banner loaded");
        }

        public void onBannerFailedToLoad() {
            events.add("banner failed");
        }

        public void onBannerClicked() {
            events.add("banner clicked");
        }

        public void onNativeLoaded(NativeContentAd nativeContentAd) {
        }

        public void onNativeClicked() {
        }
    }
}
