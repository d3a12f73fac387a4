/*
 * Saves a bitmap as a JPEG file under ShYdPark/photo on external storage and returns its absolute
 * path.
 */
package com.torbelor.shypark.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 保存拍照图片，返回文件路径，失败时返回null
     */
    public static String saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "ShYdPark" + File.separator + "photo");
        // mkdirs runs only when the folder is missing; if the folder can't be created, the method
        // gives null before opening any file.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The name is the current time in milliseconds, so two saves in the same millisecond write
        // the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both the return path and the IOException path;
        // quality 90 is on the 0 to 100 JPEG scale.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
