package com.torremex.photoeffects.template.helper;

import android.os.Environment;

import java.io.File;

public class ImageHelper {

    /**
     * The file that the camera writes its photo to, in the external Pictures folder, which the
     * FileProvider's external path reaches. Each capture overwrites the last one.
     */
    public static File createImageFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "images.jpeg");
    }
}
