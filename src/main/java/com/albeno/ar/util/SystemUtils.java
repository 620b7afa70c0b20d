/*
 * Groups stateless Android helpers: one reports whether this app's process is in the background,
 * one builds a custom status toast, one copies text to the clipboard, and one opens a link through
 * a view intent. The clipboard helper and the toast's layout inflation use the application
 * instance rather than the passed context.
 */
package com.albeno.ar.util;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

import java.util.List;

public class SystemUtils {

    /***
     * 判断当前应用程序处于前台还是后台
     * @return true 表示在后台运行， false 表示在前台运行
     */
    public static boolean isBackground(Context context) {
        // The running-process list is scanned for the entry whose process name equals this app's
        // package name.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running: runningAppProcesses) {
            if (running.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts as background; any other importance is
                // reported as foreground. The first matching process decides the result.
                if (running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Logger.LOGI("后台" + running.processName);
                    return true;
                } else {
                    Logger.LOGI("前台" + running.processName);
                    return false;
                }
            }
        }

        // No process matched the package name, so the app is treated as being in the foreground.
        return false;
    }


    /**
     * 显示状态提示
     */
    public static void showStatusToast(Context context, int imgSrc, int textId) {

        // The layout is inflated with the application instance as context, while the drawable and
        // strings below come from the passed context.
        View toastLayout = View.inflate(IdseeARApplication.getInstance(), R.layout.toast_status, null);

        TextView tvStatus = (TextView) toastLayout.findViewById(R.id.tv_dlg_staus);
        tvStatus.setText(textId);
        Drawable topDrawable = context.getResources().getDrawable(imgSrc);
        // Compound drawables need explicit bounds; using the minimum size draws the image at its
        // intrinsic size in the top slot above the text.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        tvStatus.setCompoundDrawables(null, topDrawable, null, null);
        // The message text and icon passed here are fixed resources; textId and imgSrc only shape
        // the inflated view handed over as the toast's content.
        ISARTipsUtil.showShortToastAboveView(context, context.getResources().getString(R.string.dlg_ar_collect_success),
                toastLayout, R.drawable.icon_success);
    }


    /**
     * 添加到复制板中
     */
    public static void copy(String textStr) {
        ClipboardManager cmb = (ClipboardManager) IdseeARApplication.getInstance().
                getSystemService(Context.CLIPBOARD_SERVICE); //获取系统剪贴板
        // Leading and trailing whitespace is trimmed before the text goes onto the clipboard.
        cmb.setText(textStr.trim()); //将要复制的内容添加进剪贴板
    }


    /**
     * 使用浏览器打开链接
     */
    public static void openLink(Context context, String link) {
        // The link is parsed as given with any scheme; no flags are added, so the passed context
        // starts the intent as is.
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

}
