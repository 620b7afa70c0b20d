// Stands in for the Easemob chat SDK (com.easemob): app-wide set-up of the chat stand-in, and the
// ordered broadcasts it raises.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EMChat {

    private static EMChat instance = new EMChat();

    Context appContext;
    private boolean appInited;
    /** Broadcasts not sent yet: all of them before setAppInited, then one at a time. */
    private List<Intent> broadcasts = new ArrayList<>();
    private boolean sending;

    public static EMChat getInstance() {
        return instance;
    }

    /** Called once by the application (onCreate) before any other chat call. */
    public void init(Context context) {
        // Only the context is kept here; Easemob's init also reads the app key from the manifest.
        appContext = context.getApplicationContext();
    }

    /**
     * The app has registered its receivers: the chat broadcasts held so far are sent, later ones
     * go out at once.
     */
    public synchronized void setAppInited() {
        appInited = true;
        if (!sending) {
            sendNext();
        }
    }

    synchronized void sendBroadcast(Intent intent) {
        intent.setPackage(appContext.getPackageName());
        broadcasts.add(intent);
        if (appInited && !sending) {
            sendNext();
        }
    }

    /**
     * Sends the next ordered broadcast; the one after it goes once the main thread has handled
     * what was queued before, so no receiver gets a broadcast while the previous one still waits
     * for it.
     */
    private void sendNext() {
        if (broadcasts.isEmpty()) {
            sending = false;
            return;
        }
        sending = true;
        appContext.sendOrderedBroadcast(broadcasts.remove(0), null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (EMChat.this) {
                    sendNext();
                }
            }
        });
    }
}
