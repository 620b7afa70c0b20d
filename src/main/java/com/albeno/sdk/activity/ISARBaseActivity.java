package com.albeno.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Base of the SDK and app screens: the activity itself as context and the app preferences
 * ("hande_ar_sp", the same file as IdseeARApplication.getSp()).
 */
public class ISARBaseActivity extends Activity {

    protected Context mContext;
    protected SharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set only in onCreate, so subclasses must call super.onCreate before
        // using them.
        mContext = this;
        mSp = getSharedPreferences("hande_ar_sp", Context.MODE_PRIVATE);
    }
}
