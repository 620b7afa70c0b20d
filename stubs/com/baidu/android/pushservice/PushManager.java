// Stand-in for Baidu push com.baidu.android.pushservice.PushManager. startWork binds at once: it
// sends the app (explicit package) the broadcast com.baidu.android.pushservice.action.BIND with
// error_code 0, appid = the api key given, user_id = the package name, channel_id "local" and
// request_id = the time in ms, which PushMessageReceiver turns into onBind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    /**
     * Ignores loginType, which in Baidu push tells what apiKey holds.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_PREFIX + "BIND");
        intent.setPackage(context.getPackageName());
        intent.putExtra("error_code", 0);
        intent.putExtra("appid", apiKey);
        intent.putExtra("user_id", context.getPackageName());
        intent.putExtra("channel_id", "local");
        intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }
}
