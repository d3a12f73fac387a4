/*
 * Displays a loaded bitmap rescaled to a fixed width with its aspect ratio kept, for use as a
 * Universal Image Loader displayer.
 */
package com.torbelor.shypark.util.imageloader;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 按目标宽度等比缩放图片后显示
 */
public class SimpleBitmapDispalyer implements BitmapDisplayer {

    private int targetWidth;


    public SimpleBitmapDispalyer(int width) {
        this.targetWidth = width;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Height follows the width ratio, so scaleHeight equals scaleWidth up to float rounding: a
        // 400x300 bitmap with targetWidth 200 gives newHeight 150 and both scales 0.5.
        float newHeight = (float) h * targetWidth / w;

        Matrix matrix = new Matrix();
        float scaleWidth = (float) targetWidth / w;
        float scaleHeight = newHeight / h;
        matrix.postScale(scaleWidth,scaleHeight);
        Bitmap bmp=Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        imageAware.setImageBitmap(bmp);
    }
}
