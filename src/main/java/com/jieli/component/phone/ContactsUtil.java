/*
 * Reads contacts and call-log records through ContentResolver queries and turns each cursor row
 * into a ContactBean or CallHistory. quertContacts walks the phone-number rows sorted by
 * SORT_KEY_PRIMARY and strips marks from each name. It attaches a PinyinBean from PinyinUtil and,
 * when asked, up to two recent call records for that number via quertCallHistory. quertCallHistory
 * checks READ_CALL_LOG first and throws if it is not granted. readContact,
 * readContactWithCallHistory, searchContactByName and getCallHistory only fix the selection,
 * arguments and limit.
 */
package com.jieli.component.phone;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.content.ContextCompat;

/**
 * 电话簿读取工具类
 */
public class ContactsUtil {
    public static String TAG = "ContactsUtil";

    public static List<ContactBean> quertContacts(Context context, String selections, String[] args, boolean withCallLog) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
        };
        ContentResolver cr = context.getContentResolver();
        Uri phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The query can return null, which is handled below like an empty result.
        Cursor cursor = cr.query(phone, projection, selections, args
                , ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " ASC");
        try {
            // A null or empty cursor yields a new empty list, never null.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                List<ContactBean> contacts = new ArrayList<>();
                do {
                    ContactBean c = new ContactBean();
                    c.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    // Keeps the name before marks are stripped, because the call log's CACHED_NAME
                    // is compared against this raw form.
                    String rawName = c.getName();
                    c.setNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    c.setPhoneUrl(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                    c.setKeySort(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY)));
                    if (!TextUtils.isEmpty(c.getName())) {
                        //去掉所有符号
                        c.setName(StringUtil.removeAllMark(c.getName()));
                    }
                    // A null name makes getPinYin's lowercasing fail inside its own try block, so
                    // the bean then holds empty pinyin strings.
                    c.setPinyinBean(PinyinUtil.getPinYin(c.getName()));
                    if (withCallLog) {
                        //查询通话记录
                        String querySentence = Calls.NUMBER + " = ? ";
                        String[] querys;
                        // With a name, a call record must match both number and cached name.
                        // Without one, the number alone selects records.
                        if (!TextUtils.isEmpty(rawName)) {
                            querySentence = querySentence + " AND " + Calls.CACHED_NAME + "=?";
                            querys = new String[]{c.getNumber(), rawName};
                        } else {
                            querys = new String[]{c.getNumber()};
                        }
                        // Limit 2 keeps only the two newest matching calls per contact.
                        List<CallHistory> callHistoryList = quertCallHistory(context, querySentence, querys, 2);
                        c.setHistories(callHistoryList);
                    }

                    Logcat.d(TAG, c.toString());
                    contacts.add(c);
                } while (cursor.moveToNext());
                return contacts;
            } else {
                return new ArrayList<>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static List<CallHistory> quertCallHistory(Context context, String selections, String[] args, int limit) {
        String[] projection = new String[]{
                Calls.CACHED_NAME,
                Calls.NUMBER,
                Calls.TYPE,
                Calls.DATE,
                Calls.DURATION,//通话持续时间
                Calls.NEW,
        };
        // The check runs before any query, so every caller, including quertContacts with
        // withCallLog true, propagates this RuntimeException.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("请检查是否开启读取通话记录权限");
        }
        Cursor cursor = context.getContentResolver().query(
                Calls.CONTENT_URI,
                projection,
                selections,
                args,
                Calls.DEFAULT_SORT_ORDER + (limit > 0 ? " limit " + limit : ""));
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            List<CallHistory> c = new ArrayList<>();
            do {
                CallHistory callHistory = new CallHistory();
                int callType = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
                String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
                String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
                int durantion = cursor.getInt(cursor.getColumnIndex(Calls.DURATION));
                int isNew = cursor.getInt(cursor.getColumnIndex(Calls.NEW));
                callHistory.setType(callType);
                callHistory.setName(name);
                callHistory.setDate(date);
                callHistory.setDuration(durantion);
                callHistory.setNumber(number);
                callHistory.setNews(isNew);
                c.add(callHistory);
            } while (cursor.moveToNext());
            // The cursor is closed on this non-empty path here, and on the empty path below.
            cursor.close();
            return c;
        }
        if (cursor != null) {
            cursor.close();
        }
        return new ArrayList<>();
    }

    /**
     * Null and empty lists each log a distinct message instead of iterating.
     */
    public static void printContact(List<ContactBean> contacts) {
        if (contacts == null) {
            Logcat.e(TAG, "printContact list is null");
            return;
        }
        if (contacts.size() == 0) {
            Logcat.e(TAG, "printContact list is empty");
            return;
        }
        for (ContactBean c : contacts) {
            Logcat.e(TAG, c.toString());
        }
    }


    public static List<ContactBean> readContact(Context context) {
        return quertContacts(context, null, null, false);
    }

    public static List<ContactBean> readContactWithCallHistory(Context context) {
        return quertContacts(context, null, null, true);
    }

    /**
     * The name is bound as an argument wrapped in %, so it matches anywhere in DISPLAY_NAME. Any %
     * or _ inside the name also act as LIKE wildcards.
     */
    public static List<ContactBean> searchContactByName(Context context, String name) {
        String querySentence = "";//查询字句
        querySentence = querySentence + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?";
        List<ContactBean> contacts = quertContacts(context, querySentence, new String[]{"%" + name + "%"}, true);
        printContact(contacts);
        return contacts;
    }


    /**
     * 查询通话记录
     * {@link Calls}
     *
     * @param context 上下文
     * @param type    通话记录类型
     * @return List<CallHistory>
     */
    public static List<CallHistory> getCallHistory(Context context, int type) {
        // The type goes in as a string argument, and limit 0 returns every record of that type.
        return quertCallHistory(context, Calls.TYPE + "=?", new String[]{type + ""}, 0);
    }
}
