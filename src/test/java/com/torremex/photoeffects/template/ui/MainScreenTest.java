package com.torremex.photoeffects.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.manager.WebelinxAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsLoadingThenStartAdThenBannerAndAsksForStorage() {
        ActivityController<MainScreen> controller = launch();
        MainScreen screen = controller.get();
        View loading = screen.findViewById(R.id.loading_holder);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avi).getVisibility());
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        RelativeLayout banner = screen.findViewById(R.id.BannerHolder);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        int loadingMs = Integer.parseInt(screen.getString(R.string.loading_time_ms));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loadingMs - 300));
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The start ad was shown (the fade-out path clears showAppStart) and its close hid the overlay.
        assertTrue(screen.showAppStart);
        assertEquals(View.GONE, loading.getVisibility());
        print(screen.getWindow().getDecorView());
    }

    /** Prints the views with an id that the screen shows, so that a run shows the first screen. */
    private static void print(View view) {
        if (view.isShown() && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            System.out.println("MainScreen shows " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                print(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }
}
