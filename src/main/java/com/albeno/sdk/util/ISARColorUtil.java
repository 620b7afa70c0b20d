package com.albeno.sdk.util;

/**
 * 颜色工具
 */
public class ISARColorUtil {

    /**
     * 渐变按钮的起始色：把颜色向白色提亮30%。
     * @param rgb r,g,b 分量(0~1)
     * @return r,g,b 分量(0~255)
     */
    public static float[] getStartColor(float[] rgb) {
        float[] start = new float[3];
        for (int i = 0; i < 3; i++) {
            // Example: 0.5 becomes (0.5 + 0.15) * 255 = 165.75. The value is not rounded.
            start[i] = (rgb[i] + (1f - rgb[i]) * 0.3f) * 255f;
        }
        return start;
    }
}
