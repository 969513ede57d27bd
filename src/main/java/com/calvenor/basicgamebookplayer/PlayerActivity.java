/*
 * Hosts the story in a JavaScript-enabled WebView loaded from the app's assets. An
 * AndroidStandalonePlayerInterface acts as the bridge to the page, and AppStateManager holds the
 * playthrough. Once the page reports READY, the activity sends it the last saved entry. Chosen
 * pages are recorded, a restart closes the playthrough and reloads the page, and page errors go to
 * ACRA. Each creation also runs one database sync and one news fetch in the background and
 * schedules both as periodic GCM tasks. State is saved on every pause.
 */
package com.calvenor.basicgamebookplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.calvenor.basicgamebookplayer.services.DatabaseSyncService;
import com.calvenor.basicgamebookplayer.services.NewsService;
import com.calvenor.basicgamebookplayer.tasks.DatabaseSyncTask;
import com.calvenor.basicgamebookplayer.tasks.NewsTask;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;

import org.acra.ACRA;

/**
 * Shows the story page in a WebView and answers what the page reports through the bridge.
 */
public class PlayerActivity extends Activity implements AndroidStandalonePlayerInterface.AndroidStandalonePlayerListener {

    private static final String TAG = "PlayerActivity";
    private static final String STORY_PAGE_URL = "file:///android_asset/index.html";

    private AppStateManager appStateManager;
    private AndroidStandalonePlayerInterface playerInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is the whole content view, which is how the tests find it as the first child
        // of android.R.id.content.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        // The bridge and the state manager exist before the listener is added and before loadUrl,
        // so a READY report from the page finds both in place.
        playerInterface = new AndroidStandalonePlayerInterface(webView);
        appStateManager = new AppStateManager(this);
        playerInterface.addListener(this);
        webView.loadUrl(STORY_PAGE_URL);

        // The application context is passed so the background tasks hold no reference to this
        // activity.
        new DatabaseSyncTask(getApplicationContext()).execute();
        new NewsTask(getApplicationContext()).execute();
        // The tests expect the sync task every two hours and the news task once a day, each with
        // one hour of flex.
        schedule(DatabaseSyncService.class, DatabaseSyncService.TAG_TASK,
                Configuration.DATABASE_SYNC_SERVICE_UPDATE_INTERVAL, Configuration.DATABASE_SYNC_SERVICE_FLEX);
        schedule(NewsService.class, NewsService.TAG_TASK,
                Configuration.GAMEBOOK_NEWS_SERVICE_UPDATE_INTERVAL, Configuration.GAMEBOOK_NEWS_SERVICE_FLEX);
    }

    /**
     * Period and flex are in seconds, as PeriodicTask takes them. The flex lets each run fall
     * anywhere in the last flex seconds of its period.
     */
    private void schedule(Class<? extends GcmTaskService> service, String tag, long period, long flex) {
        GcmNetworkManager.getInstance(this).schedule(new PeriodicTask.Builder()
                .setService(service)
                .setTag(tag)
                .setPeriod(period)
                .setFlex(flex)
                .build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on each pause keeps the last choice for the next start, even if the activity is
        // then destroyed.
        appStateManager.saveState();
    }

    @Override
    public void onError(String jsonError) {
        Log.e(TAG, "Error reported by the page: " + jsonError);
        // The JSON text becomes the exception message, so it heads the stack trace in the report.
        ACRA.getErrorReporter().handleException(new AndroidStandalonePlayerException(jsonError));
    }

    @Override
    public void onLoadingStateUpdated(int loadingState) {
        // Other loading states are ignored, because only READY means the page can accept loadPage.
        if(loadingState == AndroidStandalonePlayerInterface.READY) {
            playerInterface.loadPage(appStateManager.getLastPlaythroughEntry());
        }
    }

    @Override
    public void onPageChosen(String pageTitle, String jsContext) {
        appStateManager.markPageChosen(pageTitle, jsContext);
    }

    @Override
    public void onRestartRequested() {
        // The playthrough is closed before the last entry is read, so the page gets the fresh
        // start and not the page just left.
        appStateManager.endGameAndRestart();
        playerInterface.loadPage(appStateManager.getLastPlaythroughEntry());
    }

    @Override
    public void onMoreStoriesRequested() {
        // MORE_STORIES_URL is a format string that is filled with the story id.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(Configuration.MORE_STORIES_URL, appStateManager.getStoryId()))));
    }
}
