/*
 * Checks that the contacts manager loads contacts and missed calls from the device's providers,
 * and that it finds a contact by Chinese characters, by pinyin initials or by full pinyin. setUp
 * grants both read permissions, installs a contacts provider holding two people and inserts one
 * missed call into the call log, all before init runs, so loading has data to read. It then idles
 * the main looper until the missed-call list is non-null, and the test treats that as loading
 * being finished.
 */
package com.jieli.component.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog;

import com.jieli.aimate.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PhoneContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest {
    private ContactsManager manager;

    @Before
    public void setUp() {
        // Shared test state is cleared first, because the manager comes from getInstance and setUp
        // fills the providers again on every run.
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before init, so the manager can read contacts and the call
        // log when it loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        PhoneContactsProvider contacts = PhoneContactsProvider.install();
        contacts.addContact("张三", "zhang san", "13800138000");
        contacts.addContact("李四", "li si", "13900139000");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.CACHED_NAME, "李四");
        call.put(CallLog.Calls.NUMBER, "13900139000");
        // MISSED_TYPE makes this row a missed call; it is the only call-log row, so the test
        // expects exactly one entry, with number 13900139000.
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.DATE, 1000L);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        manager = ContactsManager.getInstance(app);
        manager.init();
        // Loading finishes asynchronously, so the looper is idled until the missed-call list
        // exists before any test reads it.
        TestSupport.idleMainUntil(() -> manager.getMissCallHistory() != null);
    }

    @Test
    public void contactsLoadAndSearchByChineseNameOrPinyin() {
        assertEquals(2, manager.getContacts().size());
        assertEquals(1, manager.getMissCallHistory().size());
        assertEquals("13900139000", manager.getMissCallHistory().get(0).number);

        // "三" appears only in 张三, which gives one match with number 13800138000.
        List<ContactBean> byName = manager.searchByName("三");
        assertEquals(1, byName.size());
        assertEquals("13800138000", byName.get(0).getNumber());
        // "ls" are the initials of "li si", so only 李四 matches.
        List<ContactBean> byPinyin = manager.searchByName("ls");
        assertEquals(1, byPinyin.size());
        assertEquals("李四", byPinyin.get(0).getName());
        // The stored pinyin "zhang san" comes back with its space removed, as "zhangsan".
        assertEquals("zhangsan", manager.searchByName("zhangsan").get(0).getPinyinBean().getPinyinName());
        // A query that matches no contact gives an empty list rather than null.
        assertTrue(manager.searchByName("wangwu").isEmpty());
    }
}
