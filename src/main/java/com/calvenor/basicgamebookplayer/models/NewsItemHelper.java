/*
 * Maps the news_item table for BaseModelHelper by giving its table name, id column and typed
 * column list, and turns cursor rows into NewsItem objects. NewsItem uses it to convert JSON, and
 * the database helper uses it to create and drop the table.
 */
package com.calvenor.basicgamebookplayer.models;

import static com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerContract.NewsItemEntry.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvenor.core.models.BaseModelHelper;
import com.calvenor.core.models.Column;
import com.calvenor.core.models.TypeNotSupportedException;

import java.util.ArrayList;
import java.util.List;

public class NewsItemHelper extends BaseModelHelper<NewsItem> {

	/**
	 * Status is an integer from NewsItem's constants, and statusLastUpdated is a time field that
	 * updateStatus fills with milliseconds.
	 */
	private static final Column[] listOfColumns = new Column[] {
			new Column(_ID, Column.Type.ID),
			new Column(COLUMN_NAME_ID_GLOBAL, Column.Type.LONG, true),
			new Column(COLUMN_NAME_HEADLINE, Column.Type.STRING),
			new Column(COLUMN_NAME_MESSAGE, Column.Type.STRING),
			new Column(COLUMN_NAME_ACTION, Column.Type.URI),
			new Column(COLUMN_NAME_STATUS, Column.Type.INT),
			new Column(COLUMN_NAME_STATUSLASTUPDATED, Column.Type.TIME)
	};

	public NewsItemHelper() {
		super(TABLE_NAME, _ID, listOfColumns);
	}

	@Override
	public NewsItem buildSingleFromCursor(Cursor c) throws TypeNotSupportedException {
		ContentValues[] cv = buildValuesFromCursor(c);
		// Only the first row is kept; a cursor with no rows gives null rather than an exception.
		return cv.length == 0 ? null : new NewsItem(cv[0]);
	}

	@Override
	public List<NewsItem> buildListFromCursor(Cursor c) throws TypeNotSupportedException {
		ContentValues[] cv = buildValuesFromCursor(c);
		// Adding at index i keeps the cursor's row order in the list.
		ArrayList<NewsItem> r = new ArrayList<NewsItem>(cv.length);
		for (int i = 0; i < cv.length; i++) {
			r.add(i, new NewsItem(cv[i]));
		}
		return r;
	}
}
