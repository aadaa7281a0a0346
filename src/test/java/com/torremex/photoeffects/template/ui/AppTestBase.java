/*
 * Each screen test starts from a fresh app. Before each test the base takes the Robolectric
 * application and lets go of the current ad manager through exitApp(), so the next launch makes a
 * new one. It also sets MainScreen.permisWrite back to 1. Helpers grant the storage permissions,
 * launch MainScreen with the package's launch intent, move the main looper's clock on, and write
 * two-colour test photos. Gallery is a content provider that plays the part of a gallery app.
 */
package com.torremex.photoeffects.template.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.torremex.photoeffects.template.manager.WebelinxAdManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Starts the app's screens as the app does, with the state that the app keeps in statics reset. */
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // getInstance() is null in the first test or after an earlier exitApp. exitApp clears the
        // static instance only while it is still that manager.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
        // This static field survives from one test to the next in the same JVM, so it is reset
        // before every test.
        MainScreen.permisWrite = 1;
    }

    /**
     * Tests that skip this run without storage permission, as finishesWithoutStoragePermission
     * does.
     */
    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected ActivityController<MainScreen> launch() {
        // The intent is resolved from the manifest's launcher entry, so MainScreen gets what a
        // launcher would send. setup() takes it through create, start and resume until it is
        // visible.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainScreen.class, launcher).setup();
    }

    protected static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs every message that falls due in that
        // time. idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Writes a photo whose left half is red and right half blue. */
    protected static File photo(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Integer division splits the columns. At width 400, columns 0 to 199 are red and
                // 200 to 399 are blue. At width 5, columns 0 and 1 are red and 2 to 4 are blue.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        // file must have a parent directory, or getParentFile() returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 makes no difference to PNG, which keeps exact colours. JPEG stays lossy,
            // so the tests read JPEG colours with a tolerance or away from the seam.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** A gallery app's provider: its rows name the picked file's path, and it serves the file. */
    public static class Gallery extends ContentProvider {
        /**
         * These are static because Robolectric creates the provider, not the test. A test sets
         * them before the screen queries.
         */
        static String path;
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            // A single row holds path in the DATA column. While path is unset the value is null,
            // which leaves the screen with only the Uri to read.
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The same file is served read-only for any Uri and any mode.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null and delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
