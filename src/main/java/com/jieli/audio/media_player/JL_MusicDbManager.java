/*
 * Keeps two SQLite tables of songs, a playback history and a favourites list, each keyed by the
 * pair (id, title), and maps their rows to and from Music objects. Writers build ContentValues
 * from a Music and insert with replace-on-conflict, so adding the same id and title again
 * overwrites the earlier row. Readers query newest first by time and hand the cursor to
 * cursorToMusicList. Favourite state lives in both tables: adding or removing a favourite also
 * updates the collect column of the matching history row, and a history insert looks the song up
 * in the favourites table through isCollected. Null titles are bound as empty strings in lookups,
 * updates and deletes.
 */
package com.jieli.audio.media_player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JL_MusicDbManager extends SQLiteOpenHelper {
    /**
     * Tag used by printAll for its log output.
     */
    public String logTag = JL_MusicDbManager.class.getSimpleName();

    public JL_MusicDbManager(Context context) {
        // Opens or creates the database file at schema version 1; raising this number is what
        // makes onUpgrade run on existing installs.
        super(context, "jl_music_db.db", null, 1);
    }

    /**
     * Both statements use IF NOT EXISTS, so running this again on an existing database keeps its
     * tables and rows. The history time column falls back to a local datetime text when omitted,
     * while the favourites table needs an explicit integer time; every insert in this class
     * supplies epoch milliseconds.
     */
    public final void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not EXISTS jl_history_music_table(" +
                "id INT   NOT NULL  , " +
                "title VARCHAR(255) , " +
                "album VARCHAR(255) , " +
                "duration INT  DEFAULT 0 , " +
                "size INT  DEFAULT 0 , " +
                "artist VARCHAR(255) , " +
                "url VARCHAR(255) , " +
                "coverUrl VARCHAR(255) , " +
                "collect BOOLEAN DEFAULT 0 , " +
                "local INT DEFAULT 0 , " +
                "download INT  DEFAULT 1 , " +
                "time timestamp not null default (datetime('now','localtime')) , " +
                "PRIMARY KEY(id, title))");
        // Same columns as the history table, except that collect defaults to 1.
        db.execSQL("CREATE TABLE if not EXISTS jl_collect_music_table(" +
                "id INT   NOT NULL  , " +
                "title VARCHAR(255) , " +
                "album VARCHAR(255) , " +
                "duration INT  DEFAULT 0 , " +
                "size INT  DEFAULT 0 , " +
                "artist VARCHAR(255) , " +
                "url VARCHAR(255) , " +
                "coverUrl VARCHAR(255) , " +
                "collect BOOLEAN DEFAULT 1 , " +
                "local INT DEFAULT 0 , " +
                "download INT  DEFAULT 1 , " +
                "time int not null " +
                ",PRIMARY KEY(id, title))");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables are not altered here; only tables that are missing get created.
        createTables(db);
    }

    /**
     * Returns null for a null cursor or one with no rows, closing the cursor in the empty case,
     * and otherwise one Music per row in cursor order, so callers test for null rather than an
     * empty list. Columns are looked up by name, which lets it read SELECT * from either table;
     * time is not read.
     */
    public final List<Music> cursorToMusicList(Cursor cursor) {
        if (null == cursor) return null;
        cursor.moveToFirst();
        if (cursor.getCount() < 1) {
            closeCursor(cursor);
            return null;
        }
        List<Music> list = new ArrayList<>();
        do {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String album = cursor.getString(cursor.getColumnIndex("album"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            int size = cursor.getInt(cursor.getColumnIndex("size"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
            int collect = cursor.getInt(cursor.getColumnIndex("collect"));
            int local = cursor.getInt(cursor.getColumnIndex("local"));
            int download = cursor.getInt(cursor.getColumnIndex("download"));

            // Collect and download are not constructor arguments and are set afterwards; collect
            // becomes true only for a stored 1, so any other value reads as false.
            Music music = new Music(id, title, album, duration, size,
                    artist, url, coverUrl, local);
            music.setCollect(collect == 1);
            music.setDownload(download);
            list.add(music);
        } while (cursor.moveToNext());
        return list;
    }

    public final void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 插入到历史记录
     *
     * @param music 数据
     */
    public void insertHistoryMusic(Music music) {
        // A null song is ignored without touching the database.
        if (null == music) return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", music.getId());
        values.put("title", music.getTitle());
        values.put("album", music.getAlbum());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("artist", music.getArtist());
        values.put("url", music.getUrl());
        values.put("coverUrl", music.getCoverUrl());
        // The flag comes from the favourites table rather than from music.isCollect(), so the
        // history row shows whether the song is a favourite at insert time; the Boolean is stored
        // as 1 or 0.
        values.put("collect", isCollected(music));
        values.put("local", music.getLocal());
        values.put("download", music.getDownload());
        // Epoch milliseconds, the value the ORDER BY time DESC queries sort on.
        values.put("time", new Date().getTime());
        // Replaying a song with the same id and title replaces its row, which moves it to the top
        // of the history with the new time.
        db.insertWithOnConflict("jl_history_music_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 查询历史记录
     *
     * @param accountSize 查询数量上限(大于1时生效)
     * @return list
     */
    public List<Music> findHistoryMusic(int accountSize) {
        // The LIMIT is added only for values above 1: 20 gives LIMIT 20, while 1, 0 or a negative
        // number returns every row.
        String sql = "SELECT * FROM jl_history_music_table " +
                " ORDER by time DESC " +
                (accountSize > 1 ? (" LIMIT " + accountSize) : "");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Music> list = cursorToMusicList(cursor);
        closeCursor(cursor);
        return list;
    }

    /**
     * 删除历史记录
     *
     * @param music 数据
     */
    public void deleteHistoryMusic(Music music) {
        // The id is written into the SQL as a number while the title is bound as a parameter, so
        // the title text needs no quoting.
        String sql = " DELETE FROM jl_history_music_table " +
                "WHERE id = " + music.getId() + " AND title" + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql, new Object[]{music.getTitle() == null ? "" : music.getTitle()});
    }

    /**
     * 删除历史记录
     *
     * @param date 指定时间
     */
    public void deleteHistoryMusicByTime(Date date) {
        // Removes every history row whose stored time is smaller than the date in epoch
        // milliseconds, for example entries played before a cut-off.
        String sql = " DELETE FROM jl_history_music_table " +
                "WHERE time" + " < " + date.getTime();
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql);
    }

    /**
     * 查询历史记录
     *
     * @return 返回数量，如果无效 则返回 0
     */
    public int getHistoryCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(" SELECT COUNT(*) FROM jl_history_music_table", null);
        if (cursor == null) return 0;
        cursor.moveToFirst();
        // COUNT(*) yields exactly one row, so the first column of the first row is the total; the
        // result is clamped to zero or more.
        int count = (int) cursor.getLong(0);
        closeCursor(cursor);
        return count > 0 ? count : 0;
    }


    /**
     * 插入收藏列表(没有就插入，有则替换)
     *
     * @param music 数据
     */
    public void insertCollectMusic(Music music) {
        if (null == music) return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", music.getId());
        values.put("title", music.getTitle());
        values.put("album", music.getAlbum());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("artist", music.getArtist());
        values.put("url", music.getUrl());
        values.put("coverUrl", music.getCoverUrl());
        values.put("collect", true);
        values.put("local", music.getLocal());
        values.put("download", music.getDownload());
        values.put("time", new Date().getTime());
        db.insertWithOnConflict("jl_collect_music_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // After the replace, the matching history row gets the collect value of the passed
        // object's own flag, not a fixed 1; if the song has no history row the update changes
        // nothing.
        db.execSQL(" update jl_history_music_table set collect = " + (music.isCollect() ? " 1 " : " 0 ") + " WHERE " + "id" + " = " + music.getId() + " and " + "title" + " = ?",
                new Object[]{music.getTitle() == null ? "" : music.getTitle()});
    }

    /**
     * 查询
     *
     * @param accountSize 查询数量上限(大于1时生效)
     * @return list
     */
    public List<Music> findCollectedMusic(int accountSize) {
        // Same limit rule as findHistoryMusic: only values above 1 add a LIMIT.
        String sql = "SELECT * FROM jl_collect_music_table " +
                " " +
                " ORDER BY time DESC "
                + ((accountSize > 1) ? ("  LIMIT " + accountSize) : "");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Music> list = cursorToMusicList(cursor);
        closeCursor(cursor);
        return list;
    }

    /**
     * 删除数据
     *
     * @param music 数据
     */
    public void deleteCollectedMusic(Music music) {
        String sql = " DELETE FROM jl_collect_music_table " +
                "WHERE id = " + music.getId() + " AND title" + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        // The favourite row is deleted first, then the history row for the same id and title has
        // its collect flag cleared, so both tables agree the song is no longer a favourite.
        db.execSQL(sql, new Object[]{music.getTitle() == null ? "" : music.getTitle()});
        sql = " update jl_history_music_table " +
                "set collect" + " = " + 0 +
                "  WHERE id = " + music.getId() + " and " + "title" + " = ?";
        db.execSQL(sql, new Object[]{music.getTitle() != null ? music.getTitle() : ""});
    }

    /**
     * 查询收藏列表
     *
     * @return 返回数量，如果无效 则返回 0
     */
    public int getCollectCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(" SELECT COUNT(*) FROM jl_collect_music_table", null);
        if (cursor == null) return 0;
        cursor.moveToFirst();
        int count = (int) cursor.getLong(0);
        closeCursor(cursor);
        return count > 0 ? count : 0;
    }

    /**
     * 查询是否已经加入收藏列表
     *
     * @param music 数据
     * @return 已收藏返回 true
     */
    public boolean isCollected(Music music) {
        // True only when exactly one row matches; because (id, title) is the primary key there can
        // be at most one, so this amounts to a presence check.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT collect FROM jl_collect_music_table WHERE id = ? and title =? "
                , new String[]{music.getId() + "", music.getTitle() != null ? music.getTitle() : ""});
        if (cursor == null) return false;
        cursor.moveToFirst();
        boolean exist = cursor.getCount() == 1;
        closeCursor(cursor);
        return exist;
    }

    /**
     * 查询是否存在历史记录
     *
     * @param music 数据
     * @return 存在返回 true
     */
    public boolean isHistory(Music music) {
        // Same presence test as isCollected, run against the history table.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM jl_history_music_table WHERE id = ? and title =?   "
                , new String[]{music.getId() + "", music.getTitle() != null ? music.getTitle() : ""});
        if (cursor == null) return false;
        cursor.moveToFirst();
        boolean exist = cursor.getCount() == 1;
        closeCursor(cursor);
        return exist;
    }

    /**
     * 打印表数据（debug）
     */
    public void printAll() {
        // Logs both tables newest first at error level for debugging; a table with no rows logs
        // nothing because cursorToMusicList returns null.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM jl_collect_music_table " +
                " ORDER by time DESC ", null);
        List<Music> list = cursorToMusicList(cursor);
        if (list != null) {
            Log.e(logTag, "-------------------print collect data begin ----------------");
            for (Music music : list) {
                Log.e(logTag, music.toString());
            }
            Log.e(logTag, "-------------------print collect data end ----------------");
        }
        closeCursor(cursor);

        cursor = db.rawQuery("SELECT * FROM jl_history_music_table " +
                " ORDER by time DESC ", null);
        list = cursorToMusicList(cursor);
        if (list != null) {
            Log.e(logTag, "-------------------print history data begin ----------------");
            for (Music music : list) {
                Log.e(logTag, music.toString());
            }
            Log.e(logTag, "-------------------print history data end ----------------");
        }
        closeCursor(cursor);
    }
}
