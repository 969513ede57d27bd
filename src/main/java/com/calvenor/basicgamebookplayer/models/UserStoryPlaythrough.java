/*
 * Models the header of one playthrough of a story on a device, holding its start and end times.
 * The second constructor records the device, story and start time, markClosed adds the end time,
 * and rows whose global id is still null count as unsynced.
 */
package com.calvenor.basicgamebookplayer.models;

import static com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerContract.UserStoryPlaythroughEntry.*;

import android.content.ContentValues;

import com.calvenor.core.models.BaseModel;
import com.calvenor.core.models.DataSource;

import java.util.List;

public class UserStoryPlaythrough extends BaseModel {

	public UserStoryPlaythrough(ContentValues values) {
		super(values);
	}

	public UserStoryPlaythrough(String deviceId, long storyId) {
		super(new ContentValues());
		values.put(COLUMN_NAME_DEVICE_ID, deviceId);
		values.put(COLUMN_NAME_STORY_ID, storyId);
		values.put(COLUMN_NAME_STARTTIME, System.currentTimeMillis());
	}

	public void markClosed() {
		// Only the in-memory values change; the row must be written through a DataSource to keep
		// the end time.
		values.put(COLUMN_NAME_ENDTIME, System.currentTimeMillis());
	}

	public static List<UserStoryPlaythrough> findUnsyncedPlaythroughs(
			DataSource<UserStoryPlaythrough> mPlaythroughDataSource) {
		return mPlaythroughDataSource.findAll(String.format("%s is null", COLUMN_NAME_ID_GLOBAL));
	}
}
