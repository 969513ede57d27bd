package com.calvenor.basicgamebookplayer.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvenor.core.models.TypeNotSupportedException;

/**
 * An SQLiteOpenHelper providing access to tables in the BasicGamebookPlayer.
 */
public class BasicGamebookPlayerDbHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database version.
	// Note: upgrading or downgrading drops and recreates all tables.

	public static final int DATABASE_VERSION = 5;
	public static final String DATABASE_NAME = "BasicGamebookPlayer.db";

	public BasicGamebookPlayerDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The three tables are independent, so creation order does not matter, but an exception
		// from the first helper skips the rest and leaves the database only partly created.
		try {
			db.execSQL(new PlaythroughEntryHelper().getCreateSQL());
			db.execSQL(new UserStoryPlaythroughHelper().getCreateSQL());
			db.execSQL(new NewsItemHelper().getCreateSQL());
		} catch (TypeNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change throws away all playthrough and news rows, including unsynced ones,
		// before rebuilding the schema.
		db.execSQL(new PlaythroughEntryHelper().getDeleteSQL());
		db.execSQL(new UserStoryPlaythroughHelper().getDeleteSQL());
		db.execSQL(new NewsItemHelper().getDeleteSQL());
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrade reuses the drop-and-recreate path, because an older schema cannot be trusted
		// to read newer tables.
		onUpgrade(db, oldVersion, newVersion);
	}
}
