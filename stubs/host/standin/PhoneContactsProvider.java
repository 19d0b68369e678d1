/*
 * Keeps flat in-memory tables that are lost with the provider, and passes selections straight to
 * SQLite instead of going through Android's raw-contact and data views.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts and call log providers ("com.android.contacts" and
 * "call_log"): contacts, their phone rows and calls kept in an in-memory SQLite database under the
 * providers' column names. Queries run as given (projection, selection, arguments, sort order);
 * inserts add contacts, phone numbers and calls.
 */
public class PhoneContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, PHONES = 2, CALLS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }

    private SQLiteDatabase db;

    /** Registers one provider under both authorities. */
    public static PhoneContactsProvider install() {
        PhoneContactsProvider provider = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT,"
                + " sort_key TEXT, data1 TEXT, data2 INTEGER, photo_uri TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, new INTEGER)");
        return true;
    }

    /**
     * Adds a contact with its numbers (Phone.TYPE_MOBILE) and returns its id.
     */
    public long addContact(String name, String sortKey, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = db.insert("contacts", null, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
            phone.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, sortKey);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            db.insert("phones", null, phone);
        }
        return id;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return "contacts";
            case PHONES:
                return "phones";
            case CALLS:
                return "calls";
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null here, where Android's contacts provider returns the MIME type of the
        // directory or item.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A contacts URI inserts a row directly here, while Android's contacts provider refuses
        // inserts into aggregate contacts.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
