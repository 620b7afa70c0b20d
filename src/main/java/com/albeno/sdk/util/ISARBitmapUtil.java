/*
 * Decodes image files, either at full size or with power-of-two subsampling toward a requested
 * size, and rescales a bitmap to a given height while keeping its proportions.
 */
package com.albeno.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 位图工具
 */
public class ISARBitmapUtil {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按目标宽高缩小采样解码，结果不小于目标宽高
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Example: a 4000x3000 image with a request of 1000x700 goes to 2 (2000x1500), then 4
        // (1000x750). It stops there because 4000/8 = 500 is below 1000, so it decodes at sample
        // size 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按高度等比缩放
     */
    public static Bitmap scaleBitmapByHeight(Bitmap bitmap, int height) {
        // The float cast avoids integer division. For example, 400x200 scaled to height 100 gives
        // width 200.
        int width = Math.round((float) bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
