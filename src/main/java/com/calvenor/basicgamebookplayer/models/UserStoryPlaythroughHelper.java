/*
 * Maps the user_story_playthrough table for BaseModelHelper by table name, id column and typed
 * columns, and turns cursor rows into UserStoryPlaythrough objects. The database helper uses it to
 * create and drop the table.
 */
package com.calvenor.basicgamebookplayer.models;

import static com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerContract.UserStoryPlaythroughEntry.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvenor.core.models.BaseModelHelper;
import com.calvenor.core.models.Column;
import com.calvenor.core.models.TypeNotSupportedException;

import java.util.ArrayList;
import java.util.List;

public class UserStoryPlaythroughHelper extends BaseModelHelper<UserStoryPlaythrough> {

	/**
	 * In a newly built playthrough the end time stays empty until markClosed runs, and user id and
	 * global id are not set by the constructors.
	 */
	private static final Column[] listOfColumns = new Column[] {
			new Column(_ID, Column.Type.ID),
			new Column(COLUMN_NAME_ID_GLOBAL, Column.Type.LONG, true),
			new Column(COLUMN_NAME_DEVICE_ID, Column.Type.STRING),
			new Column(COLUMN_NAME_USER_ID, Column.Type.LONG),
			new Column(COLUMN_NAME_STORY_ID, Column.Type.LONG),
			new Column(COLUMN_NAME_STARTTIME, Column.Type.TIME),
			new Column(COLUMN_NAME_ENDTIME, Column.Type.TIME)
	};

	public UserStoryPlaythroughHelper() {
		super(TABLE_NAME, _ID, listOfColumns);
	}

	@Override
	public UserStoryPlaythrough buildSingleFromCursor(Cursor c) throws TypeNotSupportedException {
		ContentValues[] cv = buildValuesFromCursor(c);
		// Only the first row is used, and a cursor with no rows gives null.
		return cv.length == 0 ? null : new UserStoryPlaythrough(cv[0]);
	}

	@Override
	public List<UserStoryPlaythrough> buildListFromCursor(Cursor c) throws TypeNotSupportedException {
		ContentValues[] cv = buildValuesFromCursor(c);
		// The list is presized to the row count, and adding at index i keeps cursor order.
		ArrayList<UserStoryPlaythrough> r = new ArrayList<>(cv.length);
		for (int i = 0; i < cv.length; i++) {
			r.add(i, new UserStoryPlaythrough(cv[i]));
		}
		return r;
	}


}
