package com.albeno.ar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: drawing a detached view, blurring, and loading a picture into an ImageView.
 */
public class ImageUtil {

    public interface ImageLoaderCallBack {
        void onLoadSuccess();

        void onLoadFailed();
    }

    /**
     * Downloads the picture whose URL is the ImageView's tag and shows it. The callback runs on
     * the UI thread.
     */
    public class ImageDownloader extends AsyncTask<ImageView, Void, Bitmap> {
        private final ImageLoaderCallBack callBack;
        private ImageView imageView;

        /**
         * The context is not kept.
         */
        public ImageDownloader(Context context, ImageLoaderCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            // Only the first ImageView is used, and its tag must be a String URL. Any other tag
            // type throws ClassCastException.
            imageView = params[0];
            String url = (String) imageView.getTag();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                // Any reply other than 200 counts as a failure.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    // decodeStream returns null for data that is not an image, which is then
                    // reported as a failure.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // This runs on the UI thread, so the view may be touched here.
                imageView.setImageBitmap(bitmap);
                callBack.onLoadSuccess();
            } else {
                callBack.onLoadFailed();
            }
        }
    }

    /**
     * Measures the (detached) view at its natural size, lays it out and draws it. Returns null
     * when the view has no size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view take its natural size, since a detached view has no parent to
        // size it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // Children get positions only from layout. Without it they would all draw at 0,0.
        view.layout(0, 0, width, height);
        // createBitmap throws for a zero width or height, so the method returns null first.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Blurs with two passes of a horizontal and vertical box blur of the given radius. With
     * canReuseInBitmap false (or an immutable source) the result is a new bitmap and the source
     * is left as it is.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The two int arrays add 8 bytes per pixel on top of the bitmap: a 2000 x 2000 bitmap
        // needs 32 MB more.
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows into transposed, then its rows back into pixels, so pixels is
        // upright again after each pass. Two box passes give a tent-shaped, smoother blur.
        for (int pass = 0; pass < 2; pass++) {
            blurRows(pixels, transposed, w, h, radius);
            blurRows(transposed, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each row of src (w x h) and writes it transposed into dst (h x w), so calling it
     * twice blurs both directions. Pixels past the edges repeat the edge pixel.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
        // The window holds 2r + 1 pixels: radius 3 averages 7. Radius 0 leaves pixels unchanged.
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // This primes the sums for x = 0 with indices clamped to the row, so the left edge
            // pixel counts radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha from 0 to 255. A signed shift would make alpha
                // above 127 negative.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Writing to column y of row x in the h x w output is the transpose.
                dst[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // The window slides one step: the pixel entering on the right is added and the one
                // leaving on the left is dropped, both clamped to the row.
                int in = src[row + Math.min(x + radius + 1, w - 1)];
                int out = src[row + Math.max(x - radius, 0)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * The file name of a picture path, with or without its extension.
     */
    public static String getPictureFilePath(String path, boolean withSuffix) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".nomedia", whole.
        if (!withSuffix && dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }
}
