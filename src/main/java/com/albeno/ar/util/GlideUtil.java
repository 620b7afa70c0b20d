/*
 * Loads the image at a URL into an ImageView with Glide, bound to the view's context.
 */
package com.albeno.ar.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public class GlideUtil {

    public static void loadAuthorIcon(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
