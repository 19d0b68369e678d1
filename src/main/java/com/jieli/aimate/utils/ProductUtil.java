/*
 * Answers overlay-permission and floating-window preference questions, and reads product settings
 * from the design cache. Every settings lookup goes through getDevice, which locates the product
 * message file with findCacheDesign, parses its JSON with Gson and returns its device section.
 * Nothing is kept in memory, so each call reads and parses the file again. Names are resolved by
 * matching a value in a list of ValueBean and taking its title in the phone's language.
 */
package com.jieli.aimate.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.component.utils.FileUtil;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.jl_http.bean.KeySettingsBean;
import com.jieli.jl_http.bean.LedSettingsBean;
import com.jieli.jl_http.bean.ProductMessage;
import com.jieli.jl_http.bean.ProductModel;
import com.jieli.jl_http.bean.ValueBean;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The floating-window choice, and the product design cache: per product (vid, uid, pid) a folder
 * under {@link Constant#DIR_DESIGN} holding one file per {@link ProductModel} value (the product
 * message JSON, the logo, ...).
 */
public class ProductUtil {
    /**
     * Preference key; an unset value means not allowed.
     */
    private static final String KEY_ALLOW_FLOATING_WINDOW = "allow_floating_window";

    public static boolean isCanDrawOverlays(Context context) {
        // Below M overlay permission is granted at install, so only M and later ask Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isAllowFloatingWindow(Context context) {
        return PreferencesHelper.getSharedPreferences(context).getBoolean(KEY_ALLOW_FLOATING_WINDOW, false);
    }

    public static void setIsAllowFloatingWindow(boolean isAllow) {
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), KEY_ALLOW_FLOATING_WINDOW, isAllow);
    }

    public static boolean equalScanMessage(BleScanMessage message, BleScanMessage other) {
        // Two nulls are equal and one null is not; otherwise the 18 serialized bytes decide, so
        // every field that toBytes writes takes part.
        if (message == null || other == null) return message == other;
        return Arrays.equals(message.toBytes(), other.toBytes());
    }

    /**
     * Path of the cached design file of the model, or null when it is not cached.
     */
    public static String findCacheDesign(Context context, int vid, int uid, int pid, String model) {
        if (context == null || model == null) return null;
        // The folder name uses the ids in decimal, e.g. vid 5, uid 2, pid 16 give 5_2_16.
        File dir = new File(FileUtil.splicingFilePath(context.getPackageName(), Constant.DIR_DESIGN,
                vid + "_" + uid + "_" + pid, null));
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist or is not a directory.
        if (files == null) return null;
        for (File file : files) {
            String name = file.getName();
            // Model logo matches logo and logo.png but not logo2.png; with several matches the
            // first in listFiles order wins, and that order is not guaranteed.
            if (file.isFile() && (name.equals(model) || name.startsWith(model + "."))) {
                return file.getPath();
            }
        }
        return null;
    }

    public static boolean isGifFile(String path) {
        byte[] data = FileUtil.getBytes(path);
        // Every GIF starts with GIF87a or GIF89a, so the first four bytes GIF8 are checked;
        // unreadable files or files shorter than four bytes are not GIFs.
        return data != null && data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    public static String getProductType(Context context, int vid, int uid, int pid) {
        ProductMessage.DeviceBean device = getDevice(context, vid, uid, pid);
        return device == null ? null : device.getDevType();
    }

    public static boolean isNeedOta(Context context, int vid, int uid, int pid) {
        ProductMessage.DeviceBean device = getDevice(context, vid, uid, pid);
        // Only a hasOta value of exactly 1 counts; a missing cache gives false.
        return device != null && device.getHasOta() == 1;
    }

    public static KeySettingsBean getCacheKeySettings(Context context, int vid, int uid, int pid) {
        ProductMessage.DeviceBean device = getDevice(context, vid, uid, pid);
        return device == null ? null : device.getKeySettings();
    }

    public static LedSettingsBean getCacheLedSettings(Context context, int vid, int uid, int pid) {
        ProductMessage.DeviceBean device = getDevice(context, vid, uid, pid);
        return device == null ? null : device.getLedSettings();
    }

    /**
     * The choices of a setting: 4 mic channels, 5 work modes.
     */
    public static List<ValueBean> getCacheList(Context context, int vid, int uid, int pid, int code) {
        ProductMessage.DeviceBean device = getDevice(context, vid, uid, pid);
        if (device == null) return null;
        // Codes other than 4 and 5 return null.
        switch (code) {
            case 4:
                return device.getMicChannels();
            case 5:
                return device.getWorkModes();
            default:
                return null;
        }
    }

    /**
     * Name of a key setting: type 1 key, 2 action, 3 function.
     */
    public static String getKeySettingsName(Context context, int vid, int uid, int pid, int type, int value) {
        // The product message is parsed once here and reused for the name lookup.
        KeySettingsBean keySettings = getCacheKeySettings(context, vid, uid, pid);
        if (keySettings == null) return null;
        switch (type) {
            case 1:
                return findName(keySettings.keyNums, value);
            case 2:
                return findName(keySettings.keyActions, value);
            case 3:
                return findName(keySettings.getKeyFunctions(), value);
            default:
                return null;
        }
    }

    /**
     * Name of an LED setting: type 1 scene, 2 effect.
     */
    public static String getLedSettingsName(Context context, int vid, int uid, int pid, int type, int value) {
        LedSettingsBean ledSettings = getCacheLedSettings(context, vid, uid, pid);
        if (ledSettings == null) return null;
        // Types other than 1 and 2 pass a null list, so the result is null.
        return findName(type == 1 ? ledSettings.scenes : type == 2 ? ledSettings.getEffects() : null, value);
    }

    public static String getWorkModeName(Context context, int vid, int uid, int pid, int value) {
        return findName(getCacheList(context, vid, uid, pid, 5), value);
    }

    public static String getMicChannelName(Context context, int vid, int uid, int pid, int value) {
        return findName(getCacheList(context, vid, uid, pid, 4), value);
    }

    /**
     * The title in the phone's language: Chinese for zh, English otherwise.
     */
    public static String getValue(ValueBean bean) {
        if (bean == null || bean.getTitle() == null) return null;
        // getLanguage returns only the language code, so zh-CN and zh-TW both pick the Chinese
        // title; if that title is null the result is null.
        boolean zh = "zh".equals(Locale.getDefault().getLanguage());
        return zh ? bean.getTitle().getZh() : bean.getTitle().getEn();
    }

    private static String findName(List<ValueBean> list, int value) {
        if (list == null) return null;
        for (ValueBean bean : list) {
            // Null entries are skipped and the first entry with the value wins; no match gives
            // null.
            if (bean != null && bean.getValue() == value) return getValue(bean);
        }
        return null;
    }

    private static ProductMessage.DeviceBean getDevice(Context context, int vid, int uid, int pid) {
        String path = findCacheDesign(context, vid, uid, pid, ProductModel.MODEL_PRODUCT_MESSAGE.getValue());
        byte[] data = path == null ? null : FileUtil.getBytes(path);
        // A missing or unreadable cached file gives null.
        if (data == null) return null;
        try {
            ProductMessage message = new Gson().fromJson(new String(data, "UTF-8"), ProductMessage.class);
            return message == null ? null : message.getDevice();
        } catch (Exception e) {
            return null;
        }
    }
}
