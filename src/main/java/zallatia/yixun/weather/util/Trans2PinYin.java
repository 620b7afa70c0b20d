/*
 * Turns Chinese text into lower-case pinyin with pinyin4j. Characters are handled one at a time,
 * and the syllables are joined with no separator.
 */
package zallatia.yixun.weather.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to pinyin (pinyin4j).
 */
public class Trans2PinYin {

    /**
     * Lower-case pinyin without tones or separators, e.g. "北京" gives "beijing". A character with
     * several readings takes the first; other characters are kept, lower-cased.
     */
    public static String trans2PinYin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // An empty text gives an empty result. A null text fails at toCharArray.
        StringBuilder result = new StringBuilder();
        try {
            for (char c : text.toCharArray()) {
                // pinyin4j returns null for characters that are not Chinese, such as digits or
                // Latin letters. Those go to the else branch.
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyins != null && pinyins.length > 0) {
                    result.append(pinyins[0]);
                } else {
                    result.append(Character.toLowerCase(c));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // pinyin4j raises this only for tone marks combined with a non-Unicode ü setting,
            // which this format does not use.
            throw new RuntimeException(e);
        }
        return result.toString();
    }
}
