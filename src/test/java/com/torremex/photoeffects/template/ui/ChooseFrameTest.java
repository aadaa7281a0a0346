/*
 * Each test writes a photo, opens ChooseFrame with a path, a Uri or both, and checks how the photo
 * is fitted to the holder and saved as original.png. It also checks picking a frame, merging photo
 * and frame into filter.png for ChooseFilter, failed writes, EXIF orientation, reading through a
 * content Uri, and sampled decoding. savedFile, rotated and assertNear are shared with
 * ChooseFilterTest.
 */
package com.torremex.photoeffects.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.photoeffects.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseFrameTest extends AppTestBase {

    @Test
    public void framesAPhotoAndHandsItToChooseFilter() throws Exception {
        File photo = photo(new File(app.getCacheDir(), "wide.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        // The path and the Uri both point to the same file.
        ChooseFrame screen = open(photo.getAbsolutePath(), Uri.fromFile(photo).toString());
        View holder = screen.findViewById(R.id.relativeImageHolder);
        Bitmap shown = shownBitmap(screen);
        // A wide 4:3 photo fills the holder's width and leaves some of its height free.
        assertEquals(holder.getWidth(), shown.getWidth());
        assertTrue(shown.getHeight() < holder.getHeight());
        // original.png is written at the shown size, not the photo's 400 pixels.
        assertEquals(shown.getWidth(), BitmapFactory.decodeFile(savedFile(screen, "original.png")).getWidth());

        RecyclerView frames = screen.findViewById(R.id.recyclerFrameHolder);
        assertEquals(3, frames.getAdapter().getItemCount());
        // The three frames come from FramesAdapter, so child 1 is frame2.
        frames.getChildAt(1).performClick();
        ImageView frame = screen.findViewById(R.id.imgChooseFrameFrameImage);
        // getCreatedFromResId tells which resource the frame's drawable came from.
        assertEquals(R.drawable.frame2, shadowOf(frame.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.imgChooseFrameNext).performClick();
        // This screen starts ChooseFilter right away, so no waiting is needed, unlike
        // ChooseFilter's save.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseFilter.class.getName(), next.getComponent().getClassName());
        String merged = savedFile(screen, "filter.png");
        // filePath and fileUri both name filter.png, the photo merged with its frame.
        assertEquals(merged, next.getStringExtra("filePath"));
        assertEquals(Uri.fromFile(new File(merged)).toString(), next.getStringExtra("fileUri"));
        Bitmap result = BitmapFactory.decodeFile(merged);
        // The photo is kept in RGB_565, so its colours are near the frame's and the photo's.
        assertNear(Color.parseColor("#1E88E5"), result.getPixel(0, 0));
        // This point is a quarter of the way across, inside the photo's red half.
        assertNear(Color.RED, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));

        screen.findViewById(R.id.imgChooseFrameBack).performClick();
        // Back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void framesAPhotoThatFitsTheHolderExactly() throws Exception {
        File first = photo(new File(app.getCacheDir(), "a.jpg"), 40, 30, Bitmap.CompressFormat.JPEG);
        // This first opening only measures the holder's width.
        int width = open(first.getAbsolutePath(), null).findViewById(R.id.relativeImageHolder).getWidth();
        // A photo exactly as wide as the holder tests the case where no scaling is needed. With a
        // holder 480 wide, the photo is 480x240.
        File photo = photo(new File(app.getCacheDir(), "fit.png"), width, width / 2, Bitmap.CompressFormat.PNG);
        ChooseFrame screen = open(photo.getAbsolutePath(), null);
        screen.findViewById(R.id.imgChooseFrameNext).performClick();
        // Next still goes on to ChooseFilter in that case.
        assertEquals(ChooseFilter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepsThePhotoAndStaysWhenAFileCannotBeWritten() throws Exception {
        // Directories at both output paths make both writes fail.
        new File(savedFile(app, "original.png")).mkdirs();
        new File(savedFile(app, "filter.png")).mkdirs();
        File photo = photo(new File(app.getCacheDir(), "p.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        ChooseFrame screen = open(photo.getAbsolutePath(), Uri.fromFile(photo).toString());
        // A failed write must not recycle the bitmap still on screen.
        assertFalse(shownBitmap(screen).isRecycled());
        screen.findViewById(R.id.imgChooseFrameNext).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Next stays on this screen and shows this toast instead.
        assertEquals("Picture is not saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turnsPhotosUprightFromTheirExifOrientation() throws Exception {
        // Each row gives the orientation, then the colour expected at the start of reading order
        // and at the end.
        int[][] cases = {
                {ExifInterface.ORIENTATION_NORMAL, Color.RED, Color.BLUE},
                {ExifInterface.ORIENTATION_ROTATE_90, Color.RED, Color.BLUE},
                {ExifInterface.ORIENTATION_ROTATE_180, Color.BLUE, Color.RED},
                {ExifInterface.ORIENTATION_ROTATE_270, Color.BLUE, Color.RED},
        };
        for (int[] c : cases) {
            // The pixels stay red-left, blue-right, and only the EXIF tag changes.
            File photo = rotated(new File(app.getCacheDir(), "r" + c[0] + ".jpg"), c[0]);
            Bitmap shown = shownBitmap(open(photo.getAbsolutePath(), null));
            // 90 and 270 turn the 400x300 photo to stand taller than it is wide.
            boolean turned = c[0] == ExifInterface.ORIENTATION_ROTATE_90 || c[0] == ExifInterface.ORIENTATION_ROTATE_270;
            assertEquals("orientation " + c[0], turned, shown.getHeight() > shown.getWidth());
            // The photo's left half, red, ends up first in reading order when it turns clockwise.
            int w = shown.getWidth(), h = shown.getHeight();
            // Points sit an eighth in from each end along the long side: left to right when not
            // turned, top to bottom when turned.
            int first = turned ? shown.getPixel(w / 2, h / 8) : shown.getPixel(w / 8, h / 2);
            int last = turned ? shown.getPixel(w / 2, h - h / 8) : shown.getPixel(w - w / 8, h / 2);
            // 180 and 270 put blue first. 0 and 90 keep red first.
            assertEquals("orientation " + c[0], c[1], dominant(first));
            assertEquals("orientation " + c[0], c[2], dominant(last));
        }
    }

    @Test
    public void fallsBackToTheContentUriWhenThePathIsMissing() throws Exception {
        // Registers Gallery under the "gallery" authority, so the Uri below reaches it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.file = rotated(new File(app.getCacheDir(), "shared.jpg"), ExifInterface.ORIENTATION_ROTATE_90);
        // A null path makes the screen read through the Uri.
        ChooseFrame screen = open(null, "content://gallery/1");
        // The host's MediaStore gives a blank square for any content Uri; it is shown, fitted.
        assertEquals(screen.findViewById(R.id.relativeImageHolder).getWidth(), shownBitmap(screen).getWidth());
    }

    @Test
    public void samplesLargePhotosDownTowardTheRequestedSize() throws Exception {
        File photo = photo(new File(app.getCacheDir(), "big.png"), 800, 600, Bitmap.CompressFormat.PNG);
        // The screen is opened only to call its decode method.
        ChooseFrame screen = open(photo.getAbsolutePath(), null);
        // The height asks for 2, the width for 4: the larger wins.
        assertEquals(200, screen.decodeSampledBitmapFromFile(photo.getAbsolutePath(), 200, 300).getWidth());
        // The requested size equals the photo's, so it is decoded whole.
        assertEquals(800, screen.decodeSampledBitmapFromFile(photo.getAbsolutePath(), 800, 600).getWidth());
        // Here the width asks for 1 and the height for 2, so 800 becomes 400.
        assertEquals(400, screen.decodeSampledBitmapFromFile(photo.getAbsolutePath(), 800, 300).getWidth());
    }

    private ChooseFrame open(String path, String uri) {
        Intent intent = new Intent(app, ChooseFrame.class).putExtra("filePath", path).putExtra("fileUri", uri);
        // setup() takes the screen through create, start and resume, so its views are laid out.
        ChooseFrame screen = Robolectric.buildActivity(ChooseFrame.class, intent).setup().get();
        idle(0);
        return screen;
    }

    private static Bitmap shownBitmap(ChooseFrame screen) {
        ImageView preview = screen.findViewById(R.id.imgChooseFrameImage);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    static String savedFile(android.content.Context context, String name) {
        // The saved files sit in the app's external files directory, in a subfolder named by the
        // data directory's absolute path.
        return new File(context.getExternalFilesDir(android.os.Environment.getDataDirectory().getAbsolutePath()), name)
                .getAbsolutePath();
    }

    /** A 400x300 photo, red on the left and blue on the right, with this EXIF orientation. */
    static File rotated(File file, int orientation) throws Exception {
        // The pixels are written upright, and only the tag below says how to turn them.
        photo(file, 400, 300, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // saveAttributes writes the new tag back into the JPEG.
        exif.saveAttributes();
        return file;
    }

    static void assertNear(int expected, int actual) {
        // Each channel must be within 11, enough for RGB_565 and JPEG losses.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    static int dominant(int color) {
        // Only red and blue are compared, and a tie counts as blue.
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }
}
