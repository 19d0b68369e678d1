/*
 * Static helpers for a voice assistant. They pull a call target or a navigation destination out of
 * recognized speech text by splitting it around keywords such as 电话, 拨号, 拨打 and 导航 and stripping
 * filler particles. They also clean music lists and wrap them into albums, read app manifest
 * meta-data, and check references for null. The only shared state is the static context, which
 * setMainContext writes and getContext reads; getMetaData takes its context as a parameter
 * instead. Speech parsing logs through Debug, so its output follows Debug.isLog.
 */
package com.jieli.jlAI.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NavigationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用工具类
 */
public class CommonUtil {
    /**
     * Throws NullPointerException on the first null argument, and the arguments after it are not
     * checked. Passing no arguments does nothing.
     */
    public static void checkAllNotNull(Object... reference) {
        for (Object obj : reference)
            if (obj == null)
                throw new NullPointerException();
    }

    /**
     * Strips the particles 了, 吧, 啦 and the word 号码, then cuts at the last 的 so only the owner is
     * left. For example, "妈妈的号码了" becomes "妈妈的" and then "妈妈". Null or empty input is returned
     * unchanged.
     */
    public static String formatCallTarget(String target) {
        if (!isEmpty(target)) {
            target = target.replace("了", "").replace("吧", "").replace("啦", "").replace("号码", "");
            if (target.contains("的")) {
                target = target.substring(0, target.lastIndexOf("的"));
            }
        }
        return target;
    }

    /**
     * Unlike formatCallTarget, this turns 的 into a space rather than cutting there, so "北京的天安门吧"
     * becomes "北京 天安门". Null or empty input comes back as is.
     */
    public static String formatLocation(String originLoc) {
        if (!isEmpty(originLoc)) {
            originLoc = originLoc.replace("了", "")
                    .replace("吧", "")
                    .replace("啦", "")
                    .replace("的", " ");
        }
        return originLoc;
    }

    /**
     * 判断语音打电话请求的拨打对象并格式化
     */
    public static String judgeCallPhone(String asrText) {
        // Returns null for empty text or when no target is found. The keyword 电话 is tried first,
        // then 拨号, then a bare 拨打. The text is split around the first keyword, and the target is
        // taken from after 拨打 or 打 on the left, or after 给 on the right.
        if (isEmpty(asrText)) return null;
        String tel = null;
        String leftTxt;
        String rightTxt;
        int len;
        // Example trace: "打电话给妈妈" gives len 1, leftTxt "打" and rightTxt "给妈妈". The 打 branch is
        // skipped because nothing follows 打 on the left, so the 给 branch yields "妈妈".
        if (asrText.contains("电话")) {
            len = asrText.indexOf("电话");
            // 电话 is two characters, so the right part starts at len + 2. When the keyword ends the
            // text, the right part is "".
            rightTxt = (len + 2 < asrText.length()) ? asrText.substring(len + 2) : "";
            // len - 1 >= 0 only means the keyword is not at index 0; when it is at index 0, the
            // left part is "".
            leftTxt = len - 1 >= 0 ? asrText.substring(0, len) : "";
            Debug.i("zzc", "-->judgeCallPhone-- 111 leftText : " + leftTxt + ",rightText : " + rightTxt);
            // When both sides have text, the left side (after 拨打, then after 打) wins over the
            // right side (after 给, then the whole right part if it is longer than one character).
            if (!isEmpty(leftTxt) && !isEmpty(rightTxt)) {
                if (leftTxt.contains("拨打")) {
                    len = leftTxt.indexOf("拨打") + 2;
                    if (len >= leftTxt.length()) {
                        return null;
                    }
                    tel = leftTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (leftTxt.contains("打") && leftTxt.indexOf("打") + 1 < leftTxt.length()) {
                    tel = leftTxt.substring(leftTxt.indexOf("打") + 1);
                    tel = formatCallTarget(tel);
                } else if (rightTxt.contains("给")) {
                    len = rightTxt.indexOf("给") + 1;
                    if (len >= rightTxt.length()) {
                        return null;
                    }
                    tel = rightTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (rightTxt.length() > 1) {
                    tel = formatCallTarget(rightTxt);
                }
            } else if (!isEmpty(leftTxt)) {
                if (leftTxt.contains("拨打")) {
                    len = leftTxt.indexOf("拨打") + 2;
                    if (len >= leftTxt.length()) {
                        return null;
                    }
                    tel = leftTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (leftTxt.contains("打")) {
                    len = leftTxt.indexOf("打") + 1;
                    if (len >= leftTxt.length()) {
                        return null;
                    }
                    tel = leftTxt.substring(len);
                    tel = formatCallTarget(tel);
                }
            } else if (!isEmpty(rightTxt)) {
                if (rightTxt.contains("给")) {
                    len = rightTxt.indexOf("给") + 1;
                    if (len >= rightTxt.length()) {
                        return null;
                    }
                    tel = rightTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (rightTxt.length() > 1) {
                    tel = formatCallTarget(rightTxt);
                }
            }
        } else if (asrText.contains("拨号")) {
            len = asrText.indexOf("拨号");
            rightTxt = (len + 2 < asrText.length()) ? asrText.substring(len + 2) : "";
            leftTxt = len - 1 >= 0 ? asrText.substring(0, len) : "";
            Debug.i("zzc", "-->judgeCallPhone-- 222 leftText : " + leftTxt + ",rightText : " + rightTxt);
            if (!isEmpty(leftTxt) && !isEmpty(rightTxt)) {
                if (leftTxt.contains("给")) {
                    len = leftTxt.indexOf("给") + 1;
                    if (len >= leftTxt.length()) {
                        return null;
                    }
                    tel = leftTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (rightTxt.contains("给")) {
                    len = rightTxt.indexOf("给") + 1;
                    if (len >= rightTxt.length()) {
                        return null;
                    }
                    tel = rightTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (rightTxt.length() > 1) {
                    tel = formatCallTarget(rightTxt);
                }
            } else if (!isEmpty(leftTxt)) {
                if (leftTxt.contains("给")) {
                    len = leftTxt.indexOf("给") + 1;
                    if (len >= leftTxt.length()) {
                        return null;
                    }
                    tel = leftTxt.substring(len);
                    tel = formatCallTarget(tel);
                }
            } else if (!isEmpty(rightTxt)) {
                if (rightTxt.contains("给")) {
                    len = rightTxt.indexOf("给") + 1;
                    if (len >= rightTxt.length()) {
                        return null;
                    }
                    tel = rightTxt.substring(len);
                    tel = formatCallTarget(tel);
                } else if (rightTxt.length() > 1) {
                    tel = formatCallTarget(rightTxt);
                }
            }
        } else if (asrText.contains("拨打")) {
            len = asrText.indexOf("拨打") + 2;
            if (len >= asrText.length()) {
                return null;
            }
            tel = asrText.substring(len);
            tel = formatCallTarget(tel);
        }
        return tel;
    }

    /**
     * 判断语音的导航请求，提取目标地点
     */
    public static NavigationBean judgeNavigation(String asrText) {
        Debug.i("zzc", "-->judgeNavigation-- asrText : " + asrText);
        // Returns an empty NavigationBean (op left at its default) for a stop request, or a bean
        // with op 1 and a target for a start request. Returns null when no destination can be
        // extracted.
        if (isEmpty(asrText)) return null;
        // Stop phrases are checked first because each of them also contains 导航.
        if (asrText.contains("结束导航") || asrText.contains("停止导航") || asrText.contains("退出导航")) {
            NavigationBean mNavigationBean = new NavigationBean();
            return mNavigationBean;
        } else {
            NavigationBean mNavigationBean = null;
            if (asrText.contains("导航")) {
                int len = asrText.indexOf("导航");
                // Returns null when 导航 ends the text; otherwise sonText is everything after the
                // two-character keyword.
                if(len+1 >= asrText.length()) return null;
                String sonText = asrText.substring(len + 2);
                Debug.i("zzc", "-->judgeNavigation-- sonText : " + sonText);
                if (!isEmpty(sonText)) {
                    String targetLoc = null;
                    // The marker is tried as 到, then 去, then 一下. For example, "导航到火车站" gives
                    // sonText "到火车站" and the target "火车站".
                    if (sonText.contains("到")) {
                        len = sonText.indexOf("到") + 1;
                        targetLoc = len <= sonText.length() ? sonText.substring(len) : null;
                        if (!isEmpty(targetLoc)) {
                            targetLoc = formatLocation(targetLoc);
                        }
                    } else if (sonText.contains("去")) {
                        len = sonText.indexOf("去") + 1;
                        targetLoc = len <= sonText.length() ? sonText.substring(len) : null;
                        if (!isEmpty(targetLoc)) {
                            targetLoc = formatLocation(targetLoc);
                        }
                    } else if (sonText.contains("一下")) {
                        len = sonText.indexOf("一下") + 2;
                        targetLoc = len <= sonText.length() ? sonText.substring(len) : null;
                        if (!isEmpty(targetLoc)) {
                            targetLoc = formatLocation(targetLoc);
                        }
                    }
                    if (!isEmpty(targetLoc)) {
                        mNavigationBean = new NavigationBean();
                        mNavigationBean.setOp(1);
                        mNavigationBean.setTargetLocation(targetLoc);
                    }
                }
            } else if (asrText.contains("想去")) {
                int len = asrText.indexOf("想去");
                if(len+1 >= asrText.length()) return null;
                String sonText = asrText.substring(len + 2);
                Debug.i("zzc", "-->judgeNavigation-- 222 sonText : " + sonText);
                if (!isEmpty(sonText)) {
                    mNavigationBean = new NavigationBean();
                    mNavigationBean.setOp(1);
                    mNavigationBean.setTargetLocation(formatLocation(sonText));
                }
            }
            return mNavigationBean;
        }
    }

    /**
     * Treats null and "" alike; whitespace counts as content.
     */
    public static boolean isEmpty(String text) {
        return null == text || text.length() == 0;
    }

    /**
     * 去除空歌曲以及歌名和url都相同的重复歌曲
     */
    public static List<JL_Music> removeNullOrRepeat(List<JL_Music> musicList) {
        // musicList must not be null. Items with a null or empty title or url are dropped, and
        // only the first of each title-and-url duplicate is kept, in original order. Each item is
        // compared against every kept item, so the cost grows with the square of the list size.
        List<JL_Music> newList = new ArrayList<>();
        for (JL_Music music : musicList) {
            if ((music != null) && !CommonUtil.isEmpty(music.getTitle()) && !CommonUtil.isEmpty(music.getUrl())) {
                boolean isRepeat = false;
                for (JL_Music tempMusic : newList) {
                    if (music.getTitle().equals(tempMusic.getTitle()) && music.getUrl().equals(tempMusic.getUrl())) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    newList.add(music);
                }
            }
        }
        return newList;
    }

    /**
     * 将music列表转化为专辑对象
     */
    public static JL_Album covertFromJLMusicList(List<JL_Music> jl_musicList) {
        // The album id defaults to 0.
        return covertFromJLMusicList(0, jl_musicList);
    }

    /**
     * Returns null for a null or empty list. The album name is taken from the first song. The list
     * is stored by cast, so it must be an ArrayList or a ClassCastException is thrown.
     */
    public static JL_Album covertFromJLMusicList(long albumId, List<JL_Music> jl_musicList) {
        JL_Album jl_album = null;
        if (jl_musicList != null && jl_musicList.size() > 0) {
            jl_album = new JL_Album();
            JL_Music jl_music = jl_musicList.get(0);
            jl_album.setId(albumId);
            jl_album.setName(jl_music.getAlbum());
            jl_album.setMusicList((ArrayList<JL_Music>) jl_musicList);
        }
        return jl_album;
    }

    /**
     * Returns whatever setMainContext last stored, or null before it has been called.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Rejects null with NullPointerException before overwriting the shared context.
     */
    public static void setMainContext(Context context) {
        mContext = checkNotNull(context);
    }

    /**
     * Reads a manifest meta-data value as a string: Integer values are written in decimal, and
     * other non-String types go through toString. A null context or a missing key throws
     * RuntimeException, while a package that cannot be found returns an empty string.
     */
    public static String getMetaData(Context ctx, String key) {
        if (ctx == null)
            throw new RuntimeException("请先将SpeechAiManager初始化");
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        Object obj = applicationInfo.metaData.get(key);
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Integer) {
            return String.valueOf(obj);
        } else if (obj == null) {
            throw new RuntimeException("获取" + key + "失败，请配置key");
        } else {
            return obj.toString();
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * setMainContext and getContext share this field; being public, it can also be written
     * directly, without the null check.
     */
    public static Context mContext;
}
