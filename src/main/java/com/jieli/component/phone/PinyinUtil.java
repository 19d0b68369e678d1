/*
 * Converts a name into three strings held by a PinyinBean: the toneless pinyin of each character,
 * a variant with some sounds merged, and one initial per character. Characters above 0x80 go
 * through pinyin4j and use only its first reading. Other characters are copied unchanged into all
 * three strings. A failure on one character drops just that character; a failure outside the loop
 * leaves the strings built so far.
 */
package com.jieli.component.phone;

import android.util.Log;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtil {
    public static String TAG = "PinyinUtil"; // 指出Log出现的源头

    /**
     * 根据中文获取拼音信息
     *
     * @param chText 中文文本
     * @return PinyinBean 包含拼音、去除模糊音后的拼音及首字母，特殊字符保留原字符
     */
    public static PinyinBean getPinYin(final String chText) {
        StringBuilder temp = new StringBuilder();
        String pinyin = "";
        String pinyinWithoutFuzzy = "";
        try {
            // 小写化
            String text = chText.toLowerCase(Locale.CHINA);
            char[] input = text.toCharArray();

            String token;

            // 转为小写，特殊字符还是特殊字符
            // 中文转拼音
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format
                    .setVCharType(HanyuPinyinVCharType.WITH_V);

            for (int i = 0; i < input.length; i++) {
                // Characters above 0x80 are treated as Chinese. 0x80 itself and everything below
                // it take the copy branch.
                if (input[i] > 0x80) {
                    // 对于多音字效果不精准，仅取第一个匹配的
                    try {
                        // When the library has no reading, indexing the result throws. The catch
                        // below logs it, and the character is left out of all three strings.
                        token = PinyinHelper.toHanyuPinyinStringArray(input[i], format)[0];

                        pinyin += token;

                        // Merges similar sounds in sequence. For example, "zhang" becomes "zhan"
                        // after the ang rule and then "zan" after the zh rule; "shi" becomes "si".
                        String tempStr = token.replace("ang", "an").replace("eng", "en").replace("ing", "in");
                        tempStr = tempStr
                                .replace("ch", "c")
                                .replace("sh", "s")
                                .replace("zh", "z");
                        tempStr =
                                tempStr.replace("hu", "wu");

                        tempStr = tempStr.replace("long", "rong").replace("yun", "yue");

                        pinyinWithoutFuzzy += tempStr;

                        // The initial comes from the merged form, so "zhang" and "zang" both
                        // contribute 'z'.
                        temp.append(tempStr.charAt(0));
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                } else {
                    temp.append(input[i]);
                    // pinyin加上Ascii码
                    pinyin += input[i];
                    pinyinWithoutFuzzy += input[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bean is built even after the outer catch, so a null input yields three empty
        // strings.
        PinyinBean pinyinBean = new PinyinBean();
        pinyinBean.setPinyinName(pinyin);
        pinyinBean.setPinyinNameWithNoMatch(pinyinWithoutFuzzy);
        pinyinBean.setLetterName(temp.toString());
        return pinyinBean;
    }

}
