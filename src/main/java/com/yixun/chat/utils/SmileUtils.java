package com.yixun.chat.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情文字处理. The app ships no smiley images, so the text is shown as it was typed.
 */
public class SmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Wrapped as a Spannable so the result can be used where spans are expected.
        return Spannable.Factory.getInstance().newSpannable(text);
    }
}
