/*
 * Styles TextViews by wrapping a string in a SpannableString, attaching one span over a character
 * range, and then replacing or appending the view's text. The setPart methods call setText, so
 * each call replaces the whole text and only the latest span survives. The setImage overloads call
 * append, so they can follow one of those calls to add an image after the existing text.
 * setSexDrawable instead puts an icon in the left compound-drawable slot.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.mitazo.ar.R;

/**
 * 文字更改样式
 */
public class TextViewUtil {

    /**
     * 设置首行缩进
     */
    public static void setIndent(TextView textView, int spacesNum, String str) {
        // Each pass appends one full-width space, which is as wide as one CJK character; spacesNum
        // 2 gives a two-character indent, and zero or a negative count leaves the text unindented.
        String blankSpace = "";
        for (int i = 0; i < spacesNum; i++) {
            blankSpace = blankSpace + "　";
        }
        textView.setText(blankSpace + str);
    }


    /**
     * 设置部分文字颜色
     * @param text      要显示的内容
     * @param start     起始位置
     * @param end       结束位置
     * @param colorId   颜色值
     */
    public static void setPartTextColor(TextView textView, String text, int start, int end,
                                        int colorId) {
        // start and end are character offsets into text with end exclusive; for example text
        // "Hello", start 1, end 3 colors "el". Offsets outside the text, or end before start, make
        // setSpan throw.
        SpannableString spannableString = new SpannableString(text);
        // colorId goes straight to the span as a color value; it is not resolved as a resource id.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is later inserted right at its
        // start or end.
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }



    /**
     * 设置部分文字背景颜色
     * @param text      要显示的内容
     * @param start     起始位置
     * @param end       结束位置
     * @param colorId   颜色值
     */
    public static void setPartBackgroundColor(TextView textView, String text, int start, int end,
                                              int colorId) {
        SpannableString spannableString = new SpannableString(text);
        // Same range rules as setPartTextColor; colorId is again a color value, applied to the
        // background behind the range.
        BackgroundColorSpan colorSpan = new BackgroundColorSpan(colorId);
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }




    /**
     * 设置部分文字大小
     * @param text      要显示的内容
     * @param start     起始位置
     * @param end       结束位置
     * @param textSize  字体大小（像素）
     */
    public static void setPartTextSize(TextView textView, String text, int start, int end,
                                       int textSize) {
        SpannableString spannableString = new SpannableString(text);
        // The single-argument AbsoluteSizeSpan treats textSize as pixels, not dp or sp.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
        spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    /**
     * 在指定TextView后插入图片
     * @param rep       要替换的字符串
     * @param resouceId 图片资源Id
     */
    public static void setImage(Context context, TextView textView, String rep, int resouceId) {
        // This overload lets ImageSpan load the drawable itself at its intrinsic size with the
        // span's default bottom alignment.
        ImageSpan imageSpan = new ImageSpan(context, resouceId);
        SpannableString spannableString = new SpannableString(rep);
        // The span covers every character of rep, so rep is drawn as the image instead of as text.
        spannableString.setSpan(imageSpan, 0, rep.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the view's current text and adds the image after it.
        textView.append(spannableString);
    }


    /**
     * 在指定TextView后插入图片
     * @param rep        要替换的字符串
     * @param resouceId  图片资源Id
     * @param imgSize    图片大小（px）
     */
    public static void setImage(Context context, TextView textView, String rep, int resouceId, int imgSize) {
        SpannableString spannableString = new SpannableString(rep);
        Drawable drawable = context.getResources().getDrawable(resouceId);
        // ImageSpan sizes itself from the drawable's bounds, so the image is imgSize by imgSize
        // pixels whatever its intrinsic size.
        drawable.setBounds(0, 0, imgSize, imgSize);
        // ALIGN_BASELINE sets the image's bottom on the text baseline rather than on the line's
        // bottom.
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, rep.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }


    /**
     * 在指定TextView后插入图片
     * @param rep           要替换的字符串
     * @param resouceId     图片资源Id
     * @param imgWidth      图片宽度（px）
     * @param imgHeight     图片高度（px）
     */
    public static void setImage(Context context, TextView textView, String rep, int resouceId,
                                int imgWidth, int imgHeight) {
        SpannableString spannableString = new SpannableString(rep);
        Drawable drawable = context.getResources().getDrawable(resouceId);
        // Width and height are set separately, so an aspect ratio different from the source
        // stretches the image.
        drawable.setBounds(0, 0, imgWidth, imgHeight);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, rep.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }


    /**
     * 设置部分文字样式：正常、加粗、倾斜、加粗倾斜
     * @param typefaceId    STYLE_NORMAL = 0, STYLE_BOLD = 1, STYLE_ITALIC = 2,STYLE_BOLD_ITALIC = 3
     */
    public static void setPartTypeface(Context context, TextView textView, String text, int start, int end,
                                       int typefaceId) {
        SpannableString sp = new SpannableString(text);
        // typefaceId is a Typeface style constant: 0 normal, 1 bold, 2 italic, 3 bold italic, as
        // the three wrappers below pass.
        StyleSpan bss = new StyleSpan(typefaceId);
        sp.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }


    public static void setPartBold(Context context, TextView textView, String text, int start, int end) {
        // Style 1, bold, over start to end.
        setPartTypeface(context, textView, text, start, end, 1);
    }

    public static void setPartItalic(Context context, TextView textView, String text, int start, int end) {
        // Style 2, italic, over start to end.
        setPartTypeface(context, textView, text, start, end, 2);
    }

    public static void setPartBoldAndItalic(Context context, TextView textView, String text, int start, int end) {
        // Style 3, bold and italic, over start to end.
        setPartTypeface(context, textView, text, start, end, 3);
    }


    /**
     * 设置部分文字删除线
     */
    public static void setPartStrikethrough(Context context, TextView textView, String text, int start, int end) {
        SpannableString sp = new SpannableString(text);
        // Same range and replace-the-text rules as the other setPart methods, drawing a line
        // through the range.
        StrikethroughSpan bss = new StrikethroughSpan();
        sp.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }


    /**
     * 设置部分文字下划线
     */
    public static void setPartUnderLine(Context context, TextView textView, String text, int start, int end) {
        SpannableString sp = new SpannableString(text);
        // Same range and replace-the-text rules, underlining the range.
        UnderlineSpan bss = new UnderlineSpan();
        sp.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }



    /**
     * 设置用户性别查找图
     */
    @SuppressWarnings("deprecation")
    public static void setSexDrawable(Context context, String userSex, TextView textView) {
        if (userSex != null) {
            Drawable drawable = null;
            // Only "1" and "0" are recognised; any other value, like a null userSex, leaves
            // drawable null and the view untouched.
            switch (userSex) {
                case "1":
                    drawable = ContextCompat.getDrawable(context, R.drawable.chat_sex_male);
                    break;
                case "0":
                    drawable = ContextCompat.getDrawable(context, R.drawable.chat_sex_female);
                    break;
            }

            if (drawable != null) {
                // Bounds are required by setCompoundDrawables; passing null for the other three
                // slots clears any drawables already there.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }
}
