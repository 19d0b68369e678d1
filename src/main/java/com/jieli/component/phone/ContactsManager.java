/*
 * Loads the phone's contacts, each with its recent calls, plus three call-history lists on a
 * background thread, and answers name searches over the loaded contacts. getInstance hands out one
 * shared manager built from the first Context it receives. init must run before the getters or
 * searchByName return data: until its thread assigns a field, that getter returns null and
 * searchByName returns an empty list. searchByName strips marks from the query, then uses a plain
 * substring match or a pinyin subsequence regex, depending on whether the result holds only
 * letters and digits.
 */
package com.jieli.component.phone;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 联系人管理类
 */
public class ContactsManager {
    public static String TAG = "ContactsManager";
    public static ContactsManager instance;
    public Context context;

    public List<ContactBean> getContacts() {
        return contacts;
    }

    public List<ContactBean> contacts;


    public List<CallHistory> getMissCallHistory() {
        return missCallHistory;
    }

    public List<CallHistory> getOutCallHistory() {
        return outCallHistory;
    }

    public List<CallHistory> getComingCallHistory() {
        return comingCallHistory;
    }

    /**
     * 未接电话记录
     */
    public List<CallHistory> missCallHistory;

    /**
     * 拨出记录
     */
    public List<CallHistory> outCallHistory;
    /**
     * 来电记录
     */
    public List<CallHistory> comingCallHistory;

    public ContactsManager(Context context) {
        this.context = context;
    }

    /**
     * Returns at once and fills the lists on a new thread through ContactsUtil, in this order:
     * contacts, incoming, outgoing, missed. An exception thrown there stops the thread before the
     * remaining fields are assigned. One example is the permission error from
     * ContactsUtil.quertCallHistory.
     */
    public void init() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                contacts = ContactsUtil.readContactWithCallHistory(context);
                comingCallHistory = ContactsUtil.getCallHistory(context, 1);
                outCallHistory = ContactsUtil.getCallHistory(context, 2);
                missCallHistory = ContactsUtil.getCallHistory(context, 3);
                // SDK版本>=24时，类型5的记录也计入未接电话
                if (Build.VERSION.SDK_INT >= 24) {
                    // getCallHistory returns a list rather than null, so addAll appends the type 5
                    // records after the type 3 ones.
                    missCallHistory.addAll(ContactsUtil.getCallHistory(context, 5));
                }


            }
        }.start();


    }


    public List<ContactBean> searchByName(String name) {
        if (contacts == null) {
            return new ArrayList<>();
        }
        // Lowercasing lets the query line up with the lowercase pinyin that PinyinUtil produces.
        name = StringUtil.removeAllMark(name).toLowerCase();//去掉所有符号
        Logcat.e(TAG, "name after mark=" + name);
        if (TextUtils.isEmpty(name)) {
            //默认显示所有列表
            return new ArrayList<>(contacts);
        } else {
            List<ContactBean> searchedContact = new ArrayList<>();
        /**
         * 查找策略
         * 全是英文或数字则按拼音规则查找（姓名转拼音匹配）
         * 否则直接查找包含
         */
            if (!StringUtil.isAllLetterAndNum(name)) {
                //查找包含
                for (ContactBean c : contacts) {
                    if (!TextUtils.isEmpty(name)) {
                        // The query was lowercased and stripped of marks, while the contact name
                        // only had its marks stripped. This test compares that query against the
                        // name as stored.
                        if (c.getName().contains(name)) {
                            searchedContact.add(c);
                        }
                    }
                }
            } else {
                //按拼音查找
                char[] c = name.toCharArray();
                // Builds a subsequence pattern. For the query "zs" it becomes
                // [a-z0-9]*z[a-z0-9]*s[a-z0-9]*, which matches the pinyin "zhangsan" because z and
                // s appear in order. matches() needs the whole pinyin name to consist of letters
                // and digits.
                StringBuilder temp = new StringBuilder();
                temp.append("[a-z0-9]*");
                for (char c1 : c) {
                    temp.append(c1);
                    temp.append("[a-z0-9]*");
                }
                Logcat.e(TAG, "reg=" + temp.toString());
                Pattern pattern = Pattern.compile(temp.toString());
                for (ContactBean c2 : contacts) {
                    if (!TextUtils.isEmpty(name)) {
                        if (pattern.matcher(c2.getPinyinBean().getPinyinName()).matches()) {
                            searchedContact.add(c2);
                        }
                    }
                }
            }
            return searchedContact;
        }
    }


    /**
     * Lazily creates the single instance; a Context passed on later calls is ignored.
     */
    public static ContactsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsManager(context);
        }
        return instance;
    }

}
