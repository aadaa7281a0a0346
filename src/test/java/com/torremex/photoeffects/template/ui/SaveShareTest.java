/*
 * Drives the SaveShare activity under Robolectric: it gets an image path in its Path extra, saves
 * the image to the shared Pictures folder, shares it through ACTION_SEND and asks before leaving
 * an unsaved picture. Most tests open it on a 40 by 30 PNG written into the app's external files
 * dir, with storage granted. Toasts, dialogs, broadcasts and started activities are read back from
 * Robolectric's shadows. Finishing waits for the ad's posted close, so it is checked after
 * idle(0).
 */
package com.torremex.photoeffects.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.torremex.photoeffects.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest extends AppTestBase {

    @Test
    public void saveWritesTheImageOnceToPicturesAndScansIt() throws Exception {
        SaveShare screen = open();
        File dir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES + "/" + screen.getString(R.string.app_name));
        // One tap must leave exactly one file, named IMG_ plus a date and time stamp with the
        // .jpeg extension and 30 pixels high like the source. It must also announce that file's
        // URI with a media scanner broadcast.
        screen.findViewById(R.id.ImgSave).performClick();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Picture is saved!", ShadowToast.getTextOfLatestToast());

        // With the file deleted, a second tap writes nothing new yet still toasts, bringing the
        // total to two, so the screen saves a picture only once.
        saved[0].delete();
        screen.findViewById(R.id.ImgSave).performClick();
        assertEquals(0, dir.listFiles().length);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailedSaveSaysSoAndLeavingStillAsks() throws Exception {
        // A path with no file behind it makes the save fail, and since nothing was saved, back
        // still raises the confirm dialog.
        SaveShare screen = open("/missing.png");
        screen.findViewById(R.id.ImgSave).performClick();
        assertEquals("Picture is not saved!", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharesOnlineToAnyAppOrAnInstalledOne() throws Exception {
        SaveShare screen = open();
        screen.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // No package means the system may offer any app; the stream is the file URI of the
        // screen's filePath.
        assertNull(share.getPackage());
        assertEquals(Uri.fromFile(new File(screen.filePath)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Targeted shares check for the app first: without Facebook installed only a toast shows,
        // and once the Twitter package is installed the send intent is pinned to it.
        screen.findViewById(R.id.imgFacebook).performClick();
        assertEquals("Facebook is not instaled", ShadowToast.getTextOfLatestToast());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        screen.findViewById(R.id.imgTwitter).performClick();
        share = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", share.getPackage());

        // A RESULT_OK reply toasts that the image is shared and leaves the screen open, with
        // saveShare reading false.
        shadowOf(screen).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("Image is shared", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() > 1);
        idle(0);
        assertFalse(screen.isFinishing());
        assertFalse(screen.saveShare);
    }

    @Test
    public void offlineSharesOnlyToast() throws Exception {
        // A null active network counts as offline: each of the four share buttons only toasts and
        // starts no activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SaveShare screen = open();
        for (int id : new int[]{R.id.imgShare, R.id.imgFacebook, R.id.imgTwitter, R.id.imgInstagram}) {
            screen.findViewById(id).performClick();
            assertEquals("Please enable internet connection", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeASaveAsksFirst() throws Exception {
        SaveShare screen = open();
        screen.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // No dismisses the dialog and keeps the screen; the same dialog object then serves the
        // toolbar back button, whose Yes finishes the screen after the ad closes.
        confirm.findViewById(R.id.imgDialogNo).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.imgBtnBackSaveShare).performClick();
        confirm.findViewById(R.id.imgDialogYes).performClick();
        idle(0);
        assertTrue(screen.isFinishing());

        // A ChooseFilter built before the next SaveShare shows that home, after Yes, finishes that
        // earlier screen as well as this one.
        ChooseFilter filter = Robolectric.buildActivity(ChooseFilter.class, new Intent().putExtra("filePath", screen.filePath)).setup().get();
        screen = open();
        screen.findViewById(R.id.imgBtnHome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgDialogYes).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void leavingAfterASaveGoesAtOnceAfterTheAd() throws Exception {
        SaveShare screen = open();
        // Once saved, back and home skip the dialog and finish after the ad's close runs in
        // idle(0).
        screen.findViewById(R.id.ImgSave).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        idle(0);
        assertTrue(screen.isFinishing());

        ChooseFilter filter = Robolectric.buildActivity(ChooseFilter.class, new Intent().putExtra("filePath", screen.filePath)).setup().get();
        screen = open();
        screen.findViewById(R.id.ImgSave).performClick();
        screen.findViewById(R.id.imgBtnHome).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        assertTrue(filter.isFinishing());
    }

    private SaveShare open() throws Exception {
        // The default source is a 40 by 30 PNG, the size the save test checks against.
        return open(photo(new File(app.getExternalFilesDir(null), "filter.png"), 40, 30, Bitmap.CompressFormat.PNG).getPath());
    }

    private SaveShare open(String path) {
        // Storage is granted before setup so the screen starts with permission in place.
        grantStorage();
        return Robolectric.buildActivity(SaveShare.class, new Intent().putExtra("Path", path)).setup().get();
    }
}
