/*
 * Models one news message as a set of column values, built either from stored values or from a
 * JSON object that NewsItemHelper converts. The static methods query the news table through a
 * DataSource: finding the highest global id held locally, choosing which messages are due for
 * display, and writing a new status. updateStatus stamps the status change time, and
 * getNewsToDisplay later reads that time to work out when a snooze has ended. The integer codes at
 * the end of the class are the values the status column holds.
 */
package com.calvenor.basicgamebookplayer.models;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.calvenor.core.models.BaseModel;
import com.calvenor.core.models.DataSource;
import com.calvenor.core.models.TypeNotSupportedException;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends BaseModel {

	private static final String TAG = "NewsItem"; //used in logging

	public NewsItem(ContentValues values) {
		super(values);
	}

	public NewsItem(JSONObject values) throws JSONException, TypeNotSupportedException {
		super(new NewsItemHelper().buildValuesFromJSON(values));
	}

	/**
	 * Sorting on id_global descending with LIMIT 1 yields at most the single row with the largest
	 * global id; an empty table gives 0.
	 */
	public static long getLastNewsItemGlobalId(DataSource<NewsItem> newsItemDataSource) {
		List<NewsItem> results = newsItemDataSource.findByQuery(String.format(
				"SELECT * FROM %s ORDER BY %s DESC LIMIT 1",
				BasicGamebookPlayerContract.NewsItemEntry.TABLE_NAME,
				BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_ID_GLOBAL),
				new String[]{}
		);

		if (results.size() == 0) {
			return 0;
		} else {
			return results.get(0).getGlobalId();
		}
	}

	/**
	 * The query drops dismissed rows, and the loop then keeps only not-yet-shown and
	 * currently-shown items plus snoozed items whose snooze has run out; VIEWED rows pass the
	 * query but the loop leaves them out.
	 */
	public static List<NewsItem> getNewsToDisplay(DataSource<NewsItem> newsItemDataSource) {
		List<NewsItem> results = newsItemDataSource.findByQuery(String.format(
				"SELECT * FROM %s WHERE %s != ?",
				BasicGamebookPlayerContract.NewsItemEntry.TABLE_NAME,
				BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_STATUS),
				new String[]{String.valueOf(DISMISSED)}
		);

		ArrayList<NewsItem> finalResults = new ArrayList<NewsItem>();

		for (NewsItem result : results) {
			int status = result.getAsInt(BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_STATUS);
			DateTime statusLastUpdated = result.getAsDate(BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_STATUSLASTUPDATED);
			DateTime now = new DateTime();

			// For statuses that are not snoozes this stays at now and is only used in the log
			// line.
			DateTime snoozeTime = now; // Temporary initialisation to allow logic to compile
			switch (status) {
				case SNOOZED_FOR_ONE_HOUR:
					snoozeTime = statusLastUpdated.plusHours(1);
					break;
				case SNOOZED_UNTIL_TOMORROW_EVENING:
					// Example: a status set at 10:05:30 on Monday ends its snooze on Tuesday at
					// 19:20:30, because only the hour and minute are replaced and seconds and
					// milliseconds are kept.
					snoozeTime = statusLastUpdated.plusDays(1).withHourOfDay(19).withMinuteOfHour(20);
					break;
				case SNOOZED_FOR_ONE_WEEK:
					snoozeTime = statusLastUpdated.plusDays(7);
					break;
			}

			// isAfter is strict, so a snoozed item reappears only once the current time is past
			// the computed end.
			if (status == NOT_YET_SHOWN
					|| status == CURRENTLY_SHOWN
					|| (status == SNOOZED_FOR_ONE_HOUR && now.isAfter(snoozeTime))
					|| (status == SNOOZED_UNTIL_TOMORROW_EVENING && now.isAfter(snoozeTime))
					|| (status == SNOOZED_FOR_ONE_WEEK && now.isAfter(snoozeTime))) {
				finalResults.add(result);
			}

			Log.d(TAG, String.format("Checking notification %s (\"%s\"):" + "\n\tCurrent time: %s" + "\n\tWill only show after: %s", result.getId(), result.getAsString(BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_HEADLINE), now.toString(), snoozeTime.toString()));

		}

		return finalResults;
	}

	/**
	 * Looks the row up by its local id, sets the new status and the current time in milliseconds,
	 * then writes the row back, so later display checks measure snoozes from this moment.
	 */
	public static void updateStatus(DataSource<NewsItem> newsItemDataSource, long newsItem_id, int newStatus) {
		NewsItem n = newsItemDataSource.findById(newsItem_id);
		n.values.put(BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_STATUS, newStatus);
		n.values.put(BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_STATUSLASTUPDATED, new DateTime().getMillis());
		newsItemDataSource.updateRecord(n);
	}

	private long getGlobalId() {
		return values.getAsLong(BasicGamebookPlayerContract.NewsItemEntry.COLUMN_NAME_ID_GLOBAL);
	}

	/**
	 * Reads the named field's stored text and parses it, as used for the action column.
	 */
	public Uri getAsUri(String fieldName) {
		return Uri.parse(values.getAsString(fieldName));
	}
	// CONSTANTS

	public static final int NOT_YET_SHOWN = 0;
	/**
	 * Values stored in the status column; getNewsToDisplay excludes DISMISSED in SQL and VIEWED in
	 * its loop.
	 */
	public static final int CURRENTLY_SHOWN = 1;
	public static final int SNOOZED_FOR_ONE_HOUR = 2;
	public static final int SNOOZED_UNTIL_TOMORROW_EVENING = 3;
	public static final int SNOOZED_FOR_ONE_WEEK = 4;
	public static final int DISMISSED = 5;
	public static final int VIEWED = 6;
}
