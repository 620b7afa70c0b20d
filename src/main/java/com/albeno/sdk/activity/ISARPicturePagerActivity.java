/*
 * The screen is a single ImageView built in code, with no layout file. The picture's URL comes
 * from the md5 extra. The picture is downloaded on a pool thread and then set on the UI thread.
 */
package com.albeno.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;

/**
 * Shows a picture of a work full screen (extra pic_json: the picture's md5); a tap closes it.
 */
public class ISARPicturePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ImageView fills the whole content, so a tap anywhere closes the screen.
                finish();
            }
        });
        setContentView(imageView);
        final String url = ISARNetUtil.getUrlFromMD5(getIntent().getStringExtra("pic_json"));
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // The download blocks, so it runs off the UI thread. The view may only be touched
                // on the UI thread, so the result is handed back there; a null bitmap leaves the
                // black background.
                final Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
