/*
 * SQLite helper that creates three single-column name tables and bulk-inserts the shared NAMES
 * list into the songbooks table. The framework calls onCreate on first open and onUpgrade when
 * DATABASE_VERSION rises; insertSongBooksData needs a writable database.
 */
package com.fennevio.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class SearchDBIndexHelper extends SQLiteOpenHelper {
    /**
     * name column
     */
    public static final String NAME = "name";
    /**
     * table songbooks
     */
    public static final String TABLE_SONGBOOKS = "songbooks";
    /**
     * table songs
     */
    public static final String TABLE_SONGS = "songs";
    /**
     * table artists
     */
    public static final String TABLE_ARTISTS = "artists";
    /**
     * database name
     */
    private static final String DATABASE_NAME = "alphabetical_tutorial.db";
    /**
     * database version
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * names inserted into the songbooks table
     */
    public static final ArrayList<String> NAMES = new ArrayList<String>();

    /**
     * class init
     *
     * @param context application context
     */
    public SearchDBIndexHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique constraint with on conflict replace means inserting an existing name deletes
        // the old row and inserts a new one with a fresh _id, so duplicates never fail.
        db.execSQL("create table " + TABLE_SONGBOOKS + " (_id integer primary key autoincrement," + NAME + " text not null,unique (" + NAME + ") on conflict replace)");
        db.execSQL("create table " + TABLE_SONGS + " (_id integer primary key autoincrement," + NAME + " text not null,unique (" + NAME + ") on conflict replace)");
        db.execSQL("create table " + TABLE_ARTISTS + " (_id integer primary key autoincrement," + NAME + " text not null,unique (" + NAME + ") on conflict replace)");
    }

    @Override
    public void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all three tables and recreates them, so stored names are lost.
        db.execSQL("drop table if exists " + TABLE_SONGBOOKS);
        db.execSQL("drop table if exists " + TABLE_SONGS);
        db.execSQL("drop table if exists " + TABLE_ARTISTS);
        onCreate(db);
    }

    /**
     * insert all names into the songbooks table
     *
     * @param rdb database to insert into
     * @return number of inserts
     */
    public int insertSongBooksData(SQLiteDatabase rdb) {
        // One transaction for the whole list commits all rows together; if any insert throws,
        // endTransaction in finally rolls everything back because setTransactionSuccessful was not
        // reached.
        rdb.beginTransaction();
        try {
            SQLiteStatement stmt = rdb.compileStatement("insert into " + TABLE_SONGBOOKS + "(name)values (?)");
            for (String names : NAMES) {
                stmt.bindString(1, names);
                stmt.execute();
            }
            rdb.setTransactionSuccessful();
            // Counts executed inserts, not rows: NAMES ["A","A"] gives 2 but leaves one row, and
            // an empty list commits nothing and returns 0.
            return NAMES.size();
        } finally {
            rdb.endTransaction();
        }
    }

}
