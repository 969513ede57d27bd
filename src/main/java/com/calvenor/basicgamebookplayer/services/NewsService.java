/*
 * Runs as a GcmNetworkManager task that refreshes and displays news through NewsManager. Only a
 * task tagged TAG_TASK does the work; any other tag returns RESULT_FAILURE.
 */
package com.calvenor.basicgamebookplayer.services;

import android.util.Log;

import com.calvenor.basicgamebookplayer.NewsManager;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * UI-less task that just checks for news and posts a notification.
 */
public class NewsService extends GcmTaskService {

    /**
     * This must match the tag the task was scheduled with, or onRunTask skips the refresh.
     */
    public static final String TAG_TASK = "NewsService";
    private static final String TAG = "NewsService";

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.v(TAG, "onRunTask()");
        int result = GcmNetworkManager.RESULT_FAILURE;
        if (taskParams.getTag().equals(TAG_TASK)) {
            NewsManager.tryToRefreshAndDisplayNews(this);
            // Success is returned once the call returns, whatever the news refresh found.
            result = GcmNetworkManager.RESULT_SUCCESS;
        }
        return result;
    }
}
