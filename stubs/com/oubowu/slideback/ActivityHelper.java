// Stand-in for SlideBack (com.oubowu.slideback) com.oubowu.slideback.ActivityHelper: the
// application keeps one (new ActivityHelper(), registered with
// registerActivityLifecycleCallbacks) and hands it to SlideBackHelper.attach. The real one keeps
// the activity stack to draw the previous screen behind a swipe; this one draws none, so it keeps
// nothing.
package com.oubowu.slideback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityHelper implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
