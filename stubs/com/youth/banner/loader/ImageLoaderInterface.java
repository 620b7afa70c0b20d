// Stand-in for banner (com.youth.banner) com.youth.banner.loader.ImageLoaderInterface: makes one
// page view and loads one image path into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface {
    void displayImage(Context context, Object path, View imageView);

    View createImageView(Context context);
}
