/*
 * loadImage queues one task on the shared pool. That task fetches the avatar through loadAvatar,
 * which reads the cached file or downloads it first, falls back to a bundled icon, and passes the
 * result to createBubble, whose bitmap goes to the callback. The cache directory given to the
 * constructor is the only state, and the md5 file name makes every instance using that directory
 * share one copy per URL.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;

import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.mitazo.ar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a comment bubble: the commenter's round avatar beside the comment text on a dark rounded
 * background. Avatars are downloaded once into the cache directory, named by the md5 of the URL.
 */
public class LoadUserAvatar {

    public interface IconFactoryCallback {
        void getIcon(Bitmap bitmap);
    }

    private final String cacheDir;

    public LoadUserAvatar(Context context, String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Runs on the thread pool; the callback gets the bubble there. Without an avatar (no URL, or
     * it cannot be loaded) the app's default author icon is used.
     */
    public void loadImage(final Context context, final String avatarUrl, final String content,
                          final IconFactoryCallback callback) {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap avatar = null;
                // TextUtils.isEmpty also covers a null URL, which skips the network entirely.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    avatar = loadAvatar(avatarUrl);
                }
                if (avatar == null) {
                    avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.author_icon);
                }
                callback.getIcon(createBubble(context, avatar, content));
            }
        });
    }

    /**
     * A cache hit is decoded straight away. A miss downloads into a temp file beside the target
     * and then renames it, so the cache file only appears once it is complete. decodeFile returns
     * null for a file that is absent or not an image.
     */
    private Bitmap loadAvatar(String url) {
        File file = new File(cacheDir, HDARStringUtil.getMD5(url));
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = null;
            File tmp = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Nothing is written on a non-200 reply, so a later call tries the download
                    // again.
                    return null;
                }
                tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // When the rename fails, the temp file is deleted and decodeFile below reads
                // whatever is at the target, or returns null.
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (tmp != null) {
                    tmp.delete();
                }
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private Bitmap createBubble(Context context, Bitmap avatar, String content) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp times density. At density 2, height is 72, padding 6, diameter 60, gap
        // 12 and textEnd 24, so 100 px of text gives a width of 6 + 60 + 12 + 100 + 24 = 202.
        int height = (int) (36 * density);
        int padding = (int) (3 * density);
        int diameter = height - padding * 2;
        int gap = (int) (6 * density);
        int textEnd = (int) (12 * density);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        // Text wider than 200 dp is cut with an ellipsis, which caps the bubble's width.
        String text = TextUtils.ellipsize(content, textPaint, 200 * density,
                TextUtils.TruncateAt.END).toString();
        int textWidth = (int) Math.ceil(textPaint.measureText(text));

        int width = padding + diameter + gap + textWidth + textEnd;
        Bitmap bubble = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bubble);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0x99000000);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, bgPaint);

        if (avatar != null) {
            BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Scaling by the shorter side makes that side exactly the diameter. A 120 x 180 avatar
            // with diameter 60 becomes 60 x 90, and the circle, offset by padding from the
            // top-left, shows its upper 60 rows.
            float scale = (float) diameter / Math.min(avatar.getWidth(), avatar.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(padding, padding);
            shader.setLocalMatrix(matrix);
            Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            avatarPaint.setShader(shader);
            canvas.drawCircle(padding + diameter / 2f, height / 2f, diameter / 2f, avatarPaint);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this baseline puts the middle of the font's
        // box on the bubble's centre line.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, padding + diameter + gap, baseline, textPaint);
        return bubble;
    }
}
