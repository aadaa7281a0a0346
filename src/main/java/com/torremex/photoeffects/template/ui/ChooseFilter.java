/*
 * Loads a photo named by the launching intent, turns it upright and fits it to the image holder,
 * then previews it through a list of GPU filters, finally saving the chosen result and handing off
 * to SaveShare. The layout callback sizes and saves the unfiltered image as original.png, and each
 * filter tap decodes that file again, so filters never stack. The filters list must be built
 * before the layout callback or a tap reads it, which Init and onResume ensure. Next saves the
 * shown bitmap as filter.png on a background task. The same activity also hosts the banner and the
 * interstitial through the ad manager callbacks.
 */
package com.torremex.photoeffects.template.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.adapter.RecyclerAdapter;
import com.torremex.photoeffects.template.helper.DialogNotification;
import com.torremex.photoeffects.template.manager.WebelinxAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * Handles clicks on the back and next buttons itself and receives banner and interstitial events
 * as the ad manager's listener.
 */
public class ChooseFilter extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
    /**
     * Set to the newest instance in each onCreate.
     */
    public static ChooseFilter chooseFilter;
    private static int PERMISSION_REQUEST;
    private static String[] PERMISSION_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public boolean choose = true;
    RecyclerAdapter adapter;
    RecyclerView recView;
    ImageView imgPreview, imgBack, imgNext;
    RelativeLayout relativeImageHolder, BannerHolder;
    /**
     * Scratch reference used while building the lookup filters; initFilters leaves it null at the
     * end.
     */
    GPUImageLookupFilter amatorka;
    /**
     * Index order is grayscale, sepia, then six colour lookup filters; a tapped list position is
     * used directly as the index here, so the adapter's rows must follow the same order.
     */
    private ArrayList<GPUImageFilter> filters;
    private ProgressDialog dialog;
    /**
     * Working image: decoded, rotated, then replaced by the copy rescaled to the holder, and kept
     * unfiltered.
     */
    Bitmap myBitmap;
    /**
     * First the display size, used as the decode bound; the layout callback then overwrites them
     * with the holder size, which rescaleBitmap reads.
     */
    int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
    String message;
    /**
     * Path of original.png, written once after layout; filter taps decode from it so that each
     * filter applies to the unfiltered image.
     */
    private String filePathOrg;
    public static boolean counterFinished;
    public static int clickCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_filter);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SCREEN_WIDTH = displayMetrics.widthPixels;
        SCREEN_HEIGHT = displayMetrics.heightPixels;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        chooseFilter = this;
        // Both statics are reset on every creation of this screen.
        counterFinished = false;
        clickCounter = 6;
        // Stores "0" under the key "hight" in the "banner" preferences each time the screen is
        // created.
        getSharedPreferences("banner", Context.MODE_PRIVATE).edit().putString("hight", "0").apply();
        // On API 23 and up, the screen closes at once when either storage permission is missing;
        // nothing here requests them. finish() does not end onCreate, so the ad setup below still
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initAll();
            } else {
                finish();
            }
        } else
            initAll();
        // The listener is attached only if an instance exists after the create attempt.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }

    /**
     * Adds a banner only when Init has already found the holder; if the screen finished before
     * Init, the holder is null and onResume looks it up instead.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which sets the flag back to true.
        WebelinxAdManager.inApp = false;
    }

    /**
     * Two intent shapes are read. With "Type", filePath is decoded at full size with no rotation.
     * Without it, a sampled decode is tried first, then the content URI, then EXIF rotation is
     * applied. With neither extra, myBitmap stays null.
     */
    private void initAll() {
        Init();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("typeImg", "1").apply();
        if (getIntent().hasExtra("Type")) {
            if (getIntent().hasExtra("filePath")) {
                myBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
            }
        } else if (getIntent().hasExtra("filePath")) {
            String filePath = getIntent().getStringExtra("filePath");
            Uri imageUri = null;
            // Returns null when the path cannot be decoded, and the image is then read from the
            // "fileUri" extra.
            myBitmap = decodeSampledBitmapFromFile(filePath, SCREEN_WIDTH, SCREEN_HEIGHT);
            if (myBitmap == null) {
                imageUri = Uri.parse(getIntent().getStringExtra("fileUri"));
                try {
                    myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                } catch (IOException e) {
                    // A failed URI load closes the screen and returns before the layout callback
                    // is registered.
                    e.printStackTrace();
                    finish();
                    return;
                }
            }

            // A null filePath makes the ExifInterface constructor throw NullPointerException. That
            // case reads the orientation from the content URI stream instead, but only on API 24
            // and up, where the InputStream constructor exists; otherwise the angle stays 0.
            int rotationAngle = 0;
            try {
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                rotationAngle = exifToDegrees(orientation);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                if (imageUri != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                            ExifInterface exif = new ExifInterface(inputStream);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                            rotationAngle = exifToDegrees(orientation);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            // Rotation by 90 or 270 swaps the sides, so a 3000x4000 image becomes 4000x3000; with
            // angle 0 the pixels are copied unchanged.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
        }
        // The holder's size is known only after layout. The listener removes itself first, so this
        // body runs once.
        relativeImageHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                relativeImageHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SCREEN_WIDTH = relativeImageHolder.getWidth();
                SCREEN_HEIGHT = relativeImageHolder.getHeight();
                myBitmap = rescaleBitmap(myBitmap);
                // The preview view is sized to exactly the rescaled bitmap and centred in the
                // holder.
                RelativeLayout.LayoutParams llParam = new RelativeLayout.LayoutParams(myBitmap.getWidth(), myBitmap.getHeight());
                llParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imgPreview.setLayoutParams(llParam);
                imgPreview.setImageBitmap(myBitmap);
                // Saved before any filter is applied, so later taps start from unfiltered pixels.
                filePathOrg = SaveBitmap(myBitmap, true);
                GPUImage imageProcessor = new GPUImage(ChooseFilter.this);
                imageProcessor.setImage(myBitmap);
                // Filter 0, grayscale, is shown first. Only the preview gets the filtered copy,
                // and that drawable is what Next saves.
                imageProcessor.setFilter(filters.get(0));
                Bitmap filteredBitmap = imageProcessor.getBitmapWithFilterApplied();
                imgPreview.setImageBitmap(filteredBitmap);
                // After the result is read, a pass-through filter is swapped in and the image is
                // dropped from the processor.
                imageProcessor.setFilter(new GPUImageFilter());
                imageProcessor.deleteImage();
            }
        });
    }

    /**
     * Filters are built before the tap listener that indexes them is added. The progress dialog
     * cannot be cancelled, so input stays blocked while a save is running.
     */
    private void Init() {
        imgPreview = findViewById(R.id.imgChooseFilterImage);
        BannerHolder = findViewById(R.id.BannerHolder);
        imgNext = findViewById(R.id.imgChooseFilterNext);
        imgNext.setOnClickListener(this);
        imgBack = findViewById(R.id.imgChooseFilterBack);
        imgBack.setOnClickListener(this);
        relativeImageHolder = findViewById(R.id.relativeImageHolder);
        recView = findViewById(R.id.recyclerFiltersHolder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter(this);
        recView.setAdapter(adapter);
        initFilters();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        // Every tap builds a fresh GPUImage and decodes original.png from disk, so the tapped
        // filter replaces the previous one instead of adding to it.
        recView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                GPUImage imageProcessor = new GPUImage(ChooseFilter.this);
                imageProcessor.setImage(BitmapFactory.decodeFile(filePathOrg));
                imageProcessor.setFilter(filters.get(position));
                Bitmap filteredBitmap = imageProcessor.getBitmapWithFilterApplied();

                imgPreview.setImageBitmap(filteredBitmap);

                imageProcessor.setFilter(new GPUImageFilter());
                // Positions 0 and 1, grayscale and sepia, record typeImg "1"; the colour lookups
                // record "2".
                if (position > 1)
                    PreferenceManager.getDefaultSharedPreferences(ChooseFilter.this).edit().putString("typeImg", "2").apply();
                else
                    PreferenceManager.getDefaultSharedPreferences(ChooseFilter.this).edit().putString("typeImg", "1").apply();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The first-run flag is stored as a string and parsed, so any non-numeric stored value
        // would throw NumberFormatException.
        int showIt = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ChooseFilter.this).getString("dialogFirst", "0"));
        if (showIt == 0) {
            new DialogNotification(this, getString(R.string.msg1)).show();
            PreferenceManager.getDefaultSharedPreferences(ChooseFilter.this).edit().putString("dialogFirst", "1").apply();
        }

    }

    /**
     * Chooses one scale factor, and each later matching test overrides an earlier one. A square
     * 800x800 in a 1080x1500 holder gives min(1.35, 1.875) = 1.35, so 1080x1080. An image already
     * as tall or as wide as the holder, and not larger on the other side, keeps scale 1. Other
     * shapes fit inside by the smaller ratio: 4000x3000 gives min(0.27, 0.5) = 0.27, so 1080x810.
     * Small images are scaled up the same way.
     */
    private Bitmap rescaleBitmap(Bitmap image) {

        int resolution = 0;
        float scalePercentage = 1;
        // pick a scaling case from how the bitmap compares to the holder size
        if (image.getWidth() == image.getHeight()) resolution = 1;
        if (image.getWidth() > SCREEN_WIDTH && image.getHeight() == SCREEN_HEIGHT)
            resolution = 2;
        if (image.getWidth() <= SCREEN_WIDTH && image.getHeight() == SCREEN_HEIGHT)
            resolution = 3;
        if (image.getWidth() == SCREEN_WIDTH && image.getHeight() > SCREEN_HEIGHT)
            resolution = 4;
        if (image.getWidth() == SCREEN_WIDTH && image.getHeight() <= SCREEN_HEIGHT)
            resolution = 5;
        switch (resolution) {
            case 1:
                scalePercentage = Math.min(((float) (SCREEN_WIDTH)) / ((float) (image.getWidth())), ((float) SCREEN_HEIGHT) / ((float) image.getHeight()));
                break;
            case 2:
                scalePercentage = ((float) (SCREEN_WIDTH)) / ((float) (image.getWidth()));
                break;
            case 3:
                break;
            case 4:
                scalePercentage = ((float) (SCREEN_HEIGHT)) / ((float) (image.getHeight()));
                break;
            case 5:
                break;
            default: {
                float scaleFactorW;
                final float scaleFactorH;
                if (image.getWidth() > image.getHeight()) {
                    scaleFactorW = (float) SCREEN_WIDTH / image.getWidth();
                    scaleFactorH = (float) SCREEN_HEIGHT / image.getHeight();
                    scalePercentage = Math.min(scaleFactorW, scaleFactorH);
                } else if (image.getWidth() < image.getHeight()) {
                    scaleFactorW = (float) SCREEN_WIDTH / image.getWidth();
                    scaleFactorH = (float) SCREEN_HEIGHT / image.getHeight();
                    scalePercentage = Math.min(scaleFactorW, scaleFactorH);
                } else {
                    scalePercentage = 0;
                }
                break;
            }
        }

        Log.v("SCALE_TEST", "scaleFactorNew " + (double) scalePercentage);
        // Flooring keeps the result from exceeding the holder by a rounding pixel.
        double newW = Math.floor(image.getWidth() * (double) scalePercentage);
        double newH = Math.floor(image.getHeight() * (double) scalePercentage);
        Log.v("SCALE_TEST", "newW " + newW + "x" + newH);
        // Scaling uses no filtering, so pixels are picked nearest-neighbour.
        image = Bitmap.createScaledBitmap(image, (int) newW, (int) newH, false);
        return image;
    }

    /**
     * Shrinks width in proportion when height loses sub, in integer arithmetic: (1080, 1920, 120)
     * gives 1080*1800/1920 = 1012, with the fraction truncated.
     */
    private int CalculateWidth(int width, int height, int sub) {
        return width * (height - sub) / height;
    }

    /**
     * The first pass reads only the bounds. The sample size comes from height, then is replaced by
     * the width ratio if the width is still too wide. A 4000x3000 image with bounds 1080x1920
     * gives round(1.56) = 2, then 2000 > 1080 gives round(3.70) = 4, so about 1000x750. The
     * decoder rounds non-power-of-two sizes down. RGB_565 halves memory and drops alpha, and null
     * is returned when decoding fails.
     */
    public Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgChooseFilterBack:
                onBackPressed();
                break;
            case R.id.imgChooseFilterNext:
                AsyncTaskHelper asyncTaskHelper = new AsyncTaskHelper();
                // Saves the bitmap currently shown, which is the last filtered result, not
                // myBitmap; the cast assumes the preview holds a BitmapDrawable.
                asyncTaskHelper.execute(((BitmapDrawable) imgPreview.getDrawable()).getBitmap(), null, null);
                break;
        }
    }

    /* Initialize filters in the array */
    private void initFilters() {
        // Rebuilt on every resume, so each call creates new filter objects and decodes the six
        // lookup table images again.
        filters = new ArrayList<>();
        filters.add(new GPUImageGrayscaleFilter());
        filters.add(new GPUImageSepiaFilter());
        amatorka = new GPUImageLookupFilter();
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amatorka_red));
        filters.add(amatorka);
        amatorka = new GPUImageLookupFilter();
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amatorka_green));
        filters.add(amatorka);
        amatorka = new GPUImageLookupFilter();
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amatorka_blue));
        filters.add(amatorka);
        amatorka = new GPUImageLookupFilter();
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amatorka_cyan));
        filters.add(amatorka);
        amatorka = new GPUImageLookupFilter();
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amatorka_magenta));
        filters.add(amatorka);
        amatorka = new GPUImageLookupFilter();
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amatorka_yellow));
        filters.add(amatorka);
        amatorka = new GPUImageLookupFilter();
        // The last filter is created only to be released, leaving amatorka null.
        amatorka.recycleBitmap();
        amatorka = null;
    }

    /**
     * Fixed file names mean each save overwrites the previous original.png or filter.png. The path
     * is returned when the write succeeded, and null when it failed.
     */
    private String SaveBitmap(Bitmap bitmap, boolean isOriginal) {
        File file = null;
        if (isOriginal)
            file = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() +
                    File.separator + "original.png");
        else
            file = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() +
                    File.separator + "filter.png");

        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless; the quality argument is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onDestroy() {
        // Bitmaps are released first; then the first banner child, assumed to be an AdView, is
        // destroyed.
        super.onDestroy();
        Log.e("TAG", "DESTROY");
        ClearMemory();
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filters and adapter are rebuilt here because ClearMemory nulls both when Next opens
        // SaveShare, and the user can come back.
        initFilters();
        adapter = new RecyclerAdapter(this);
        recView.setAdapter(adapter);
        SharedPreferences pref = getSharedPreferences("PBG", MODE_PRIVATE);
        Log.e("TAG9", pref.getString("BG", "1"));
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            // Re-registers this screen as the ad listener on every resume.
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // The holder is looked up here only when Init never ran.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Only the three pure rotations map to an angle; every other value, mirrored ones included,
     * gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Called after Next starts SaveShare and again from onDestroy. Afterwards myBitmap and the
     * lists are null; filter taps still work after onResume because they read original.png, not
     * myBitmap.
     */
    public void ClearMemory() {
        if (adapter != null) {
            adapter.filters = null;
        }
        filters = null;
        if (myBitmap != null) {
            myBitmap.recycle();
            myBitmap = null;
        }
        if (amatorka != null) {
            amatorka.recycleBitmap();
            amatorka = null;
        }
        Runtime.getRuntime().gc();  //collect garbage memory
        System.gc();
    }

    @Override
    public void onBackPressed() {

        // When the interstitial is shown, closing is left to onInterstitialClose; otherwise the
        // screen closes now.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
        } else
            finish();
    }

    // interface for click events on recycler View element
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Writes filter.png off the UI thread while the dialog blocks input. When the write succeeded,
     * it then opens SaveShare with both the filtered and the original path.
     */
    public class AsyncTaskHelper extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            // Runs off the UI thread; the argument is the bitmap shown at the moment Next was
            // pressed.
            return SaveBitmap(params[0], false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected void onPostExecute(String filterPath) {
            super.onPostExecute(filterPath);
            dialog.dismiss();
            if (filterPath == null) {
                Toast.makeText(ChooseFilter.this, "Picture is not saved!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(ChooseFilter.this, SaveShare.class);
            intent.putExtra("Path", filterPath);
            intent.putExtra("filePathOrg", filePathOrg);
            ChooseFilter.this.choose = true;
            startActivity(intent);
            // Memory is released after SaveShare starts, so this screen holds no bitmaps while it
            // is in the background.
            ClearMemory();
        }
    }

    // RecyclerView onClickListener class
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true only for the lift that ends a tap means onInterceptTouchEvent
                    // reports a click once per tap and not for scrolls.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // Long presses are reported through the detector itself, apart from taps.
                        clickListener.onLongClick(child, recycleView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false lets the list keep scrolling and its children keep getting touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    @Override
    public void onBannerClicked() {

        // A clicked banner is destroyed and replaced by a fresh one, but only when the holder
        // already has a child.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNativeLoaded(NativeContentAd contentAd) {
    }

    @Override
    public void onInterstitialClose(String adName) {
        // Matches the ad name used in onBackPressed, so the screen finishes once that back-press
        // interstitial closes.
        if (adName.equalsIgnoreCase(getString(R.string.Ad)))
            finish();
    }

    @Override
    public void onInterstitialShow(String adName) {

    }


    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onBannerFailedToLoad() {
        // The holder is hidden while no banner is loaded and shown again by onBannerLoaded.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }
}
