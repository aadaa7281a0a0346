/*
 * Each test writes a photo, starts ChooseFilter with its path and file Uri, and checks what the
 * screen shows and stores. The checks cover how the photo is fitted to the holder and how taps on
 * the filter list change the shown bitmap and the typeImg preference. They also cover the hint
 * dialog shown only once, and the saved result and original handed to SaveShare. The screen opens
 * on the first filter, which gives gray pixels, and each tap filters the unfiltered photo again.
 */
package com.torremex.photoeffects.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.helper.DialogNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseFilterTest extends AppTestBase {

    @Test
    public void appliesFiltersToTheOriginalAndHandsTheResultToSaveShare() throws Exception {
        grantStorage();
        // A PNG keeps the exact red and blue, so pixel checks can be strict.
        ActivityController<ChooseFilter> controller = open(photo(new File(app.getCacheDir(), "framed.png"), 400, 300,
                Bitmap.CompressFormat.PNG));
        ChooseFilter screen = controller.get();
        Bitmap shown = shown(screen);
        // This 400x300 photo is fitted to the holder's width.
        assertEquals(screen.findViewById(R.id.relativeImageHolder).getWidth(), shown.getWidth());
        // Pixel (10, 10) lies in the red half. Equal channels there show the first filter is
        // already applied when the screen opens.
        assertGray(shown.getPixel(10, 10));
        // Only DialogNotification dialogs are counted, and the only one is the first-run hint.
        assertEquals(1, hints());

        RecyclerView list = screen.findViewById(R.id.recyclerFiltersHolder);
        String[] names = screen.getResources().getStringArray(R.array.filter_names);
        // Eight items: the length of filter_names, which the adapter shows.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(names[0], ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText());

        tap(list, 1);
        // This point is in the blue half, yet sepia gives red above green above blue.
        int sepia = shown(screen).getPixel(shown.getWidth() - 10, 10);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        // typeImg is not the list position: item 1 stores "1" and item 5 stores "2".
        assertEquals("1", typeImg(screen));
        tap(list, 5);
        // Item 5 turns the red half to exact cyan.
        assertEquals(Color.CYAN, shown(screen).getPixel(10, 10));
        assertEquals("2", typeImg(screen));
        tap(list, 2);
        // Each filter starts from the unfiltered photo, so red after cyan is still the red table's colour.
        assertEquals(Color.RED, shown(screen).getPixel(10, 10));

        // Next shows a dialog while the result is saved off the main thread, and SaveShare starts
        // once saving ends.
        screen.findViewById(R.id.imgChooseFilterNext).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent next = waitForStartedActivity(screen);
        assertEquals(SaveShare.class.getName(), next.getComponent().getClassName());
        // "Path" holds the filtered result, so its red pixel is the last filter chosen, red.
        assertEquals(Color.RED, BitmapFactory.decodeFile(next.getStringExtra("Path")).getPixel(10, 10));
        // "filePathOrg" names the unfiltered original.png.
        assertTrue(new File(next.getStringExtra("filePathOrg")).getName().equals("original.png"));
        // By the time SaveShare's intent is seen, the progress dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After a pause and resume, the list and image still respond, and item 0 gives gray again.
        controller.pause().resume();
        tap(list, 0);
        assertGray(shown(screen).getPixel(10, 10));
    }

    @Test
    public void showsTheFirstRunHintOnce() throws Exception {
        grantStorage();
        File photo = photo(new File(app.getCacheDir(), "p.png"), 40, 30, Bitmap.CompressFormat.PNG);
        // Opening twice counts only one hint, since the first open stores "1" under dialogFirst.
        open(photo);
        open(photo);
        assertEquals(1, hints());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("dialogFirst", null));
    }

    @Test
    public void fitsEachPhotoShapeToTheHolder() throws Exception {
        grantStorage();
        // Square, wide, tall and near-square photos.
        int[][] sizes = {{100, 100}, {600, 120}, {60, 600}, {100, 80}};
        for (int[] size : sizes) {
            ChooseFilter screen = open(photo(new File(app.getCacheDir(), size[0] + "x" + size[1] + ".png"),
                    size[0], size[1], Bitmap.CompressFormat.PNG)).get();
            View holder = screen.findViewById(R.id.relativeImageHolder);
            Bitmap shown = shown(screen);
            String name = size[0] + "x" + size[1];
            // The shown bitmap must fit inside the holder and touch at least one of its sides.
            assertTrue(name, shown.getWidth() <= holder.getWidth() && shown.getHeight() <= holder.getHeight());
            assertTrue(name, shown.getWidth() == holder.getWidth() || shown.getHeight() == holder.getHeight());
            // Its shape must stay within 0.05 of the photo's. For 600x120 the ratio 5.0 must be
            // kept, so a 480-wide bitmap is 96 high.
            assertEquals(name, size[0] / (float) size[1], shown.getWidth() / (float) shown.getHeight(), 0.05f);
        }
    }

    @Test
    public void keepsShowingThePhotoWhenTheOriginalCannotBeWritten() throws Exception {
        grantStorage();
        // A directory at original.png's path makes writing that file fail. The photo must still be
        // shown and filtered.
        new File(ChooseFrameTest.savedFile(app, "original.png")).mkdirs();
        ChooseFilter screen = open(photo(new File(app.getCacheDir(), "p.png"), 40, 30, Bitmap.CompressFormat.PNG)).get();
        assertGray(shown(screen).getPixel(10, 10));
    }

    @Test
    public void finishesWithoutStoragePermission() throws Exception {
        Intent intent = new Intent(app, ChooseFilter.class).putExtra("filePath", "/none.png");
        // Without grantStorage, create alone leaves the screen finishing.
        assertTrue(Robolectric.buildActivity(ChooseFilter.class, intent).create().get().isFinishing());
    }

    private ActivityController<ChooseFilter> open(File photo) {
        // ChooseFilter is given the same two extras that ChooseFrame passes to it.
        Intent intent = new Intent(app, ChooseFilter.class).putExtra("filePath", photo.getAbsolutePath())
                .putExtra("fileUri", android.net.Uri.fromFile(photo).toString());
        ActivityController<ChooseFilter> controller = Robolectric.buildActivity(ChooseFilter.class, intent).setup();
        // Runs the work the screen posted while starting, before the test reads the image.
        idle(0);
        return controller;
    }

    private static Bitmap shown(ChooseFilter screen) {
        // This cast expects the screen to set a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgChooseFilterImage)).getDrawable()).getBitmap();
    }

    private static String typeImg(ChooseFilter screen) {
        return PreferenceManager.getDefaultSharedPreferences(screen).getString("typeImg", null);
    }

    private static int hints() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogNotification) {
                count++;
            }
        }
        return count;
    }

    private static void assertGray(int color) {
        // The colour goes into the failure message as hex.
        assertTrue(Integer.toHexString(color), Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color));
    }

    /** A tap on the list's item at this position, as a finger gives it. */
    private static void tap(RecyclerView list, int position) {
        // Scrolling first makes the item have a view holder. Without one,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        idle(400); // past the double-tap time of the list's gesture detector
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The item's left and top are relative to the list, so this is the item's centre in the
        // coordinates the list receives.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point make a single tap, which goes through the
        // screen's touch listener rather than a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits for the background save to start the next screen. */
    static Intent waitForStartedActivity(android.app.Activity screen) throws InterruptedException {
        // Up to 500 rounds of about 10 ms give the save roughly five seconds.
        for (int i = 0; i < 500; i++) {
            // Idling runs what the background save posts back to the main thread, such as starting
            // the next screen.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }
}
