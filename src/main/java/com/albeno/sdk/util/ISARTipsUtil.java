/*
 * Shows toasts from any thread. Every action goes through runOnMain, so sToast and sGravity are
 * only read and written on the main thread and need no locking. The plain text methods funnel into
 * show, which reuses the shared toast unless the gravity differs. The two anchored variants create
 * a separate toast each time and never store it, so clearToast does not cancel them.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Toast提示工具，可在任意线程调用(切到主线程显示)。
 * 文字提示共用一个Toast，连续调用时只更新文字；refreshToast() 之后的提示新建一个Toast，
 * clearToast() 取消当前提示。
 */
public class ISARTipsUtil {

    private static Toast sToast;
    /**
     * Records the gravity the shared toast was built with. Gravity is only set when a toast is
     * created, so a call with a different gravity has to replace the toast.
     */
    private static int sGravity = Gravity.NO_GRAVITY;

    public static void makeToast(Context context, String text, int duration) {
        show(context, text, duration, Gravity.NO_GRAVITY);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void showShortToast(Context context, String text, int gravity) {
        show(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    /**
     * 在anchor控件上方显示文字提示
     */
    public static void showShortToastAboveView(final Context context, final String text, final View anchor) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                // Places the toast's top at the anchor's screen y minus its height. For example,
                // an anchor at y=800 with height 100 gives an offset of 700.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - anchor.getHeight());
                toast.show();
            }
        });
    }

    /**
     * 以传入的View(已设置好文字与图标)作为提示内容显示
     */
    public static void showShortToastAboveView(final Context context, final String text, final View view, int imgRes) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The text only goes to the debug log; the passed view supplies everything shown.
                Logger.LOGD("ISARTipsUtil showShortToastAboveView " + text);
                Toast toast = new Toast(context.getApplicationContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 之后的提示新建Toast显示
     */
    public static void refreshToast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only drops the reference and does not cancel, so a toast already on screen runs
                // out on its own.
                sToast = null;
            }
        });
    }

    /**
     * 取消当前提示
     */
    public static void clearToast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    sToast = null;
                }
            }
        });
    }

    private static void show(final Context context, final String text, final int duration, final int gravity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A new toast is built when none exists or the gravity changed. The old one is
                // cancelled first so two do not show together.
                if (sToast == null || sGravity != gravity) {
                    if (sToast != null) {
                        sToast.cancel();
                    }
                    sToast = Toast.makeText(context.getApplicationContext(), text, duration);
                    if (gravity != Gravity.NO_GRAVITY) {
                        sToast.setGravity(gravity, 0, 0);
                    }
                    sGravity = gravity;
                } else {
                    // Reusing the toast replaces the text of one still on screen instead of
                    // queuing another.
                    sToast.setText(text);
                    sToast.setDuration(duration);
                }
                sToast.show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // Already on the main thread, the action runs at once. Otherwise it is posted to the main
        // looper, which runs posts in the order they arrived.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
