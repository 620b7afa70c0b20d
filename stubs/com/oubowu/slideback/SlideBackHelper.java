// Stand-in for SlideBack (com.oubowu.slideback) com.oubowu.slideback.SlideBackHelper: attach wraps
// the activity's window content (the decor view's first child) in a SlideBackLayout; a second
// attach on the same activity returns the layout already there.
package com.oubowu.slideback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.oubowu.slideback.callbak.OnSlideListenerAdapter;
import com.oubowu.slideback.widget.SlideBackLayout;

public class SlideBackHelper {

    public static SlideBackLayout attach(Activity activity, ActivityHelper helper, SlideConfig config,
            OnSlideListenerAdapter listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content instanceof SlideBackLayout) {
            return (SlideBackLayout) content;
        }
        decor.removeView(content);
        SlideBackLayout layout = new SlideBackLayout(activity, content, config, listener);
        decor.addView(layout, 0, content.getLayoutParams());
        return layout;
    }
}
