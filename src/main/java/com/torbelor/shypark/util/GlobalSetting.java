/*
 * Holds the image cache directory path: the external storage root followed by ShYdPark, cache and
 * image, ending in a separator so a file name can be appended directly.
 */
package com.torbelor.shypark.util;

import android.os.Environment;

import java.io.File;

public class GlobalSetting {
    /**
     * 缓存目录
     */
    public static final String IMAGE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ShYdPark" + File.separator + "cache" + File.separator + "image" + File.separator;
}
