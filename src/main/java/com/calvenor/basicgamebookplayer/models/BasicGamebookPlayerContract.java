package com.calvenor.basicgamebookplayer.models;

import android.provider.BaseColumns;

/**
 * Defines the data structure and table of the BasicGamebookPlayer.
 */
public class BasicGamebookPlayerContract {

	public BasicGamebookPlayerContract() {}

	/**
	 * The data storage table of user actions (i.e. playthrough entries).
	 */
	public static abstract class PlaythroughEntryEntry implements BaseColumns {
		/**
		 * Table and column names are part of the on-device schema; renaming any of them needs a
		 * DATABASE_VERSION bump, and the upgrade then drops all stored rows.
		 */
		public static final String TABLE_NAME = "playthrough_entry";
		/**
		 * Null until the entry has been synced; findUnsyncedPlaythroughEntries selects rows on
		 * exactly that condition.
		 */
		public static final String COLUMN_NAME_ID_GLOBAL = "id_global";
		public static final String COLUMN_NAME_USER_ID = "user_id";
		/**
		 * Local row id of the UserStoryPlaythrough this entry belongs to, as opposed to the
		 * server-side id in the next column.
		 */
		public static final String COLUMN_NAME_PLAYTHROUGH_ID_ONDEVICE = "playthrough_id_onDevice";
		public static final String COLUMN_NAME_PLAYTHROUGH_ID_GLOBAL = "playthrough_id_global";
		public static final String COLUMN_NAME_PAGE = "page";
		public static final String COLUMN_NAME_PAGE_TITLE = "page_title";
		public static final String COLUMN_NAME_TIME = "time";
		public static final String COLUMN_NAME_STATE_INITIAL = "state_initial";
	}


	/**
	 * The data storage table that acts as a header for a series of playthrough entries.
	 */
	public static abstract class UserStoryPlaythroughEntry implements BaseColumns {
		/**
		 * Header row for a playthrough; its entries point back here through
		 * playthrough_id_onDevice.
		 */
		public static final String TABLE_NAME = "user_story_playthrough";
		public static final String COLUMN_NAME_ID_GLOBAL = "id_global";
		public static final String COLUMN_NAME_DEVICE_ID = "device_id";
		public static final String COLUMN_NAME_USER_ID = "user_id";
		public static final String COLUMN_NAME_STORY_ID = "story_id";
		public static final String COLUMN_NAME_STARTTIME = "startTime";
		/**
		 * Stays unset while the playthrough is open; UserStoryPlaythrough.markClosed fills it.
		 */
		public static final String COLUMN_NAME_ENDTIME = "endTime";
	}

	/**
	 * The data storage table that records news messages (headline, message, action and display status).
	 */
	public static abstract class NewsItemEntry implements BaseColumns {
		public static final String TABLE_NAME = "news_item";
		public static final String COLUMN_NAME_ID_GLOBAL = "id_global";
		public static final String COLUMN_NAME_HEADLINE = "headline";
		public static final String COLUMN_NAME_MESSAGE = "message";
		public static final String COLUMN_NAME_ACTION = "action";
		/**
		 * Holds one of the status constants in NewsItem, from NOT_YET_SHOWN (0) to VIEWED (6).
		 */
		public static final String COLUMN_NAME_STATUS = "status";
		/**
		 * Timestamp that snooze periods are measured from; updateStatus writes it together with
		 * status.
		 */
		public static final String COLUMN_NAME_STATUSLASTUPDATED = "statusLastUpdated";
	}
}
