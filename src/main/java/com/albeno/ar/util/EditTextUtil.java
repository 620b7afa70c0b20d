package com.albeno.ar.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and input checks for EditText.
 */
public class EditTextUtil {

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, EditText editText) {
        // The view takes focus first, because showSoftInput has no effect on a view that is not
        // the focused input target.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isPhoneNum(String str) {
        // The whole string must match, so spaces, a leading +86 or separators give false. A null
        // string throws.
        return str.matches("^1[3-9]\\d{9}$");
    }

    /**
     * One or more digits and nothing else.
     */
    public static boolean isNumeric(String str) {
        // Only ASCII 0 to 9 match here. An empty string gives false and a null one throws.
        return str.matches("^\\d+$");
    }
}
