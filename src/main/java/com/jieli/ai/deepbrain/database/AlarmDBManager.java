/*
 * Stores reminders in one SQLite table and answers which of them fall due next. A single
 * process-wide instance, built on the application context, opens the database lazily on the first
 * read or write. Inserts go straight to the table, and the timer task asks getNextAlarms for the
 * group of rows that share the earliest date after a given instant.
 */
package com.jieli.ai.deepbrain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jieli.ai.deepbrain.bean.AlarmEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders set by voice.
 */
public class AlarmDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "alarm_event";
    private static AlarmDBManager instance;

    private AlarmDBManager(Context context) {
        super(context, "ai_alarm.db", null, 1);
    }

    public static synchronized AlarmDBManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds on to an Activity that
            // a caller passed in.
            instance = new AlarmDBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, date INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertAlarm(AlarmEvent alarmEvent) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("event", alarmEvent.getEvent());
        values.put("date", alarmEvent.getDate());
        values.put("type", alarmEvent.getType());
        // insertOrThrow raises SQLException on failure instead of returning -1, which is why the
        // method declares it.
        getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    /**
     * The reminders due first after the given time (all of those sharing that earliest time).
     */
    public List<AlarmEvent> getNextAlarms(long after) {
        List<AlarmEvent> list = new ArrayList<>();
        // The subquery finds the smallest date strictly greater than after, and the outer query
        // returns every row with exactly that date. Example: dates 100, 200, 200 and 300 with
        // after = 150 give both rows at 200. With no later row MIN is NULL, nothing equals it, and
        // the list comes back empty.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT event, date, type FROM " + TABLE
                + " WHERE date = (SELECT MIN(date) FROM " + TABLE + " WHERE date > ?)", new String[]{String.valueOf(after)});
        try {
            while (cursor.moveToNext()) {
                AlarmEvent event = new AlarmEvent();
                event.setEvent(cursor.getString(0));
                event.setDate(cursor.getLong(1));
                event.setType(cursor.getInt(2));
                list.add(event);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
