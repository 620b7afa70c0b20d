/*
 * Clears the pending app-upgrade state kept in the application's shared preferences when the
 * system reports a finished download whose id matches the stored upgrade download id.
 */
package com.albeno.ar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.util.Logger;

public class CompleteReceiver extends BroadcastReceiver {

    private IdseeARApplication app;
    private SharedPreferences sharedPreferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Both fields are refilled on every broadcast, so nothing carries over from an earlier
		// call.
		app = (IdseeARApplication) context.getApplicationContext();
		sharedPreferences = app.getSp();
		
		String action = intent.getAction();
        Logger.LOGD("onReceive");
        
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
            // A missing extra yields 0, which also equals the stored id when no upgrade id is
            // saved, so the state is cleared in that case too.
            long id = intent.getLongExtra("extra_download_id", 0);
            long spId = sharedPreferences.getLong("app_state_upgrade_id", 0);
            Logger.LOGD("id:" + id +", spId:" + spId);
            
            // The finished download is the pending app upgrade: clear the upgrade state
            if (id == spId) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("app_state_upgrade_id", 0);
                editor.putBoolean("app_state_upgrade_ing", false);
                editor.commit();
            }
        }
	}

}
