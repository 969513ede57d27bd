/*
 * Maps the playthrough_entry table for BaseModelHelper, giving its name, id column and typed
 * columns, and builds PlaythroughEntry objects from cursor rows. The database helper uses it to
 * create and drop this table.
 */
package com.calvenor.basicgamebookplayer.models;

import static com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerContract.PlaythroughEntryEntry.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvenor.core.models.BaseModelHelper;
import com.calvenor.core.models.Column;
import com.calvenor.core.models.TypeNotSupportedException;

import java.util.ArrayList;
import java.util.List;

public class PlaythroughEntryHelper extends BaseModelHelper<PlaythroughEntry> {

	/**
	 * PlaythroughEntry's constructors set only the local playthrough id, time, page title and
	 * initial state, so user id, page, global playthrough id and global id stay empty in a newly
	 * built entry.
	 */
	private static final Column[] listOfColumns = {
			new Column(_ID, Column.Type.ID),
			new Column(COLUMN_NAME_ID_GLOBAL, Column.Type.LONG, true),
			new Column(COLUMN_NAME_USER_ID, Column.Type.LONG),
			new Column(COLUMN_NAME_TIME, Column.Type.TIME),
			new Column(COLUMN_NAME_PAGE, Column.Type.LONG),
			new Column(COLUMN_NAME_PAGE_TITLE, Column.Type.STRING),
			new Column(COLUMN_NAME_PLAYTHROUGH_ID_ONDEVICE, Column.Type.LONG),
			new Column(COLUMN_NAME_PLAYTHROUGH_ID_GLOBAL, Column.Type.LONG),
			new Column(COLUMN_NAME_STATE_INITIAL, Column.Type.STRING)
	};

	public PlaythroughEntryHelper() {
		super(TABLE_NAME, _ID, listOfColumns);
	}

	@Override
	public PlaythroughEntry buildSingleFromCursor(Cursor c) throws TypeNotSupportedException {
		ContentValues[] cv = buildValuesFromCursor(c);
		// Only the first row is used, and an empty cursor gives null.
		return cv.length == 0 ? null : new PlaythroughEntry(cv[0]);
	}

	@Override
	public List<PlaythroughEntry> buildListFromCursor(Cursor c) throws TypeNotSupportedException {
		ContentValues[] cv = buildValuesFromCursor(c);
		// The list is presized to the row count, and adding at index i keeps cursor order.
		ArrayList<PlaythroughEntry> r = new ArrayList<>(cv.length);
		for (int i = 0; i < cv.length; i++) {
			r.add(i, new PlaythroughEntry(cv[i]));
		}
		return r;
	}
}
