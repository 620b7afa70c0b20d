package com.albeno.ar.util;

import com.mitazo.ar.R;

/**
 * Front icons of the AR page's float buttons.
 */
public class GetARFragmentImage {

    /**
     * True for a light colour (perceived brightness above one half); r, g, b run from 0 to 1.
     */
    public static boolean isBrightnessColor(float[] rgb) {
        // These are Rec. 601 luma weights. Pure green (0, 1, 0) gives 0.587 and counts as bright,
        // and pure blue gives 0.114 and counts as dark.
        return 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2] > 0.5f;
    }

    /**
     * The icon for a button's action type followed by its share way (e.g. "0" dial, "240" share
     * to WeChat), black on a bright background and white on a dark one; -1 for no icon.
     */
    public static int getARButtonBitmapId(String typeAndShareWay, boolean isBright) {
        // Switching on a null string throws NullPointerException.
        switch (typeAndShareWay) {
            case "0":
                return isBright ? R.drawable.icon_float_phone_black : R.drawable.icon_float_phone_white;
            case "1":
            case "8":
            case "19":
                return isBright ? R.drawable.icon_float_link_black : R.drawable.icon_float_link_white;
            case "2":
            case "21":
                return isBright ? R.drawable.icon_float_map_black : R.drawable.icon_float_map_white;
            case "3":
            case "22":
                return isBright ? R.drawable.icon_float_text_black : R.drawable.icon_float_text_white;
            case "6":
            case "14":
                return isBright ? R.drawable.icon_float_play_black : R.drawable.icon_float_play_white;
            case "7":
                return isBright ? R.drawable.icon_float_picture_black : R.drawable.icon_float_picture_white;
            // The share codes go in threes: 240, 250 and 260 share one icon, as do 241/251/261 and
            // 242/252/262. The last digit picks the icon.
            case "240":
            case "250":
            case "260":
                return isBright ? R.drawable.icon_float_wechat_black : R.drawable.icon_float_wechat_white;
            case "241":
            case "251":
            case "261":
                return isBright ? R.drawable.icon_float_moments_black : R.drawable.icon_float_moments_white;
            case "242":
            case "252":
            case "262":
                return isBright ? R.drawable.icon_float_weibo_black : R.drawable.icon_float_weibo_white;
            // Callers must test for -1 before using the result as a drawable id.
            default:
                return -1;
        }
    }
}
