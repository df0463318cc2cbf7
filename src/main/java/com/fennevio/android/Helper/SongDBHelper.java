/*
 * Reads songs, each with its artist, from a separate SQLite file named song.db, and records in
 * Settings whether filling that file succeeded. The three read methods share one projection and
 * one row mapping. getLimitedSongs adds an id order and a row limit, and the methods differ in
 * which SQLite errors they absorb. Each call opens the database through openHelper and closes it
 * before returning.
 */
package com.fennevio.android.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Song;
import com.fennevio.android.karaoke.Settings;
import com.fennevio.android.utils.FenneVioUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The songs table is not made by onCreate; writeSongsDB fills the database file through
 * FenneVioUtil.
 */
public class SongDBHelper {

	private static final String DATABASE_NAME = "song.db";
	/**
	 * The database is at version 1 and onUpgrade is empty, so raising this number would run no
	 * migration.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "songs";

	private DatabaseHelper openHelper;

	/***************************************
	 * DATABASE HELPER CLASS
	 *************************************/

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	private Context context;

	/***************************************
	 * DB HELPER CONSTRUCTOR
	 *************************************/

	public SongDBHelper(Context context) {
		this.context = context;
		openHelper = new DatabaseHelper(this.context);
	}

	/***************************************
	 * WRITE SONGS DB
	 *************************************/
	public void writeSongsDB(InputStream data) {
		// Opening the database here creates song.db if it is absent, before writeToDB runs. The
		// connection is closed whether or not the write threw.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Settings set = new Settings(context);
		try {
			FenneVioUtil.writeToDB(context, data);
			// Reached only if writeToDB returns normally. Any Exception sets the flag to false
			// instead, so the flag reflects the latest attempt.
			set.setIsSongsDBDownloaded(true);
			Log.i("TT", "DB download successfully");
		} catch (Exception e) {
			e.printStackTrace();
			set.setIsSongsDBDownloaded(false);
			Log.i("TT", "Problem with DB download");
		}

		db.close();

	}

	/***************************************
	 * GET ALL SONGS METHOD
	 *************************************/
	public ArrayList<Song> getAllSongs() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ArrayList<Song> songList = new ArrayList<Song>();
		try {
			// Reads the full table in no set order. If the query or a row step throws an
			// SQLiteException, it is printed and the rows collected so far are returned, or an
			// empty list when the table is absent.
			Cursor cursor = db
					.query(TABLE_NAME, new String[] { "id", "title", "duration",
							"default_key", "artist_id", "artist_name", "artist_popularity" }, null,
							null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Song song = new Song(cursor.getInt(0));
					// Double quotes are stripped from the title and default key but not from the
					// artist fields. A NULL title or key would make replace throw a
					// NullPointerException, which these catches do not cover.
					song.setTitle(cursor.getString(1).replace("\"", ""));
					song.setDuration(cursor.getInt(2));
					song.setDefaultkey(cursor.getString(3).replace("\"", ""));
					Artist artist = new Artist(cursor.getInt(4));
					artist.setName(cursor.getString(5));
					artist.setPopularity(cursor.getString(6));
					song.setArtist(artist);
					songList.add(song);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} 
		db.close();
		return songList;
	}
	
	
	
	/***************************************
	 * GET SONGS METHOD WITH LIMIT
	 *************************************/
	public ArrayList<Song> getLimitedSongs(int limit) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ArrayList<Song> songList = new ArrayList<Song>();
		try {
			Cursor cursor = db
					.query(TABLE_NAME, new String[] { "id", "title", "duration",
							"default_key", "artist_id", "artist_name", "artist_popularity" }, null,
							null, null, null, "id LIMIT " + limit);
			if (cursor.moveToFirst()) {
				do {
					Song song = new Song(cursor.getInt(0));
					song.setTitle(cursor.getString(1).replace("\"", ""));
					song.setDuration(cursor.getInt(2));
					song.setDefaultkey(cursor.getString(3).replace("\"", ""));
					Artist artist = new Artist(cursor.getInt(4));
					artist.setName(cursor.getString(5));
					artist.setPopularity(cursor.getString(6));
					song.setArtist(artist);
					songList.add(song);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			e.printStackTrace();
		}
		db.close();
		return songList;
	}

	/***************************************
	 * GET SONGS METHOD (ALPHABET IS NOT APPLIED)
	 *************************************/
	public ArrayList<Song> getSongsWithAlphabet(String alphabet) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ArrayList<Song> songList = new ArrayList<Song>();
		try {

			// Same query and mapping as getAllSongs, so the whole table comes back in no set
			// order. Only corruption is absorbed.
			Cursor cursor = db
					.query(TABLE_NAME, new String[] { "id", "title", "duration",
							"default_key", "artist_id", "artist_name", "artist_popularity" }, null,
							null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Song song = new Song(cursor.getInt(0));
					song.setTitle(cursor.getString(1).replace("\"", ""));
					song.setDuration(cursor.getInt(2));
					song.setDefaultkey(cursor.getString(3).replace("\"", ""));
					Artist artist = new Artist(cursor.getInt(4));
					artist.setName(cursor.getString(5));
					artist.setPopularity(cursor.getString(6));
					song.setArtist(artist);
					songList.add(song);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			e.printStackTrace();
		}
		db.close();
		return songList;

	}

}
