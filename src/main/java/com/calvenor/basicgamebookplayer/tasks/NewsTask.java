/*
 * Runs NewsManager's refresh-and-display on an AsyncTask background thread, using the Context
 * given at construction, and yields no progress or result.
 */
package com.calvenor.basicgamebookplayer.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.calvenor.basicgamebookplayer.NewsManager;

/**
 * Refreshes and displays news in the background.
 */
public class NewsTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public NewsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        NewsManager.tryToRefreshAndDisplayNews(context);
        return null;
    }


}
