// Stand-in for the QQ sign-in SDK (its sign-in screen, com.mitazo.ar.wxapi.TecentActivity).
package com.mitazo.ar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * QQ sign-in. No QQ SDK is in the build, so the account is this install's own id (kept in the
 * app preferences, one per sign-in screen) and each sign-in gets a new token. Answers RESULT_OK
 * with the extras uid and token.
 */
public class TecentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("hande_ar_sp", MODE_PRIVATE);
        String key = getClass().getSimpleName() + "_uid";
        String uid = sp.getString(key, "");
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, uid).apply();
        }
        Intent data = new Intent();
        data.putExtra("uid", uid);
        data.putExtra("token", UUID.randomUUID().toString().replace("-", ""));
        setResult(RESULT_OK, data);
        finish();
    }
}
