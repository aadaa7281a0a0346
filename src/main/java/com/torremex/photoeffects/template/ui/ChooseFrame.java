package com.torremex.photoeffects.template.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.adapter.FramesAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picked photo with a selectable frame drawn over it. Next merges the two into one
 * bitmap, saves it, and opens ChooseFilter with that file.
 */
public class ChooseFrame extends AppCompatActivity implements View.OnClickListener, FramesAdapter.FramesListener {

    //Screen dimens
    private int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;

    //Selected Photo
    private ImageView imgPreview;

    //Selected Frame
    private ImageView mFrameHolder;

    //My Bitmap
    private Bitmap myBitmap;

    private String filePath;
    private String filePathOrg;
    private Uri mUri;

    private Drawable mFrame;

    private RelativeLayout relativeImageHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frame);
        findViewById(R.id.imgChooseFrameNext).setOnClickListener(this);
        findViewById(R.id.imgChooseFrameBack).setOnClickListener(this);

        relativeImageHolder = findViewById(R.id.relativeImageHolder);
        imgPreview = findViewById(R.id.imgChooseFrameImage);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // These first values are the window size. loadBitmap uses them only as the decode target;
        // the layout listener later replaces them with the holder's size.
        SCREEN_WIDTH = displaymetrics.widthPixels;
        SCREEN_HEIGHT = displaymetrics.heightPixels;


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The listener is registered before loadBitmap but fires only after the first layout pass,
        // so myBitmap is already decoded and rotated when it runs.
        calculateDimensions();
        loadBitmap();

        FramesAdapter framesAdapter = new FramesAdapter(this, this);
        RecyclerView recycler = findViewById(R.id.recyclerFrameHolder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recycler.setAdapter(framesAdapter);
        recycler.setLayoutManager(layoutManager);
        mFrameHolder = findViewById(R.id.imgChooseFrameFrameImage);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgChooseFrameNext:
                Bitmap bitmapWithFrame = myBitmap.copy(myBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmapWithFrame);
                // The frame is stretched over the whole bitmap. This matches the preview only
                // because both views get the same size in the layout listener.
                Drawable frame = mFrameHolder.getDrawable();
                frame.setBounds(canvas.getClipBounds());
                frame.draw(canvas);
                // SaveBitmap also sets mUri, so this call has to come before mUri is put into the
                // intent.
                filePathOrg = SaveBitmap(bitmapWithFrame, false);
                if (filePathOrg == null) {
                    Toast.makeText(this, "Picture is not saved!", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(ChooseFrame.this, ChooseFilter.class);
                intent.putExtra("filePath", filePathOrg);
                intent.putExtra("fileUri", mUri.toString());
                startActivity(intent);
                break;
            case R.id.imgChooseFrameBack:
                finish();
                break;
        }
    }

    @Override
    public void frameSelected(int resId) {
        // The adapter passes a drawable resource id, and it replaces whatever frame was shown
        // before.
        mFrameHolder.setImageResource(resId);
    }

    /**
     * Calculate the width and height of our view
     */
    private void calculateDimensions() {
        relativeImageHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass. Removing the listener first makes sure
                // the bitmap is rescaled and original.png written only once.
                relativeImageHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SCREEN_WIDTH = relativeImageHolder.getWidth();
                SCREEN_HEIGHT = relativeImageHolder.getHeight();
                myBitmap = rescaleBitmap(myBitmap);

                // The photo and frame views share one set of params with the bitmap's exact size,
                // centred, so the frame lines up with the photo.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myBitmap.getWidth(), myBitmap.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imgPreview.setLayoutParams(params);
                mFrameHolder.setLayoutParams(params);
                imgPreview.setImageBitmap(myBitmap);
                // Saves the rescaled, rotated photo as original.png, which also sets mUri.
                filePathOrg = SaveBitmap(myBitmap, true);
            }
        });
    }

    /**
     * rescale bitmap when needed
     */
    private Bitmap rescaleBitmap(Bitmap myBitmap) {

        //calculate scale cases && set scale factor
        double scaleFactor;
        int scaleCase;

        // Picks a scale case from the bitmap and holder sizes. The later ifs override the earlier
        // ones, so the last match wins. For example, a 2000x1500 bitmap in a 1080x1500 holder is
        // case 2.
        if (myBitmap.getWidth() == myBitmap.getHeight())
            scaleCase = 1;
        else
            scaleCase = 0;

        if (myBitmap.getWidth() > SCREEN_WIDTH && myBitmap.getHeight() == SCREEN_HEIGHT)
            scaleCase = 2;

        if (myBitmap.getWidth() <= SCREEN_WIDTH && myBitmap.getHeight() == SCREEN_HEIGHT)
            scaleCase = 3;

        if (myBitmap.getWidth() == SCREEN_WIDTH && myBitmap.getHeight() > SCREEN_HEIGHT)
            scaleCase = 4;

        if (myBitmap.getWidth() == SCREEN_WIDTH && myBitmap.getHeight() <= SCREEN_HEIGHT)
            scaleCase = 5;


        // Cases 3 and 5 keep this 1.0, so those bitmaps keep their size.
        scaleFactor = 1.0f;
        switch (scaleCase) {
            case 1:
                // This can enlarge the bitmap: a 1000x1000 bitmap in a 1080x1500 holder gets
                // min(1.08, 1.5) = 1.08 and becomes 1080x1080.
                scaleFactor = Math.min(SCREEN_WIDTH / (float) myBitmap.getWidth(), SCREEN_HEIGHT / (float) myBitmap.getHeight());
                break;
            case 2:
                // For example, 1080 / 2000 = 0.54 turns a 2000x1500 bitmap into 1080x810.
                scaleFactor = SCREEN_WIDTH / (float) myBitmap.getWidth();
                break;
            case 3:
                // already fits, keep the original size
                break;
            case 4:
                scaleFactor = SCREEN_HEIGHT / (float) myBitmap.getHeight();
                break;
            case 5:
                // already fits, keep the original size
                break;
            default:
                // For a 3000x4000 bitmap in a 1080x1500 holder, min(0.36, 0.375) = 0.36 gives
                // 1080x1440, which fits both sides.
                if (myBitmap.getWidth() > myBitmap.getHeight())
                    scaleFactor = Math.min(SCREEN_WIDTH / (float) myBitmap.getWidth(), SCREEN_HEIGHT / (float) myBitmap.getHeight());
                else if (myBitmap.getWidth() < myBitmap.getHeight())
                    scaleFactor = Math.min(SCREEN_WIDTH / (float) myBitmap.getWidth(), SCREEN_HEIGHT / (float) myBitmap.getHeight());
                else
                    scaleFactor = 0.0f;
                break;
        }
        Log.v("SCALE_TEST", "scaleFactorNew " + scaleFactor);
        //get scaled bitmap dimensions
        double newW = Math.floor(myBitmap.getWidth() * scaleFactor);
        // Flooring keeps rounding from pushing a side one pixel past the holder.
        double newH = Math.floor(myBitmap.getHeight() * scaleFactor);
        Log.v("SCALE_TEST", "newW " + newW + "x" + newH);
        //return scaled bitmap
        return Bitmap.createScaledBitmap(myBitmap, (int) newW, (int) newH, false);
    }


    /**
     * Each variant has one fixed file name in the app's external files dir, so every call
     * overwrites the previous file. On a write failure the exception is logged, null is returned
     * and mUri is left as it was.
     */
    private String SaveBitmap(Bitmap currentBitmap, boolean original) {
        File file;
        if (original) {
            file = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "original.png");
        } else {
            file = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "filter.png");
        }


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            // PNG is lossless, so the quality value of 100 has no effect.
            currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception ex) {
            Log.e("SAVE_IMAGE", ex.getMessage(), ex);
            return null;
        }
        // mUri always refers to whichever file was written last.
        mUri = Uri.fromFile(file);
        return file.getAbsolutePath();

    }

    /**
     * Decodes from the path, downsampled toward the current target size. If that gives null, it
     * decodes from the content URI at full size. Then it rotates the bitmap upright using EXIF.
     */
    private void loadBitmap() {
        filePath = getIntent().getStringExtra("filePath");
        myBitmap = decodeSampledBitmapFromFile(filePath, SCREEN_WIDTH, SCREEN_HEIGHT);

        Uri photoUri = null;
        if (myBitmap == null) {
            // The URI arrives as a String; MainScreen puts it in with toString().
            photoUri = Uri.parse(getIntent().getStringExtra("fileUri"));

            try {
                myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
            } catch (IOException e) {
                e.printStackTrace();
                finish();
                return;
            }
        }
        // 0 degrees is kept, meaning no rotation, whenever EXIF can't be read.
        int orientation = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = exifToDegrees(orientation);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException nullPointer) {
            if (photoUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = this.getContentResolver().openInputStream(photoUri)) {
                    ExifInterface exif = new ExifInterface(in);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    orientation = exifToDegrees(orientation);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        Matrix mat = new Matrix();
        mat.postRotate(orientation);
        // For 90 and 270 degrees the sides swap, so 4000x3000 becomes 3000x4000.
        myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), mat, true);
    }

    /**
     * Two passes. The first reads only the bounds; the second decodes with a sample size taken
     * from the rounded height and width ratios, keeping the larger one. Because of the rounding,
     * the result can be somewhat bigger than requested.
     */
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // On a decode error the bounds come back as -1, so the sample size stays 1.
        BitmapFactory.decodeFile(path, options);
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        // RGB_565 uses half the memory of ARGB_8888 and has no alpha. It only affects the second
        // decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {
            // only take the bigger sample size
            if (Math.round((float) width / (float) reqWidth) > inSampleSize) {
                // For 4000x3000 with a 1080x1920 target, the height gives round(1.56) = 2 and the
                // width round(3.70) = 4. The sample size is 4, giving 1000x750.
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Only the three plain rotations are mapped. Mirrored and transposed orientations return 0 and
     * are left as they are.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;

        return 0;
    }

}
