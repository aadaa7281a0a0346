/*
 * Shows a rendered image whose file path comes in the "Path" extra. The user can save a JPEG copy
 * under the public pictures directory, or send the original file with ACTION_SEND, either to a
 * given app package or to any app. Leaving by Back or Home asks for confirmation in a dialog until
 * a save has succeeded. Confirming, or leaving after a save, first tries to show an interstitial.
 * If one is shown, the exit is completed in onInterstitialClose from the home, save and saveShare
 * fields. A banner ad is placed in BannerHolder and is shown or hidden by the listener callbacks.
 */
package com.torremex.photoeffects.template.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torremex.photoeffects.template.R;
import com.torremex.photoeffects.template.manager.WebelinxAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SaveShare
        extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Confirm-leave dialog, built in Init from R.layout.dialog. Its Yes and No buttons report to
     * this activity's onClick.
     */
    Dialog settingsDialog;
    /**
     * Request code for the app-details settings screen. REQUEST_SHARE is the code that
     * onActivityResult checks to react to a finished share.
     */
    private static int REQUEST_W = 444;
    private static int REQUEST_SHARE = 123;
    ImageView imgBack, imgPreview,
            imgHome, imFB, imTW, imIN, imgYes, imgNo;
    ImageView imgSave;
    ImageView imgShare;
    RelativeLayout BannerHolder;
    /**
     * Set from the "Path" extra. The preview and every share both use this original file, not the
     * copy written by SaveBitmap.
     */
    String filePath;
    /**
     * Decoded once in initAll, written by SaveBitmap and recycled by ClearMemory. It stays null
     * when there is no "Path" extra.
     */
    Bitmap bitmap;
    /**
     * save becomes 1 once a Save press has written the file. home is 1 when leaving by Home and
     * 0 by Back. Both decide what onInterstitialClose does.
     */
    int save = 0, home = 0;
    /**
     * True once SaveBitmap has succeeded, which stops a second file being written.
     */
    boolean saved = false;
    /**
     * True while an interstitial shown after a successful share is up, so that closing it keeps
     * this screen open.
     */
    boolean saveShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // From API 23 on, both storage permissions must already be granted. Otherwise the activity
        // finishes without building its views, leaving the view fields and BannerHolder null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                initAll();
            }
        } else {
            initAll();
        }
        // A manager is created from the application context only when none exists yet.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }

    /**
     * BannerHolder is non-null only when Init ran, so after a permission failure no banner is
     * added. When the manager is missing, the holder is looked up again and emptied, and a banner
     * is added only if an instance exists by then.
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
        WebelinxAdManager.inApp = false;
    }

    /**
     * Init must run first, because imgPreview is assigned there. Without the "Path" extra,
     * filePath and bitmap stay null and the preview stays empty.
     */
    private void initAll() {
        Init();
        if (getIntent().hasExtra("Path")) {
            filePath = getIntent().getStringExtra("Path");
            bitmap = BitmapFactory.decodeFile(filePath);
            imgPreview.setImageBitmap(bitmap);
        }
    }

    private void Init() {
        BannerHolder = findViewById(R.id.BannerHolder);
        settingsDialog = new Dialog(this);
        // requestFeature has to come before setContentView on the dialog. The window background is
        // set twice, and the later transparent one is what the dialog shows.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.YELLOW));
        settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog, null));
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imgBack = findViewById(R.id.imgBtnBackSaveShare);
        imgHome = findViewById(R.id.imgBtnHome);
        imgPreview = findViewById(R.id.imgPicturePreviewSaveShare);
        imgShare = findViewById(R.id.imgShare);
        imgSave = findViewById(R.id.ImgSave);
        imFB = findViewById(R.id.imgFacebook);
        imTW = findViewById(R.id.imgTwitter);
        imIN = findViewById(R.id.imgInstagram);
        // The Yes and No buttons belong to the dialog's inflated layout, not the activity's, so
        // they are looked up through settingsDialog.
        imgYes = settingsDialog.findViewById(R.id.imgDialogYes);
        imgNo = settingsDialog.findViewById(R.id.imgDialogNo);

        imgYes.setOnClickListener(this);
        imgNo.setOnClickListener(this);
        imFB.setOnClickListener(this);
        imTW.setOnClickListener(this);
        imIN.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a share that returns RESULT_OK counts. saveShare is set before showAd, so it is
        // already true when that ad's close callback arrives, and it is reset when no ad was
        // shown.
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Image is shared", Toast.LENGTH_SHORT).show();
            if (WebelinxAdManager.getInstance() != null) {
                saveShare = true;
                if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                    saveShare = false;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The activity is the click listener for every button
        // and for both dialog buttons.
        switch (view.getId()) {
            case R.id.ImgSave:
                // A repeat press only shows the toast, so one visit writes at most one file. Once a
                // file is written save becomes 1, so Back and Home skip the confirm dialog.
                if (saved) {
                    Toast.makeText(this, "Picture is saved!", Toast.LENGTH_SHORT).show();
                } else {
                    saved = SaveBitmap(bitmap);
                    Toast.makeText(this, saved ? "Picture is saved!" : "Picture is not saved!", Toast.LENGTH_SHORT).show();
                }
                if (saved) {
                    save = 1;
                }
                break;
            case R.id.imgBtnBackSaveShare:
                onBackPressed();
                break;
            case R.id.imgBtnHome:
                // home = 1 marks an exit through Home, which also closes the filter screen by way
                // of finishFlow. Without a save the dialog asks first. After a save an
                // interstitial is tried, and finishFlow runs either here or in
                // onInterstitialClose.
                home = 1;
                if (save == 0) {
                    settingsDialog.show();
                } else {
                    if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                        finishFlow();
                    }
                }
                break;
            case R.id.imgTwitter:
                //twitter
                if (isOnline()) {
                    if (appInstalledOrNot("com.twitter.android")) {
                        ShareImage("com.twitter.android");
                    } else {
                        Toast.makeText(this, "Twiter is not instaled", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "Please enable internet connection", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.imgInstagram:
                //instagram
                if (isOnline()) {
                    if (appInstalledOrNot("com.instagram.android")) {
                        ShareImage("com.instagram.android");
                    } else {
                        Toast.makeText(this, "Instagram is not instaled", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "Please enable internet connection", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.imgFacebook:
                //facebook
                if (isOnline()) {
                    if (appInstalledOrNot("com.facebook.katana")) {
                        ShareImage("com.facebook.katana");
                    } else {
                        Toast.makeText(this, "Facebook is not instaled", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "Please enable internet connection", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.imgShare:
                //Share
                if (isOnline()) {
                    // An empty package name leaves the intent without a target package, so the
                    // system picks any app that handles ACTION_SEND.
                    ShareImage("");
                } else {
                    Toast.makeText(this, "Please enable internet connection", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.imgDialogYes:
                // If an ad is shown, the dialog stays open; onInterstitialClose later cancels it
                // and leaves. Otherwise home decides the exit: 0 (Back) finishes only this screen,
                // and 1 (Home) runs finishFlow.
                if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                    settingsDialog.cancel();
                    if (home == 0) {
                        finish();
                    } else {
                        finishFlow();
                    }
                }
                break;
            case R.id.imgDialogNo:
                settingsDialog.cancel();
                break;
        }
    }

    /**
     * Builds a permissions prompt: OK opens this app's system settings page, and Cancel only
     * dismisses the prompt.
     */
    private void ShowAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions");
        builder.setMessage("You need to enable writing permission.Do you want to open settings?");
        String positiveText = "OK";
        builder.setPositiveButton(
                positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startInstalledAppDetailsActivity(SaveShare.this);
                    }
                }
        );
        String negativeText = "Cancel";
        builder.setNegativeButton(
                negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // negative button logic
                        dialog.cancel();
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns without doing anything for a null context. Otherwise it opens the system app-details
     * page for this package, addressed by a "package:" URI, under request code REQUEST_W.
     */
    public void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, REQUEST_W);
    }

    private void ShareImage(String packageName) {
        File imagePath = new File(filePath);

        Intent intent = new Intent();
        if (!packageName.equals("")) {
            intent.setPackage(packageName);
        }
        // set intent action
        intent.setAction(Intent.ACTION_SEND);
        // set intent type to image
        intent.setType(getMimeType(imagePath.getPath()));
        // add image as stream extra
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
        // Start the intent
        startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is how absence is detected.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * MimeTypeMap returns null for an extension it has no mapping for, for example "" when the
     * path has no dot. The share intent then has a null type.
     */
    public String getMimeType(String url) {
        String extension = getFileExtensionFromUrl(url);

        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Takes the text after the last dot and lowercases it: "IMG_x.JPEG" gives "jpeg", and a path
     * without a dot gives "".
     */
    public String getFileExtensionFromUrl(String url) {
        int lastIndex = url.lastIndexOf('.');

        if (lastIndex >= 0) {
            return url.substring(lastIndex + 1).toLowerCase();
        }
        return "";
    }

    /**
     * A network that is still connecting counts as online. No active network gives false.
     */
    public boolean isOnline() {

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // home = 0 marks an exit through Back, so a later Yes or ad close finishes only this
        // screen. After a save an interstitial is tried, and if none is shown the bitmap is
        // recycled and the screen closes.
        home = 0;
        if (save == 0) {
            settingsDialog.show();
        } else {
            if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                ClearMemory();
                finish();
            }
        }
    }

    private boolean SaveBitmap(Bitmap finalBitmap) {
        // The name has one-second resolution, so a save in the same second reuses the name and
        // overwrites the file. The time uses dashes, as storage file systems reject colons.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String date = df.format(Calendar.getInstance().getTime());
        // The target is <external storage>/Pictures/<app_name>. The result of mkdirs is not
        // checked; if the directory is missing, opening the stream throws and the method returns
        // false.
        String file_path = Environment.getExternalStorageDirectory().toString() + "/"
                + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name);
        File dir = new File(file_path);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + date + ".jpeg");
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. Any exception while opening or writing is
            // logged and reported as a failed save.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            return false;
        }
        // From KitKat on, only the new file is announced to the media scanner so galleries list
        // it. Older versions broadcast MEDIA_MOUNTED for the whole storage root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        return true;
    }

    /**
     * Recycling frees the bitmap's pixel memory, and nulling the field keeps this method from
     * recycling it twice. Each caller finishes the activity straight afterwards.
     */
    private void ClearMemory() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "DESTROY");
        Runtime.getRuntime().gc();
        System.gc();
        // The first child of BannerHolder is cast to AdView and destroyed, which releases the
        // banner when the screen goes away.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }

    /**
     * Also clears and finishes the screen held in ChooseFilter.chooseFilter, so the user returns
     * past the filter screen as well as this one.
     */
    private void finishFlow() {
        if (ChooseFilter.chooseFilter != null) {
            ChooseFilter.chooseFilter.ClearMemory();
            ChooseFilter.chooseFilter.finish();
        }
        ClearMemory();
        finish();
    }

    @Override
    public void onInterstitialClose(String adName) {
        // The close of an ad shown after a share only resets saveShare and keeps the screen. Any
        // other close dismisses the dialog, then finishes the flow for Home without a save, and
        // otherwise closes according to home.
        if (adName.equalsIgnoreCase(getString(R.string.Ad)) && !saveShare) {
            settingsDialog.cancel();
            // Traced by value: home 1 leads to finishFlow whatever save is, and home 0 finishes
            // only this screen. For example, home 0 with save 1 calls finish.
            if (home == 1 && save == 0) {
                finishFlow();
            } else {
                if (home == 0) {
                    finish();
                } else {
                    finishFlow();
                }
            }
        } else {
            // Reached for an ad with another name or for the post-share ad. The screen stays open,
            // and the next ad close is handled as an exit again.
            saveShare = false;
        }
    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a fresh one from the manager. The old AdView is
        // destroyed before it is removed from the holder.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    public void onBannerLoaded() {
        // Each visibility callback checks BannerHolder for null, because it stays null when the
        // storage check finished the activity early.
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
    public void onNativeLoaded(NativeContentAd contentAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the listener again on every resume, because
        // PrivacyPolicyActivity and other screens set themselves as the listener.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // When Init was skipped, the holder is looked up here; the layout still provides it
        // because setContentView ran before the permission check.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }
}
