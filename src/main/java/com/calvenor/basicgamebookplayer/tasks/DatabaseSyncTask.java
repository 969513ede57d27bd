/*
 * Runs the same playthrough sync as DatabaseSyncService, but on an AsyncTask background thread,
 * using the Context given at construction, and yields no progress or result.
 */
package com.calvenor.basicgamebookplayer.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.calvenor.basicgamebookplayer.DatabaseSyncManager;

/**
 * Runs the playthrough sync with the server in the background.
 */
public class DatabaseSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public DatabaseSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DatabaseSyncManager.trySyncingPlaythroughEntriesWithServer(context);
        return null;
    }


}
