/*
 * Runs as a GcmNetworkManager task that starts the playthrough sync through DatabaseSyncManager.
 * Any tag other than TAG_TASK returns RESULT_FAILURE without doing any work.
 */
package com.calvenor.basicgamebookplayer.services;

import android.util.Log;

import com.calvenor.basicgamebookplayer.DatabaseSyncManager;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * UI-less task that just calls {@link DatabaseSyncManager}.
 */
public class DatabaseSyncService extends GcmTaskService {

    /**
     * Public so that the scheduling code can use the same tag; onRunTask compares against it.
     */
    public static final String TAG_TASK = "DatabaseSyncService";
    private static final String TAG = "DatabaseSyncService";

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.v(TAG, "onRunTask()");
        int result = GcmNetworkManager.RESULT_FAILURE;
        if (taskParams.getTag().equals(TAG_TASK)) {
            DatabaseSyncManager.trySyncingPlaythroughEntriesWithServer(this);
            // Success is reported as soon as the call returns, and no outcome of the sync is
            // checked here.
            result = GcmNetworkManager.RESULT_SUCCESS;
        }
        return result;
    }
}
