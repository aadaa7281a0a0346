/*
 * Drives the MainScreen activity under Robolectric through its start, gallery, camera, promotion,
 * privacy policy and exit paths. It reads what the screen starts from the shadow activity, and its
 * dialogs and toasts from the shadow classes. Each test builds the screen with launch() and calls
 * idle() between steps, so the timing checks rest on how much idle time each test runs.
 * InterstitialAd.show() opens the ad and posts its onAdClosed to the main looper, so finishing
 * only shows up after an idle call. The print helper walks the view tree to log what the first
 * screen shows.
 */
package com.torremex.photoeffects.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.helper.ImageHelper;
import com.torremex.photoeffects.template.manager.WebelinxAdManager;
import com.torremex.photoeffects.template.promotion.PromoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsLoadingThenStartAdThenBannerAndAsksForStorage() {
        // Right after launch, before any time passes, the loading overlay and its indicator are
        // up, storage permission has been requested and the banner holder already holds an AdView
        // as its first child.
        MainScreen screen = launch().get();
        View loading = screen.findViewById(R.id.loading_holder);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avi).getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        RelativeLayout banner = screen.findViewById(R.id.BannerHolder);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The loading time comes from a string resource, so the check brackets it: 300 ms short of
        // it the overlay still shows, and 100 ms past it the overlay is gone.
        int loadingMs = Integer.parseInt(screen.getString(R.string.loading_time_ms));
        idle(loadingMs - 300);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(400);
        // The start ad was shown (the fade-out path clears showAppStart) and its close hid the overlay.
        assertTrue(screen.showAppStart);
        assertEquals(View.GONE, loading.getVisibility());
        // Logs each shown view that has an app id, so a test run lists what the first screen holds
        // once loading is over.
        print(screen.getWindow().getDecorView());
    }

    @Test
    public void loadingTimeCountsOnlyWhileTheScreenIsInFront() {
        ActivityController<MainScreen> controller = launch();
        View loading = controller.get().findViewById(R.id.loading_holder);
        // Only time while resumed counts: 2000 ms before the pause plus 900 ms after the resume is
        // 2900 ms and leaves the overlay up, and 200 ms more, 3100 ms in all, hides it; the 5000
        // ms spent paused adds nothing.
        idle(2000);
        controller.pause();
        idle(5000);
        controller.resume();
        idle(900);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(200);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void galleryPicksAnImageAndOpensChooseFrame() {
        // Storage is granted first so the gallery tap goes straight to the picker instead of the
        // permissions dialog.
        grantStorage();
        MainScreen screen = launch().get();
        screen.findViewById(R.id.imgGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The picked content URI must resolve through a provider at the gallery authority; the
        // path set here is what the screen has to forward as filePath, with the URI itself as
        // fileUri.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.path = "/sdcard/DCIM/picked.jpg";
        Uri picked = Uri.parse("content://gallery/images/7");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent frame = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseFrame.class.getName(), frame.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/picked.jpg", frame.getStringExtra("filePath"));
        assertEquals(picked.toString(), frame.getStringExtra("fileUri"));
    }

    @Test
    public void withoutStoragePermissionThePermissionsDialogOpensSettingsOrCloses() {
        MainScreen screen = launch().get();
        // Activities started during launch are cleared so the next read returns only what the
        // dialog's positive button opens.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.imgGallery).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.writing_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        screen.findViewById(R.id.imgCamera).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses: the dialog closes and nothing is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cameraTakesAPhotoThroughTheFileProviderAndOpensChooseFilter() throws Exception {
        grantStorage();
        // The camera feature flag decides the path: set here, the tap starts a capture; cleared in
        // the next test, it ends in the no-camera toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        MainScreen screen = launch().get();
        screen.findViewById(R.id.imgCamera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The test expects the output to be a content URI whose authority equals the app_id_string
        // resource.
        assertEquals(screen.getString(R.string.app_id_string), output.getAuthority());

        // A 40 by 30 JPEG is written where ImageHelper.createImageFile() points, and the result
        // carries null data, so the screen has to find the photo from its own state rather than
        // from the result.
        File file = photo(ImageHelper.createImageFile(), 40, 30, Bitmap.CompressFormat.JPEG);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Intent filter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseFilter.class.getName(), filter.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), filter.getStringExtra("filePath"));
        assertEquals(output.toString(), filter.getStringExtra("fileUri"));
    }

    @Test
    public void withoutACameraTheNoCameraToastShows() {
        grantStorage();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        MainScreen screen = launch().get();
        screen.findViewById(R.id.imgCamera).performClick();
        assertEquals(screen.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void moreAppsOpensThePromoWallWithTheChannelLink() {
        MainScreen screen = launch().get();
        screen.findViewById(R.id.imgMoreApps).performClick();
        Intent promo = shadowOf(screen).getNextStartedActivity();
        assertEquals(PromoWall.class.getName(), promo.getComponent().getClassName());

        // The promo intent is replayed into a built PromoWall; its content view's first child is a
        // TextView whose first URLSpan must be the channel link.
        PromoWall wall = Robolectric.buildActivity(PromoWall.class, promo).setup().get();
        TextView link = (TextView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(wall.getString(R.string.link_to_channel), spans[0].getURL());
    }

    @Test
    public void privacyPolicyShowsTappableLinksAndBackLeavesAfterTheAd() {
        MainScreen screen = launch().get();
        screen.findViewById(R.id.privacyPolicy).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), open.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView text = policy.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);
        }
        // Back does not finish at once: the ad opens first, and its close, posted to the main
        // looper, only finishes the activity after idle(0).
        policy.onBackPressed();
        assertFalse(policy.isFinishing());
        idle(0);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backShowsTheExitAdThenFinishesAndTheManagerLetsGo() {
        ActivityController<MainScreen> controller = launch();
        MainScreen screen = controller.get();
        // 4000 ms is past the loading time seen in the timing test, so the start sequence is over
        // before back is pressed.
        idle(4000);
        WebelinxAdManager manager = WebelinxAdManager.getInstance();
        AdView banner = (AdView) ((RelativeLayout) screen.findViewById(R.id.BannerHolder)).getChildAt(0);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        idle(0);
        assertTrue(screen.isFinishing());

        // Destroying the screen must drop the banner's listener and clear the manager singleton,
        // so a fresh launch builds a new manager instead of reusing the old one.
        controller.destroy();
        assertNull(banner.getAdListener());
        assertNull(WebelinxAdManager.getInstance());
        launch();
        assertNotSame(manager, WebelinxAdManager.getInstance());
    }

    /** Prints the views with an id that the screen shows, so that a run shows the first screen. */
    private static void print(View view) {
        // Only views shown on screen with an id from the app's own resource package (top byte
        // 0x7f) are logged; framework and unset ids are skipped, and each ViewGroup is walked
        // recursively.
        if (view.isShown() && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            System.out.println("MainScreen shows " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
