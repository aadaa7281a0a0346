package com.torremex.photoeffects.template.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.helper.CountDownTimer;
import com.torremex.photoeffects.template.helper.ImageHelper;
import com.torremex.photoeffects.template.manager.WebelinxAdManager;
import com.torremex.photoeffects.template.promotion.PromoWall;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen. It shows a loading overlay for a configured time, then either a start ad or the
 * main buttons. The gallery goes to ChooseFrame; the camera goes straight to ChooseFilter.
 */
public class MainScreen extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * 0 means write storage permission is granted, 1 means it is not. The field is static, so the
     * value holds for every instance in the process.
     */
    static int permisWrite = 1;
    /**
     * The request codes must stay distinct, because the result callbacks route on them.
     */
    private static final int REQUEST_PERMISSIONS = 55555;
    private static final int REQUEST_PERMISSIONS_W = 2092;
    private static final int SELECT_IMAGE = 1234;
    private static final int REQUEST_IMAGE_CAPTURE = 9876;

    //Native AD
    RelativeLayout mRelativeLayout;
    //Banner AD
    RelativeLayout BannerHolder;

    ImageView imgGallery;
    int permisCamera = 1;
    int firstTime = 0;

    RelativeLayout loadingHolder;

    CountDownTimer mCountDownTimer = null;
    boolean showAppStart = true;
    boolean resumeCounter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        SharedPreferences alertPrefs = getSharedPreferences("banner1", Context.MODE_PRIVATE);
        alertPrefs.edit().putString("hight1", "0").apply();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // CheckPermissions runs before Init, so permisWrite is already set when the buttons get
        // their listeners.
        CheckPermissions();
        Init();

        initLoading();
        context = this;

        if (WebelinxAdManager.getInstance() == null) {
            // The ad manager is created only when none exists. Each later use still checks
            // getInstance() for null.
            new WebelinxAdManager(getApplicationContext());
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }
        // This runs after Init, so BannerHolder is already looked up and the banner is added
        // directly.
        initBannerAM();

        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainScreen.this, PrivacyPolicyActivity.class));
            }
        });
    }

    private void initBannerAM() {
        // Nothing happens while BannerHolder is null.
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

    AVLoadingIndicatorView avi;

    private void initLoading() {
        avi = findViewById(R.id.avi);
        avi.show();
        loadingHolder = findViewById(R.id.loading_holder);
        // The duration comes from a string resource in milliseconds and must parse as an int. The
        // 250 ms tick does nothing.
        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 250) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (WebelinxAdManager.getInstance() != null) {
                    // When the start ad is shown, the overlay stays up until onInterstitialClose
                    // receives the StartAd name.
                    if (!WebelinxAdManager.getInstance().showStartAd()) {
                        showAppStart = false;
                        avi.hide();
                        // GONE is set after the 500 ms fade so the invisible overlay stops taking
                        // touches.
                        loadingHolder.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                loadingHolder.setVisibility(View.GONE);
                            }
                        });
                        // A null timer makes onPause and onResume skip it from now on.
                        mCountDownTimer = null;
                        Log.e("TICK", "FINISH");
                    }
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, because only one permission is requested. A denial
        // leaves permisWrite at 1, so gallery and camera show the permission dialog.
        if ((requestCode == REQUEST_PERMISSIONS_W) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            permisWrite = 0;
        }
    }

    private void CheckPermissions() {


        // Below API 23, permissions are granted at install, so both flags are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permisWrite = 0;
            }


            if (firstTime == 0) {
                if (permisWrite == 1) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_W);
                }
            }
            firstTime = 1;
        } else {
            permisCamera = 0;
            permisWrite = 0;

        }

    }

    //Go to app settings from setting screen
    Context context;

    /**
     * Opens this app's system settings page. On return, onActivityResult re-checks the grant under
     * REQUEST_PERMISSIONS.
     */
    public void startInstalledAppDetailsActivity() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + context.getPackageName()));
        startActivityForResult(i, REQUEST_PERMISSIONS);
    }

    private void Init() {

        //Native AD
        mRelativeLayout = findViewById(R.id.relativeNative);
        imgGallery = findViewById(R.id.imgGallery);
        //Banner AD
        BannerHolder = findViewById(R.id.BannerHolder);

        imgGallery.setOnClickListener(this);
        findViewById(R.id.imgCamera).setOnClickListener(this);
        findViewById(R.id.imgMoreApps).setOnClickListener(this);


    }

    /**
     * Opens Choose Image activity
     */
    private void OpenGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked image comes back in onActivityResult under SELECT_IMAGE.
        startActivityForResult(intent, SELECT_IMAGE);
    }

    /**
     * get file path from a content uri
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Returns the DATA column of the first row, or the URI's own path when the query gives no
        // cursor. ChooseFrame falls back to the URI when this path can't be decoded.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    private Uri uri;

    /**
     * Returns the file for a captured image in the app's external files dir.
     */
    private File createImageFile() throws IOException {
        return new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + "/" + "images.jpeg");
    }

    private Uri photoURI;
    private String selectedPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code is RESULT_OK only if the user selects an Image
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = getRealPathFromURI(selectedImageUri);

                Intent intent = new Intent(MainScreen.this, ChooseFrame.class);
                intent.putExtra("filePath", selectedImagePath);
                // Passed as a String because ChooseFrame reads it with getStringExtra and
                // Uri.parse.
                intent.putExtra("fileUri", selectedImageUri.toString());
                startActivity(intent);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // A camera photo skips the frame screen. It uses the path and URI set in onClick
            // before capture.
            Intent intent = new Intent(MainScreen.this, ChooseFilter.class);
            intent.putExtra("filePath", selectedPath);
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            intent.putExtra("fileUri", uri.toString());

            startActivity(intent);

        } else if (requestCode == REQUEST_PERMISSIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permisWrite = 0;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgCamera:
                if (hasCamera()) {
                    if (permisWrite == 0) {
                        if (getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = ImageHelper.createImageFile();
                            // The path is kept for the "filePath" extra once the capture returns.
                            selectedPath = file.getAbsolutePath();
                            uri = null;
                            //check for vesrion greater or equal api 24 to use the new method for camera intent other wise use the old way
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The authority must match the FileProvider declared in the
                                // manifest. On API 24 and later, passing a file URI in an intent
                                // throws FileUriExposedException.
                                uri = FileProvider.getUriForFile(this, this.getString(R.string.app_id_string), file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // start the image capture Intent
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    } else {
                        ShowAlertDialog(0);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgGallery:
                if (permisWrite == 0) {
                    OpenGallery();
                } else {
                    ShowAlertDialog(0);
                }
                break;
            case R.id.imgMoreApps:
                // 1 opens the promo wall and 2 opens a link. Any other number does nothing, and a
                // non-numeric value throws.
                if (Integer.parseInt(getString(R.string.has_more_apps)) == 1) {
                    startActivity(new Intent(this, PromoWall.class));
                } else if (Integer.parseInt(getString(R.string.has_more_apps)) == 2) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.link_to_channel))));
                }
                break;
        }

    }


    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    private boolean hasCamera() {
        if (getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 0 shows the storage message and any other value the camera message. OK opens the app
     * settings page.
     */
    private void ShowAlertDialog(int messageType) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.permissions));

        // set dialog message

        if (messageType == 0) {

            alertDialogBuilder
                    .setMessage(MainScreen.this.getString(R.string.writing_permission));
        } else {
            alertDialogBuilder
                    .setMessage(MainScreen.this.getString(R.string.camera_permission));

        }
        alertDialogBuilder.setPositiveButton(MainScreen.this.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startInstalledAppDetailsActivity();

                    }
                });

        alertDialogBuilder.setNegativeButton(MainScreen.this.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    //Show exit ad if possible, otherwise close
    @Override
    public void onBackPressed() {
        // When the exit ad is shown, finish happens later in onInterstitialClose with the ExitAd
        // name.
        if (WebelinxAdManager.getInstance() != null) {
            if (!WebelinxAdManager.getInstance().showUnityAd()) {
                System.gc();
                Runtime.getRuntime().gc();
                finish();
            }
        } else {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onInterstitialShow(String name) {

    }

    @Override
    public void onInterstitialClose(String name) {
        // Names are compared to string resources ignoring case. They must match the names the ad
        // manager reports.
        if (name.equalsIgnoreCase(getString(R.string.ExitAd))) {
            // callback on close
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        } else if (name.equalsIgnoreCase(getString(R.string.StartAd))) {
            // callback on close
            loadingHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeLoaded(NativeContentAd nativeContentAd) {
    }

    @Override
    public void onBannerClicked() {
        // banner clicked, destroy it and init a new one
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resumeCounter is set only in onPause, so the first onResume leaves the timer alone.
        if (mCountDownTimer != null && resumeCounter) {
            mCountDownTimer.resume();
        }

        // The flag is true while this screen is in the foreground and set false again in onPause.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //destroy banner
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        // The banner is destroyed before the ad manager's exitApp runs.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing here means only foreground time counts toward the loading time.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;

        }

        WebelinxAdManager.inApp = false;


    }

}
