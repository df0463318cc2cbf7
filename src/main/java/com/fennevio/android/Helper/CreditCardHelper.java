/*
 * Stores a user's saved card records in a local SQLite table and reads them back newest first.
 * OpenHelper creates the table at schema version 2, or adds the SCC_NEW_ENCRYPTION column when the
 * stored database is older. Each public method opens the database through openHelper, runs one
 * statement with bound arguments and closes it again, so no connection stays open between calls.
 * Rows written by insert or update carry SCC_NEW_ENCRYPTION 1, while rows migrated from version 1
 * read as 0.
 */
package com.fennevio.android.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fennevio.android.business.SavedCreditCard;

import java.util.ArrayList;

public class CreditCardHelper {

	private static final String DATABASE_NAME = "mytouchtunes.db";
	/**
	 * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade on
	 * the next open.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "SCC_SAVED_CREDIT_CARD";

	private OpenHelper openHelper;

	/***************************************
	 * DATABASE HELPER CLASS
	 *************************************/

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ "(SCC_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					"USR_ID INTEGER, " + 
					"SCC_TYPE VARCHAR, " + 
					"SCC_END_NUMBER VARCHAR, " + 
					"SCC_CONFIRMATION_NUMBER VARCHAR," +
					"SCC_ADDED INTEGER," +
					"SCC_NEW_ENCRYPTION INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a version-1 database lacks the column. The default 0 fills it for every row
			// already present, and selectForUser turns that 0 into true.
			if(oldVersion<2){
				db.execSQL("ALTER TABLE "+ TABLE_NAME +" ADD SCC_NEW_ENCRYPTION INTEGER default 0");
			}
		}

	}

	private Context context;

	/***************************************
	 * CREDIT CARD DB HELPER CONSTRUCTOR
	 *************************************/

	public CreditCardHelper(Context context) {
		this.context = context;
		openHelper = new OpenHelper(this.context);
	}

	/***************************************
	 * INSERT OPERATION
	 *************************************/

	public void insert(long userId, String ccType, String endNumber, String confirmationNumber) {
		// The close at the end ends this connection, and the next getWritableDatabase call on
		// openHelper opens a new one.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String sql = "insert into "
				+ TABLE_NAME
				+ "(" +
				"USR_ID, " +
				"SCC_TYPE, " +
				"SCC_END_NUMBER, " +
				"SCC_CONFIRMATION_NUMBER, " +
				"SCC_ADDED, " +
				"SCC_NEW_ENCRYPTION" +
				") values (?,?,?,?,?,1)";

		SQLiteStatement insertStmt = db.compileStatement(sql);
		insertStmt.bindLong(1, userId);
		// bindString rejects null, so each string argument must be non-null or the insert throws
		// before it runs.
		insertStmt.bindString(2, ccType);
		insertStmt.bindString(3, endNumber);
		insertStmt.bindString(4, confirmationNumber);
		// This is seconds since the epoch: integer division drops the milliseconds, so 1,234,567
		// ms is stored as 1234.
		insertStmt.bindLong(5, System.currentTimeMillis()/1000l);
		insertStmt.executeInsert();
		db.close();
	}

	/***************************************
	 * DELETE OPERATION
	 *************************************/

	public void delete(long userId, String ccType, String endNumber, String confirmationNumber) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// All four values must match. Every matching row is removed, so duplicates go together,
		// and a mismatch in any one value leaves the row in place.
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE USR_ID=? AND SCC_TYPE=? AND SCC_END_NUMBER=? AND SCC_CONFIRMATION_NUMBER=?";
		SQLiteStatement deleteStmt = db.compileStatement(sql);
		deleteStmt.bindLong(1, userId);
		deleteStmt.bindString(2, ccType);
		deleteStmt.bindString(3, endNumber);
		deleteStmt.bindString(4, confirmationNumber);
		deleteStmt.execute();
		db.close();
	}
	
	/***************************************
	 * UPDATE OPERATION
	 *************************************/
	
	public void update(long userId, String ccType, String endNumber, String confirmationNumber){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Matches on user, type and end number only. It rewrites the confirmation number in all
		// matching rows and sets the flag to 1.
		String sql = "UPDATE " + TABLE_NAME + " SET SCC_CONFIRMATION_NUMBER=?, SCC_NEW_ENCRYPTION=1 WHERE USR_ID=? AND SCC_TYPE=? AND SCC_END_NUMBER=?";
		SQLiteStatement updateStmt = db.compileStatement(sql);
		updateStmt.bindString(1, confirmationNumber);
		updateStmt.bindLong(2, userId);
		updateStmt.bindString(3, ccType);
		updateStmt.bindString(4, endNumber);
		updateStmt.execute();
		db.close();
	}

	/***************************************
	 * DELETE ALL OPERATION
	 *************************************/
	public void deleteAll() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// A null where clause removes the rows of every user, not just one.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	/***************************************
	 * SELECT OPERATION
	 *************************************/

	public ArrayList<SavedCreditCard> selectForUser(long userId) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ArrayList<SavedCreditCard> sccList = new ArrayList<SavedCreditCard>();
		
		// USR_ID is passed as a string argument. Rows come newest SCC_ADDED first, and rows added
		// in the same second share a value with no further order.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "SCC_TYPE", "SCC_END_NUMBER",
			"SCC_CONFIRMATION_NUMBER","SCC_NEW_ENCRYPTION" }, "USR_ID=?",
				new String[] {String.valueOf(userId) }, null, null, "SCC_ADDED desc");

		if (cursor.moveToFirst()) {
			do {
				// Columns come back in projection order. The fourth argument is true only when
				// SCC_NEW_ENCRYPTION is 0, as for rows migrated by onUpgrade.
				SavedCreditCard scc = new SavedCreditCard(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						(cursor.getShort(3)==0)); 
				sccList.add(scc);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		db.close();
		// Returns an empty list, not null, when the user has no rows.
		return sccList;
	}

}
