/*
 * Stores per-story like, star and read flags in a local SQLite table keyed by story id, one row
 * per id. Writes go through a single update-or-insert path. Reads either fetch the flags for a
 * batch of ids into Trangle objects or page through starred ids, newest first. Every public data
 * method is synchronized on the DAO instance, so the two-step write cannot interleave with another
 * call on the same object; close releases the helper.
 */
package com.welvitec.app.comic.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地保存每个故事的点赞、收藏、已读状态
 */
public class ComicDao {
    private static final String DB_NAME = "comic.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "comic_state";
    private static final String ID = "id";
    private static final String LIKE = "is_like";
    private static final String STAR = "is_star";
    private static final String READ = "is_read";
    private static final String STAR_TIME = "star_time";

    private DbHelper mHelper;

    public ComicDao(Context context) {
        mHelper = new DbHelper(context);
    }

    public void updateRead(String id, boolean read) {
        update(id, READ, read);
    }

    public void updateLike(String id, boolean like) {
        update(id, LIKE, like);
    }

    public void updateCollection(String id, boolean star) {
        update(id, STAR, star);
    }

    /**
     * Tries an UPDATE first and inserts only when no row matched, so the first write for an id
     * creates its row and the other flag columns take their schema default of 0. Starring and
     * unstarring both refresh star_time, which sets the order in queryAllCollection.
     */
    private synchronized void update(String id, String column, boolean value) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        if (STAR.equals(column)) {
            values.put(STAR_TIME, System.currentTimeMillis());
        }
        if (db.update(TABLE, values, ID + "=?", new String[]{id}) == 0) {
            values.put(ID, id);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Returns flags only for ids that already have a row; an id that was never written is absent
     * from the map rather than mapped to all-false.
     */
    public synchronized Map<String, Trangle> queryAllState(String[] ids) {
        Map<String, Trangle> map = new HashMap<>();
        if (ids == null || ids.length == 0) {
            return map;
        }
        // One placeholder per id, so three ids give "id IN (?,?,?)", with the ids themselves bound
        // as selection arguments.
        String[] marks = new String[ids.length];
        Arrays.fill(marks, "?");
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{ID, LIKE, STAR, READ},
                ID + " IN (" + TextUtils.join(",", marks) + ")", ids, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Trangle trangle = new Trangle();
                // Column indexes follow the projection order: 0 id, 1 like, 2 star, 3 read.
                trangle.like = cursor.getInt(1) != 0;
                trangle.star = cursor.getInt(2) != 0;
                trangle.read = cursor.getInt(3) != 0;
                map.put(cursor.getString(0), trangle);
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /**
     * 收藏的故事 id，最近收藏的在前，页码从1开始
     */
    public synchronized List<String> queryAllCollection(int page, int pageSize) {
        List<String> ids = new ArrayList<>();
        // The limit string is "offset,count", so page 3 with pageSize 20 gives "40,20"; rows with
        // equal star_time fall back to id order so they keep a fixed order between pages.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{ID}, STAR + "=1",
                null, null, null, STAR_TIME + " DESC, " + ID, (page - 1) * pageSize + "," + pageSize);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public synchronized void close() {
        mHelper.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT PRIMARY KEY, "
                    + LIKE + " INTEGER DEFAULT 0, " + STAR + " INTEGER DEFAULT 0, "
                    + READ + " INTEGER DEFAULT 0, " + STAR_TIME + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
