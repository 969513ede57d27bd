/*
 * Sends the playthroughs and entries not yet synced from the local database to the server in one
 * request. When the response status is "OK", it writes the server-assigned ids back onto the
 * matching local rows. trySyncingPlaythroughEntriesWithServer wraps the sync so JSON, type and I/O
 * failures are logged as warnings rather than thrown. Response arrays are turned into
 * ContentValues keyed by the local _id, and playthroughs are updated before entries.
 */
package com.calvenor.basicgamebookplayer;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.util.Log;

import com.calvenor.basicgamebookplayer.API.API;
import com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerDbHelper;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntry;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntryHelper;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythrough;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythroughHelper;
import com.calvenor.core.models.DataSource;
import com.calvenor.core.models.TypeNotSupportedException;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseSyncManager {
    private static final String TAG = "DatabaseSyncManager";

    public static void trySyncingPlaythroughEntriesWithServer(Context context) {
        try {
            syncPlaythroughEntriesWithServer(context);
        } catch (JSONException e) {
            Log.w(TAG, "A JSONException has occurred trying to sync with the server.", e);
        } catch (TypeNotSupportedException e) {
            Log.w(TAG, "A TypeNotSupportedException has occurred trying to sync with the server.", e);
        } catch (IOException e) {
            Log.w(TAG, "An IOException has occurred trying to sync with the server.", e);
        }
    }

    public static void syncPlaythroughEntriesWithServer(Context context) throws JSONException, TypeNotSupportedException, IOException {
        // A fresh helper and data sources are built on each call, so nothing is shared between
        // syncs.
        BasicGamebookPlayerDbHelper mDbHelper = new BasicGamebookPlayerDbHelper(context);
        DataSource<UserStoryPlaythrough> mPlaythroughDataSource = new DataSource<>(mDbHelper, new UserStoryPlaythroughHelper());
        DataSource<PlaythroughEntry> mPlaythroughEntryDataSource = new DataSource<>(mDbHelper, new PlaythroughEntryHelper());

        List<UserStoryPlaythrough> unsyncedPlaythroughs =
                UserStoryPlaythrough.findUnsyncedPlaythroughs(mPlaythroughDataSource);
        List<PlaythroughEntry> unsyncedPlaythroughEntries =
                PlaythroughEntry.findUnsyncedPlaythroughEntries(mPlaythroughEntryDataSource);

        Log.i(TAG, String.format("Found %s unsynced playthroughs and %s unsynced entries",
                unsyncedPlaythroughs.size(), unsyncedPlaythroughEntries.size()));

        // Sync it with the API
        JSONObject response = API.syncPlayLogWithServer(unsyncedPlaythroughs, unsyncedPlaythroughEntries);

        // getString throws JSONException when the status key is missing, which the try wrapper
        // logs.
        String network_status = response.getString(Configuration.STATUS);

        // Any other status logs an error and changes no local row.
        if(network_status.equals("OK")) {
            // Store the server-assigned global IDs on the local records
            ContentValues[] updatedRecords = extractLimitedRecords(response.getJSONArray(Configuration.SYNCED_USER_STORY_PLAYTHROUGHS),
                    Configuration.ID_ALIAS,
                    BaseColumns._ID,
                    new String[] {"id_global", "user_id"});
            for(ContentValues cv : updatedRecords) {
                // We construct a playthrough from the modified values so we can use the standard dataSource.update method
                UserStoryPlaythrough playthrough = new UserStoryPlaythrough(cv);
                mPlaythroughDataSource.updateRecord(playthrough);
            }
            Log.i(TAG, String.format("Updated %s playthroughs", updatedRecords.length));

            // If extracting this array throws, the playthrough updates above are already written
            // and stay.
            updatedRecords = extractLimitedRecords(response.getJSONArray(Configuration.SYNCED_PLAYTHROUGH_ENTRIES),
                    Configuration.ID_ALIAS,
                    BaseColumns._ID,
                    new String[] {"id_global", "playthrough_id_global"});
            for(ContentValues cv : updatedRecords) {
                PlaythroughEntry entry = new PlaythroughEntry(cv);

                mPlaythroughEntryDataSource.updateRecord(entry);
            }
            Log.i(TAG, String.format("Updated %s playthrough entries", updatedRecords.length));
        } else {
            Log.e(TAG, "Network status not OK");
        }
    }

    /**
     * Builds one ContentValues per JSON object, copying the alias key into the local id column and
     * each listed column as a long; an empty array gives an empty result.
     */
    private static ContentValues[] extractLimitedRecords(JSONArray allObjects, String id_onDeviceAlias_column, String id_onDevice_column, String[] otherColumnsToSync) throws JSONException {
        ContentValues[] ret = new ContentValues[allObjects.length()];

        for(int i = 0; i < allObjects.length(); i++) {
            JSONObject obj = allObjects.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put(id_onDevice_column, obj.getLong(id_onDeviceAlias_column));

            for(String columnName : otherColumnsToSync) {
                // getLong throws JSONException when a column is absent or not numeric, which
                // aborts the extraction before any row from that array is updated.
                cv.put(columnName, obj.getLong(columnName));
            }

            ret[i] = cv;
        }

        return ret;
    }
}
