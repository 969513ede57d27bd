/*
 * Restores or creates the player's current playthrough and its latest entry in the local database
 * when constructed, then keeps both in memory. The playthrough id is taken from default shared
 * preferences, or else from the newest open playthrough row. If neither yields one, a fresh
 * playthrough is inserted. A playthrough with no entries gets a starting entry on the "Start" page
 * with an empty context. Page choices append entries, endGameAndRestart swaps in a new
 * playthrough, and saveState writes the active id back so the next construction finds it.
 */
package com.calvenor.basicgamebookplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvenor.basicgamebookplayer.API.API;
import com.calvenor.basicgamebookplayer.API.CalveNorUserIdResponse;
import com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerDbHelper;
import com.calvenor.basicgamebookplayer.models.NewsItem;
import com.calvenor.basicgamebookplayer.models.NewsItemHelper;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntry;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntryHelper;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythrough;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythroughHelper;
import com.calvenor.core.models.DataSource;

import java.io.IOException;

import org.json.JSONObject;

/*
    AppStateManager holds all the state we need to track at an application level: what player we have,
    what page this player was last on, other application settings, etc.
 */
public class AppStateManager {

    private static final String TAG = "AppStateManager";
    /**
     * Static, so each construction overwrites it with the storyId integer resource and every
     * instance reads the same value.
     */
    private static long storyId;
    private static final String DEFAULT_STARTING_PAGE_TITLE = "Start";
    private static final JSONObject DEFAULT_STARTING_PAGE_CONTEXT = new JSONObject();
    /**
     * Zero means the id has not been fetched yet; getUserId keeps retrying while it stays zero.
     */
    private long userId = 0;
    private String deviceId;

    private static final String ACTIVE_PLAYTHROUGH_ID = "activePlaythroughId";

    private DataSource<UserStoryPlaythrough> playthroughDataSource;
    private DataSource<PlaythroughEntry> playthroughEntryDataSource;
    private DataSource<NewsItem> newsItemDataSource;

    // In-memory record of which playthrough and entry we're on
    private UserStoryPlaythrough activePlaythrough;
    private PlaythroughEntry lastPlaythroughEntry;

    // SharedPreferences for this app
    private SharedPreferences myPreferences;

    public AppStateManager(Context context) {
        Log.v(TAG, "Initializing AppStateManager");
        // Get persisted state: activePlaythrough and lastPlaythroughEntry
        // If doesn't exist, initialize to default
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Set before the playthrough lookup below because createActivePlaythrough ties the new
        // record to this device id.
        deviceId = Installation.id(context);
        storyId = context.getResources().getInteger(R.integer.storyId);

        // Instantiate data sources
        BasicGamebookPlayerDbHelper mDbHelper = new BasicGamebookPlayerDbHelper(context);
        playthroughDataSource = new DataSource<>(mDbHelper, new UserStoryPlaythroughHelper());
        playthroughEntryDataSource = new DataSource<>(mDbHelper, new PlaythroughEntryHelper());
        newsItemDataSource = new DataSource<>(mDbHelper, new NewsItemHelper());

        // Get the user's latest playthrough, or create a new one

        this.myPreferences = myPreferences;

        // With no preferences the lookup is skipped and activePlaythrough stays null, which leads
        // to a new playthrough below.
        if(myPreferences != null) {
            Log.v(TAG, "Load activePlaythrough, if it exists");
            activePlaythrough = retrieveActivePlaythrough(myPreferences);
        }

        if(activePlaythrough != null) {
            Log.v(TAG, "activePlaythrough found; load lastPlaythroughEntry, if one exists");
            // Only an existing playthrough can have entries; a newly created one falls through to
            // the starting entry below.
            lastPlaythroughEntry = retrieveLastPlaythroughEntry();
        } else {
            Log.v(TAG, "activePlaythrough not found; creating new one");
            activePlaythrough = createActivePlaythrough();
        }

        // Also reached when a restored playthrough had no entries, so it gets a Start entry too.
        if(lastPlaythroughEntry == null) {
            Log.v(TAG, "lastPlaythroughEntry not found; creating new one");
            lastPlaythroughEntry = createStartingPlaythroughEntry();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public PlaythroughEntry getLastPlaythroughEntry() {
        return lastPlaythroughEntry;
    }

    public long getStoryId() {
        return storyId;
    }

    public long getUserId() {
        // If we've already retrieved userId, return it
        // Else get it
        if(userId == 0) {
            try {
                // If this throws IOException or the body is null, userId stays 0 and 0 is
                // returned, so a later call tries again.
                CalveNorUserIdResponse response = API.getService().getUserId(deviceId).execute().body();

                if(response != null) {
                    userId = response.userId;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return userId;
    }

    public void markPageChosen(String pageTitle, String jsContext) {
        Log.v(TAG, String.format("markPageChosen(%s, %s)", pageTitle, jsContext));
        // Appends a new entry under the active playthrough's id; lastPlaythroughEntry is left as
        // it was loaded or created.
        playthroughEntryDataSource.insert(new PlaythroughEntry(activePlaythrough.getId(), pageTitle, jsContext));
    }

    private UserStoryPlaythrough retrieveActivePlaythrough(SharedPreferences myPreferences) {
        // -1 is the default when the key is absent, meaning no id has been saved to these
        // preferences.
        long activePlaythroughId = myPreferences.getLong(ACTIVE_PLAYTHROUGH_ID, -1);
        UserStoryPlaythrough activePlaythrough;

        // activePlaythroughId not set in prefs; get last open one from db
        if(activePlaythroughId == -1) {
            // Picks the open playthrough, one with a null endTime, that has the latest startTime.
            activePlaythrough = playthroughDataSource.findSingle(
                "endTime IS NULL",
                null,
                "startTime DESC");
        } else { // retrieve the specified active playthrough
            // The saved id is looked up directly, with no endTime condition.
            activePlaythrough = playthroughDataSource.findById(activePlaythroughId);
        }

        return activePlaythrough;
    }
    private UserStoryPlaythrough createActivePlaythrough() {
        return playthroughDataSource.insert(new UserStoryPlaythrough(deviceId, this.storyId));
    }
    private PlaythroughEntry retrieveLastPlaythroughEntry() {
        // Newest entry by time for the active playthrough, matched on its on-device id.
        return playthroughEntryDataSource.findSingle(
                "playthrough_id_onDevice = ?",
                new String[] {String.valueOf(activePlaythrough.getId())},
                "time DESC");
    }

    private PlaythroughEntry createStartingPlaythroughEntry() {
        // Uses the shared empty JSONObject as the initial context for the "Start" page.
        return playthroughEntryDataSource.insert(new PlaythroughEntry(
            activePlaythrough.getId(),
            DEFAULT_STARTING_PAGE_TITLE,
            DEFAULT_STARTING_PAGE_CONTEXT
        ));
    }

    public void endGameAndRestart() {
        Log.v(TAG, "endGameAndRestart");
        // The closed state is written to the database before the in-memory reference is replaced
        // below.
        activePlaythrough.markClosed();
        playthroughDataSource.updateRecord(activePlaythrough);

        // The new id lives only in memory until saveState runs; preferences keep the old id until
        // then.
        activePlaythrough = createActivePlaythrough();
        lastPlaythroughEntry = createStartingPlaythroughEntry();
    }

    // Saves id of activePlaythrough to persistent prefs
    public void saveState() {
        Log.v(TAG, "saveState");
        Log.v(TAG, "activePlaythroughId: " + activePlaythrough.getId());
        SharedPreferences.Editor myEditor = myPreferences.edit();
        myEditor.putLong(ACTIVE_PLAYTHROUGH_ID, activePlaythrough.getId());
        // commit writes synchronously, so the id is stored when saveState returns.
        myEditor.commit();
    }

    public void newsItem_updateStatus(long newsItem_id, int newStatus) {
        // Delegates to NewsItem.updateStatus with this manager's news data source.
        NewsItem.updateStatus(newsItemDataSource, newsItem_id, newStatus);
    }
}
