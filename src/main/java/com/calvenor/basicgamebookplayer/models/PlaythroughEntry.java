/*
 * Models one recorded step of a playthrough: the local playthrough id, page title, creation time
 * and the initial state as text. New entries carry no id_global, so findUnsyncedPlaythroughEntries
 * finds them by filtering for a null global id.
 */
package com.calvenor.basicgamebookplayer.models;

import static com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerContract.PlaythroughEntryEntry.*;

import android.content.ContentValues;

import com.calvenor.core.models.BaseModel;
import com.calvenor.core.models.DataSource;

import java.util.List;

import org.json.JSONObject;

public class PlaythroughEntry extends BaseModel {

	public PlaythroughEntry(ContentValues values) {
		super(values);
	}

	public PlaythroughEntry(long playthrough_id, String page_title, JSONObject initialContext) {
		// The JSON is stored as its serialised string in the initial-state column.
		this(playthrough_id, page_title, initialContext.toString());
	}

	public PlaythroughEntry(long playthrough_id, String page_title, String jsInitialContext) {
		super(new ContentValues());
		values.put(COLUMN_NAME_PLAYTHROUGH_ID_ONDEVICE, playthrough_id);
		// Creation time is taken when the object is built, in milliseconds since the epoch.
		values.put(COLUMN_NAME_TIME, System.currentTimeMillis());
		values.put(COLUMN_NAME_PAGE_TITLE, page_title);
		values.put(COLUMN_NAME_STATE_INITIAL, jsInitialContext);
	}

	public static List<PlaythroughEntry> findUnsyncedPlaythroughEntries(DataSource<PlaythroughEntry> playthroughEntryDataSource) {
		// Rows with no global id are the ones this query treats as unsynced.
		return playthroughEntryDataSource.findAll(String.format("%s is null", COLUMN_NAME_ID_GLOBAL));
	}
}
