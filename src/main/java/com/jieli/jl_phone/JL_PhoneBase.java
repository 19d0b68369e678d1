/*
 * Watches the phone's call state and keeps an in-memory copy of the device contacts for name-based
 * dialing. A PhoneStateListener registered in the constructor turns RINGING, OFFHOOK and IDLE into
 * notifyCallIncoming, notifyCalling and hangUp, posted to a Handler. Subclasses override those
 * three and forward them to one JL_PhoneBaseListener. The constructor also starts a background
 * thread that reads every contact with its phone numbers, storing an exact and a fuzzy pinyin form
 * of each name. Searches compare a pinyin-converted pattern against those forms, ranking whole
 * matches before substring matches and exact forms before fuzzy ones, and callByName dials the
 * first number found through an ACTION_CALL intent.
 */
package com.jieli.jl_phone;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class JL_PhoneBase {
    public final static String TAG = "JL_PhoneBase";

    /**
     * contactInitStart and contactInitDone are posted to the handler from the loader thread; the
     * other three are called directly by the notify methods and hangUp.
     */
    public interface JL_PhoneBaseListener {
        // phone state
        void contactInitStart();
        void contactInitDone();
        void calling();
        void hangup();
        void callIncoming(String incomeMsg /*caller name, or phone number if not in contacts*/);
    }

    public class CustomPhoneStateListener extends PhoneStateListener {
        public Context context;

        public CustomPhoneStateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onCallStateChanged(int state, final String phoneNumber) {
            // Every handled state is posted to the handler, so the notify methods and hangUp run
            // on the handler's thread; any other state value is ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // whoCallMe swaps a known number for its contact name and passes an
                            // unknown number on unchanged.
                            notifyCallIncoming(whoCallMe(phoneNumber));
                        }
                    });
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCalling();
                        }
                    });
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    // Audio mode goes back to normal at once on the listener's thread, before
                    // hangUp runs on the handler, where JL_PhoneSco may set previousAudioMode
                    // again.
                    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hangUp();
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Both pinyin forms are computed once at construction, so searches only compare strings and
     * never reconvert names.
     */
    public class JL_Contact {
        public String name;
        public List<String> phoneNumbers;
        public String pinyin;
        public String fuzzyPinyin;

        public JL_Contact(String name, List<String> phoneNumbers) {
            this.name = name;
            this.phoneNumbers = phoneNumbers;
            this.pinyin = toPinyin(name, true);
            this.fuzzyPinyin = toPinyin(name, false);
        }

        public String getPinyin(boolean exact) {
            return exact ? pinyin : fuzzyPinyin;
        }

        public String getName() {
            return name;
        }

        public List<String> getPhoneNumbers() {
            return phoneNumbers;
        }
    }

    /**
     * Every method is synchronized on the instance, so the loader thread adding contacts and
     * callers searching never touch the list at the same time.
     */
    private class JL_Contacts {
        public List<JL_Contact> contacts = new ArrayList<>();

        public synchronized void addContact(JL_Contact contact) {
            contacts.add(contact);
        }

        /**
         * search contacts from a contacts list
         * @param pattern: search key, converted to pinyin before matching
         * @param exactOnly: skip pinyin fuzzy matching if it's true
         * @return list of contacts match the pinyin input
         */
        public synchronized List<JL_Contact> getContacts(String pattern, boolean exactOnly) {
            // Four buckets hold the rank order: whole exact match, exact substring, whole fuzzy
            // match, fuzzy substring; the else-if chain puts each contact in at most one bucket.
            List<JL_Contact> equalContacts = new ArrayList<>();
            List<JL_Contact> matchedContacts = new ArrayList<>();
            List<JL_Contact> fuzzyEqualContacts = new ArrayList<>();
            List<JL_Contact> fuzzyMatchedContacts = new ArrayList<>();
            // Worked example: the pattern "li" becomes "l i ", which equals the exact form of a
            // contact named "Li" and is a substring of "l i   m i n g " for "Li Ming", so "Li"
            // ranks first.
            String pinyin = toPinyin(pattern, true);
            String fuzzyPinyin = toPinyin(pattern, false);
            for(JL_Contact contact : contacts) {
                String exactPinyin = contact.getPinyin(true);
                String fuzzyPinyin1 = contact.getPinyin(false);

                if (exactPinyin.equals(pinyin)) {
                    equalContacts.add(contact);
                }
                else if (exactPinyin.contains(pinyin)) {
                    matchedContacts.add(contact);
                }
                else if (exactOnly) {
                    continue;
                }
                else if (fuzzyPinyin1.equals(fuzzyPinyin)) {
                    fuzzyEqualContacts.add(contact);
                }
                else if (fuzzyPinyin1.contains(fuzzyPinyin)) {
                    fuzzyMatchedContacts.add(contact);
                }
            }
            // Buckets are joined in rank order, and within a bucket contacts keep their load
            // order; an empty result is an empty list, never null.
            equalContacts.addAll(matchedContacts);
            equalContacts.addAll(fuzzyEqualContacts);
            equalContacts.addAll(fuzzyMatchedContacts);
            return equalContacts;
        }

        /**
         * Matching is exact string equality against the stored numbers, which had spaces, dashes
         * and dots removed, so an incoming number written another way returns null.
         */
        public synchronized String getNameByNumber(String phoneNumber) {
            for (JL_Contact jlContact : contacts) {
                for (String number : jlContact.getPhoneNumbers()) {
                    if (number.equals(phoneNumber))
                        return jlContact.getName();
                }
            }

            return null;
        }

        public synchronized List<String> getAllNames() {
            List<String> names = new ArrayList<>();
            for (JL_Contact contact : contacts) {
                names.add(contact.getName());
            }
            return names;
        }
    }

    public Context context;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * object must be created on a thread that has one, and every posted callback runs there.
     */
    public Handler handler = new Handler();
    /**
     * Filled by the loader thread and searched by the lookup methods.
     */
    public JL_Contacts contacts;
    /**
     * Searched before contacts by getFirstNumberByName and getContactsInCallLogByName, exact
     * matches only.
     */
    public JL_Contacts callLogContacts;
    public ContentResolver contentResolver;
    public CustomPhoneStateListener phoneStateListener;
    public TelephonyManager telephonyManager;
    public JL_PhoneBaseListener listener;
    public Thread initThread;
    /**
     * Set under the initContacts lock so initThread is started at most once; a Thread cannot be
     * started twice.
     */
    public boolean contactsInitStarted;

    public JL_PhoneBase(Context context) throws Exception {
        this.context = context;
        contacts = new JL_Contacts();
        callLogContacts = new JL_Contacts();
        contentResolver = this.context.getContentResolver();
        // Any exception here aborts construction, and the subclass constructors pass it on
        // unchanged.
        if (contentResolver == null)
            throw new Exception("jieli phone module exception: failed to get content resolver");

        phoneStateListener = new CustomPhoneStateListener(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            throw new Exception("jieli phone module exception: no telephony service");
        // Call-state events can arrive before contacts finish loading; whoCallMe then gives back
        // the raw number.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Both notifications are posted, and listener is read when each runnable runs, so a
        // listener set right after construction on the handler's thread still receives them.
        initThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // notify the start of contacts loading
                notifyContactInitStart();

                // get contacts from system
                loadContacts();

                // notify the end of contacts loading
                notifyContactInitDone();
            }
        };
        contactsInitStarted = false;
        initContacts();
    }

    /**
     * Posting moves the callback off the loader thread onto the handler's thread.
     */
    public void notifyContactInitStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.contactInitStart();
                }
            }
        });
    }

    /**
     * call function, call the first phone number of the name input,
     * ignore call failed in case no first phone number in contacts
     * @param name the name to call
     * @return true when success, false for illegal or nonexistent calling name
     */
    public boolean callByName(String name) {
        // If no contact matches, the name itself is passed on; "Bob" then fails the digit check
        // and gives false, while an all-digit name is dialed as typed.
        return callByPhoneNumber(getFirstNumberByName(name));
    }

    /**
     * call function, call the phone number input
     * @param number the phone number to call
     * @return true when success, false for illegal number
     */
    public boolean callByPhoneNumber(String number) {
        // Only spaces are stripped and number must be non-null; "+12 345" becomes "+12345" and
        // passes, while "123-456" keeps its dash and fails.
        number = number.replaceAll(" ", "");
        // matches() tests the whole string: at most one leading plus, then one or more digits and
        // nothing else.
        Pattern phoneNumberPattern = Pattern.compile("\\+?[0-9]+");
        Matcher phoneNumberMatcher = phoneNumberPattern.matcher(number);

        // illegal phone number
        if (!phoneNumberMatcher.matches())  return false;

        boolean success = false;
        // ACTION_CALL dials without showing a dialer and needs call permission; a refusal surfaces
        // as SecurityException and gives false.
        Intent intent_phone_call = new Intent(Intent.ACTION_CALL);

        intent_phone_call.setData(Uri.parse("tel:" + number));
        try {
            context.startActivity(intent_phone_call);
            // True only means startActivity accepted the intent without a SecurityException, not
            // that the call connected.
            success = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Base behavior just informs the listener; JL_PhoneSco and JL_PhoneAudio add audio cleanup
     * around this.
     */
    public void hangUp() {
        if (listener != null) listener.hangup();
    }

    /**
     * Runs on initThread; without READ_CONTACTS on API 23 and later it returns at once, leaving
     * the list empty, and contactInitDone is still posted.
     */
    public final void loadContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)  return;
        }

        // get contacts cursor
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // A null or empty cursor means no contacts are loaded.
        if (cursor == null) return;

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        do {
            // get contact id and contact name
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String contactId = cursor.getString(idColumn);
            String displayName = cursor.getString(displayNameColumn);

            // get phone numbers of this contact id
            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            // Inside a do-while, continue jumps to the moveToNext test, so the loop moves on to
            // the next contact rather than ending.
            if (phoneCursor == null)    continue;

            // A contact with no phone numbers is never stored, so every stored contact has at
            // least one number, which the get(0) calls in getFirstNumberByName depend on.
            if (!phoneCursor.moveToFirst()) {
                phoneCursor.close();
                continue;
            }

            // record all the phone numbers associated
            List<String> phoneNumbers = new ArrayList<>();
            do {
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                // Spaces, dashes and dots are removed, so "12 34-56.78" is stored as "12345678";
                // other characters such as brackets or a plus stay.
                number = number.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\.", "");
                phoneNumbers.add(number);
            } while (phoneCursor.moveToNext());
            phoneCursor.close();
            JL_Contact jlContact = new JL_Contact(displayName, phoneNumbers);
            // Added one by one under the list lock, so a search during loading sees only the
            // contacts read so far.
            contacts.addContact(jlContact);
        } while (cursor.moveToNext());

        cursor.close();
    }

    public List<String> getAllName() {
        // Display names in load order, copied into a new list.
        return contacts.getAllNames();
    }

    public List<String> getAllPinYinName() {
        List<String> pinyinNames = new ArrayList<>();
        // Locks the same JL_Contacts instance its synchronized methods use, so this iteration
        // cannot overlap addContact on the loader thread.
        synchronized (contacts) {
            for (JL_Contact contact : contacts.contacts) {
                pinyinNames.add(contact.getPinyin(true));
            }
        }
        return pinyinNames;
    }

    public List<JL_Contact> getContactsByName(String name) {
        // Searches with fuzzy matching on, ranked as in getContacts.
        return contacts.getContacts(name, false);
    }

    /**
     * get contact info by name in call log first,
     * if not find, try to find from phone contacts,
     * if found muiltiple result, choose the first one
     * @param name the name to search
     * @return string of contact's first phone number, or the input name if no record
     */
    public String getFirstNumberByName(String name) {
        // find first in call log
        List<JL_Contact> logs = callLogContacts.getContacts(name, true);
        if (logs != null && !logs.isEmpty())
            return logs.get(0).getPhoneNumbers().get(0);

        // find first in contacts
        List<JL_Contact> resultContacts = contacts.getContacts(name, false);
        if (resultContacts != null && !resultContacts.isEmpty())
            return resultContacts.get(0).getPhoneNumbers().get(0);

        // try to send a call with the input anyway
        return name;
    }

    public List<JL_Contact> getContactsInCallLogByName(String name) {
        return callLogContacts.getContacts(name, true);
    }

    /**
     * Later calls do not reload anything; they only post contactInitDone again.
     */
    synchronized public void initContacts() {
        if (contactsInitStarted) {
            notifyContactInitDone();
            return;
        }

        contactsInitStarted = true;
        initThread.start();
    }

    public void setPhoneBaseListener(JL_PhoneBaseListener listener) {
        this.listener = listener;
    }

    public String whoCallMe(String phoneNumber) {
        String name = contacts.getNameByNumber(phoneNumber);
        // A number stored under a contact gives that contact's name; anything else, including
        // null, comes back unchanged.
        return name != null ? name : phoneNumber;
    }

    public void notifyCallIncoming(String incomeMsg) {
        // Called on the handler's thread when triggered by the state listener; the listener is
        // invoked directly, not posted.
        if (listener != null) listener.callIncoming(incomeMsg);
    }

    public void notifyContactInitDone() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)   listener.contactInitDone();
            }
        });
    }

    public void notifyCalling() {
        if (listener != null)   listener.calling();
    }

    /**
     * Characters above 128 become the first reading from PinyinHelper. Other characters are
     * kept as lowercased. Each piece is followed by a space, so "Bob" gives "b o b ". A null input
     * is caught by the outer catch and gives "". A character that fails to convert is logged and
     * dropped.
     */
    public String toPinyin(String chinese, boolean partial) {
        StringBuffer pinyin = new StringBuffer();
        try {
            // Lowercasing first means ASCII letters are stored in lower case, so pattern and name
            // compare without regard to case.
            char[] oneChineseChar = chinese.toLowerCase(Locale.CHINA).toCharArray();

            // config convert pinyin format
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            for(int i = 0; i < oneChineseChar.length; i++) {
                if (oneChineseChar[i] > 128) {
                    try {
                        // For a character with several readings only the first one is used, so
                        // exact and fuzzy forms both follow that reading.
                        String py = PinyinHelper.toHanyuPinyinStringArray(oneChineseChar[i], format)[0];
                        // The replacements run in this order, so "zhang" becomes "zhan" and then
                        // "zan", and "huang" becomes "huan" and then "wuan"; a pattern must go
                        // through the same chain to match.
                        if (!partial) py = py.replace("ang", "an").replace("eng", "en")
                                .replace("ing", "in").replace("ch", "c").replace("sh", "s")
                                .replace("zh", "z").replace("hu", "wu").replace("long", "rong")
                                .replace("yun","yue");
                        pinyin.append(py).append(" ");
                    } catch (Exception e1) {
                        Log.w(TAG, e1.getMessage());
                    }
                } else {
                    pinyin.append(oneChineseChar[i]).append(" ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pinyin.toString();
    }

    /**
     * Swallows interruption; the SCO retry loops use it for their 50 ms pauses.
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
