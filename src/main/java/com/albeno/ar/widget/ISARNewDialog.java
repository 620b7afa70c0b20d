package com.albeno.ar.widget;

import android.content.Context;
import android.view.View;

/**
 * The same dialog as EyegicNewDialog, under the name the SDK-side callers use.
 */
public class ISARNewDialog extends EyegicNewDialog {

    /**
     * Adds nothing; all sizing rules are those of EyegicNewDialog.
     */
    public ISARNewDialog(Context context, int width, int height, View layout, int style) {
        super(context, width, height, layout, style);
    }
}
