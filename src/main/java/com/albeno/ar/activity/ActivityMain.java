/*
 * Routes launch: on the first run it clears pre_show_splash and opens GuidePictureActivity,
 * otherwise it opens HomeActivity, then finishes itself so it leaves no back-stack entry.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.os.Bundle;

public class ActivityMain extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showSplash = mSp.getBoolean("pre_show_splash", true);
        if(showSplash) {
            mSp.edit().putBoolean("pre_show_splash", false).apply();
            Intent it = new Intent(ActivityMain.this, GuidePictureActivity.class);
            startActivity(it);
            finish();
        } else {
            Intent it = new Intent(ActivityMain.this, HomeActivity.class);
            startActivity(it);
            finish();
        }
    }
}
