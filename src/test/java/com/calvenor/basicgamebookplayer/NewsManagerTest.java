/*
 * Drives NewsManager, NewsTask, NewsService and the notification receiver against a test host that
 * serves two news items. Stored rows are checked through the news data source, and posted
 * notifications through Robolectric's notification shadow. The tests cover storing without
 * duplicates, the service's tag check, what a tap and a dismissal do, when snoozed or closed items
 * return, and display after a failed refresh. Some tests shift Joda time, and it is reset to the
 * system clock after each test.
 */
package com.calvenor.basicgamebookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerDbHelper;
import com.calvenor.basicgamebookplayer.models.NewsItem;
import com.calvenor.basicgamebookplayer.models.NewsItemHelper;
import com.calvenor.basicgamebookplayer.receivers.ActionAndCancelNotificationReceiver;
import com.calvenor.basicgamebookplayer.services.NewsService;
import com.calvenor.basicgamebookplayer.tasks.NewsTask;
import com.calvenor.core.models.DataSource;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import storyhost.StoryHost;

@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {

    private StoryHost host;
    private final Context context = RuntimeEnvironment.getApplication();
    private final DataSource<NewsItem> news =
            new DataSource<>(new BasicGamebookPlayerDbHelper(context), new NewsItemHelper());
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    @Before
    public void startHost() throws IOException {
        host = new StoryHost(Configuration.API_URL);
    }

    @After
    public void stopHost() {
        host.stop();
        // Clears any offset a test set, so later tests see real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Collects the row ids that getNewsToDisplay would show right now, in its order.
     */
    private List<Long> idsToDisplay() {
        List<Long> ids = new ArrayList<>();
        for (NewsItem item : NewsItem.getNewsToDisplay(news)) {
            ids.add(item.getId());
        }
        return ids;
    }

    private NewsItem item(long idGlobal) {
        // Finds an item by the id the host gave it, not by its row id.
        return news.findSingle("id_global = ?", new String[] {String.valueOf(idGlobal)}, null);
    }

    @Test
    public void refreshStoresNewItemsOnceAndNotifiesEach() throws Exception {
        // get() waits for the background task, so its inserts and notifications are done before
        // the checks run.
        new NewsTask(context).execute().get();

        assertEquals(2, news.findAll("1").size());
        assertEquals(2, notifications.size());
        NewsItem first = item(1);
        assertEquals(NewsItem.CURRENTLY_SHOWN, first.getAsInt("status"));
        // Notifications are posted under the tag News with the row id, so that pair finds this
        // one.
        Notification notification = notifications.getNotification("News", (int) first.getId());
        assertEquals("A new chapter", shadowOf(notification).getContentTitle());
        assertEquals("The next chapter of the story is out.", shadowOf(notification).getContentText());

        NewsService service = Robolectric.setupService(NewsService.class);
        // A second refresh asks only for items after the newest stored one, so the count stays at
        // two.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams(NewsService.TAG_TASK)));
        assertEquals(2, news.findAll("1").size());
        // Inserting an item that is already stored returns null, so the same item is not stored
        // twice.
        assertNull(news.insert(item(2)));
    }

    @Test
    public void newsServiceRunsOnlyForItsTag() {
        NewsService service = Robolectric.setupService(NewsService.class);
        // A foreign tag fails before any fetch, so there are no rows and no notifications.
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("OtherTask")));
        assertEquals(0, news.findAll("1").size());
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationActionsMarkViewedOrDismissed() {
        NewsManager.tryToRefreshAndDisplayNews(context);
        long viewedId = item(1).getId();
        long dismissedId = item(2).getId();
        Notification viewed = notifications.getNotification("News", (int) viewedId);
        Notification dismissed = notifications.getNotification("News", (int) dismissedId);

        // The saved intent is the one the pending intent would send, so the receiver is run on it
        // directly.
        new ActionAndCancelNotificationReceiver().onReceive(context, shadowOf(viewed.contentIntent).getSavedIntent());
        // A tap marks the item viewed, cancels its notification and starts a view intent for its
        // action link.
        assertEquals(NewsItem.VIEWED, news.findById(viewedId).getAsInt("status"));
        assertNull(notifications.getNotification("News", (int) viewedId));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://storyhost.example/stories/1", opened.getDataString());

        // A dismissal marks the item dismissed and cancels it, but starts no activity.
        new ActionAndCancelNotificationReceiver().onReceive(context, shadowOf(dismissed.deleteIntent).getSavedIntent());
        assertEquals(NewsItem.DISMISSED, news.findById(dismissedId).getAsInt("status"));
        assertNull(notifications.getNotification("News", (int) dismissedId));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void snoozedItemShowsAgainAfterItsHourAndClosedItemsNever() {
        NewsManager.tryToRefreshAndDisplayNews(context);
        long snoozed = item(1).getId();
        // With one item snoozed for an hour and the other dismissed, nothing is left to show.
        NewsItem.updateStatus(news, snoozed, NewsItem.SNOOZED_FOR_ONE_HOUR);
        NewsItem.updateStatus(news, item(2).getId(), NewsItem.DISMISSED);
        assertTrue(idsToDisplay().isEmpty());

        // Sixty-one minutes ahead is past the hour, so only the snoozed item is due again.
        DateTimeUtils.setCurrentMillisOffset(61 * 60 * 1000);
        assertEquals(List.of(snoozed), idsToDisplay());

        NewsItem.updateStatus(news, snoozed, NewsItem.VIEWED);
        // Thirty days on, an item once viewed still does not come back.
        DateTimeUtils.setCurrentMillisOffset(30L * 24 * 60 * 60 * 1000);
        assertTrue(idsToDisplay().isEmpty());
    }

    @Test
    public void failedRefreshStillDisplaysStoredNews() {
        NewsManager.tryToRefreshAndDisplayNews(context);
        // Clearing the notifications and stopping the host means any notification counted next can
        // only come from items already stored.
        notificationManager.cancelAll();
        host.stop();

        NewsManager.tryToRefreshAndDisplayNews(context);
        // The failed refresh adds no rows, yet both stored items are posted again.
        assertEquals(2, news.findAll("1").size());
        assertEquals(2, notifications.size());
    }
}
