/*
 * Runs PlayerActivity under Robolectric with the test host up, and talks to it as the page would
 * by calling the JavaScript bridge registered on the WebView. The helpers find the WebView and the
 * bridge, report READY and read back the JavaScript the activity sends, and build the expected
 * loadPage call. The tests cover the first start, resuming after the activity is recreated,
 * restart, the more-stories link, error reports, malformed saved state and the two periodic tasks.
 */
package com.calvenor.basicgamebookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerDbHelper;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythrough;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythroughHelper;
import com.calvenor.basicgamebookplayer.services.DatabaseSyncService;
import com.calvenor.basicgamebookplayer.services.NewsService;
import com.calvenor.core.models.DataSource;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportField;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import storyhost.StoryHost;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private StoryHost host;

    @Before
    public void startHost() throws IOException {
        host = new StoryHost(Configuration.API_URL);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    static WebView webView(PlayerActivity activity) {
        // PlayerActivity sets the WebView as its content view, so the WebView is the first child
        // of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static AndroidStandalonePlayerInterface bridge(PlayerActivity activity) {
        // The bridge is looked up under the name the page uses to reach it.
        return (AndroidStandalonePlayerInterface) shadowOf(webView(activity)).getJavascriptInterface("GLOBAL_AppInterface");
    }

    /**
     * Reports READY as the page does once loaded, and returns the JavaScript then sent to it.
     */
    static String pageLoadedOnReady(PlayerActivity activity) {
        bridge(activity).reportLoadingState(AndroidStandalonePlayerInterface.READY);
        // Any work queued on the main looper runs before the evaluated JavaScript is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    private static String loadPage(String title, String state) {
        // The state is passed through JSON.stringify, so the page receives it as a string; Start
        // with {} yields the first-start call.
        return "GLOBAL_StandaloneHTMLPlayer.loadPage(\"" + title + "\", JSON.stringify(" + state + "));";
    }

    /**
     * Entries are ordered by their time in milliseconds, so each page is chosen a little later.
     */
    private static void choosePage(PlayerActivity activity, String title, String state) throws InterruptedException {
        // The five-millisecond pause stops two quick choices from sharing a timestamp, which would
        // leave the order of the last page unclear.
        Thread.sleep(5);
        bridge(activity).reportPageChosen(title, state);
    }

    @Test
    public void firstStartShowsStoryPageAndLoadsStart() {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        // With no saved playthrough, the page is sent Start with an empty state.
        assertEquals(loadPage("Start", "{}"), pageLoadedOnReady(activity));
    }

    @Test
    public void nextStartResumesAtLastPageChosen() throws InterruptedException {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        choosePage(controller.get(), "Cave", "{\"torch\":true}");
        choosePage(controller.get(), "River", "{\"torch\":false}");
        // Pausing saves state, and the saved active playthrough id must differ from the -1
        // default.
        controller.pause().stop().destroy();
        assertNotEquals(-1, PreferenceManager.getDefaultSharedPreferences(controller.get()).getLong("activePlaythroughId", -1));

        // The new activity resumes at River with its own state, not at Cave.
        assertEquals(loadPage("River", "{\"torch\":false}"), pageLoadedOnReady(Robolectric.setupActivity(PlayerActivity.class)));
    }

    @Test
    public void withNoSavedIdResumesNewestOpenPlaythrough() throws InterruptedException {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        choosePage(activity, "Cave", "{}");
        // This activity is never paused, so nothing is saved on pause. The next one still resumes
        // at Hill, the last page of the only open playthrough.
        bridge(activity).reportRestartRequested();
        choosePage(activity, "Hill", "{\"day\":2}");

        assertEquals(loadPage("Hill", "{\"day\":2}"), pageLoadedOnReady(Robolectric.setupActivity(PlayerActivity.class)));
    }

    @Test
    public void restartClosesPlaythroughAndLoadsStart() throws InterruptedException {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        choosePage(activity, "Cave", "{}");
        bridge(activity).reportRestartRequested();
        // Idling lets the loadPage call for Start run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(loadPage("Start", "{}"), shadowOf(webView(activity)).getLastEvaluatedJavascript());
        DataSource<UserStoryPlaythrough> playthroughs = new DataSource<>(
                new BasicGamebookPlayerDbHelper(activity), new UserStoryPlaythroughHelper());
        // A restart ends one playthrough and opens one new one.
        assertEquals(1, playthroughs.findAll("endTime IS NOT NULL").size());
        assertEquals(1, playthroughs.findAll("endTime IS NULL").size());
    }

    @Test
    public void moreStoriesOpensLinkForStory() {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        bridge(activity).reportMoreStoriesRequested();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link is the configured format filled with the story id from resources.
        assertEquals("https://storyhost.example/init/story/more/1#more_stories", intent.getDataString());
    }

    @Test
    public void errorFromPageReachesAcra() throws InterruptedException {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        final CountDownLatch sent = new CountDownLatch(1);
        final StringBuilder stackTrace = new StringBuilder();
        // This sender replaces ACRA's own. The latch waits because the report may arrive on
        // another thread.
        ACRA.getErrorReporter().setReportSender(report -> {
            stackTrace.append(report.getProperty(ReportField.STACK_TRACE));
            sent.countDown();
        });
        bridge(activity).reportError("{\"message\":\"page broke\"}");

        assertTrue(sent.await(10, TimeUnit.SECONDS));
        // The page's JSON is the exception message, so it follows the class name on the first line
        // of the stack trace.
        assertTrue(stackTrace.toString(), stackTrace.toString().startsWith(
                AndroidStandalonePlayerException.class.getName() + ": {\"message\":\"page broke\"}"));
    }

    @Test
    public void malformedStateSendsNoPageLoad() throws InterruptedException {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        choosePage(controller.get(), "Cave", "{not json");
        controller.pause().stop().destroy();

        // When the saved state is not valid JSON, the next start evaluates no JavaScript at all.
        assertNull(pageLoadedOnReady(Robolectric.setupActivity(PlayerActivity.class)));
    }

    @Test
    public void startSchedulesBothPeriodicTasks() {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        GcmNetworkManager manager = GcmNetworkManager.getInstance(activity);

        PeriodicTask sync = manager.getScheduledTask(DatabaseSyncService.TAG_TASK);
        assertEquals(DatabaseSyncService.class.getName(), sync.getServiceName());
        // Periods and flex are in seconds: two hours with one hour of flex for sync, and one day
        // with one hour for news.
        assertEquals(2 * 60 * 60, sync.getPeriod());
        assertEquals(60 * 60, sync.getFlex());
        PeriodicTask news = manager.getScheduledTask(NewsService.TAG_TASK);
        assertEquals(NewsService.class.getName(), news.getServiceName());
        assertEquals(24 * 60 * 60, news.getPeriod());
        assertEquals(60 * 60, news.getFlex());
    }
}
