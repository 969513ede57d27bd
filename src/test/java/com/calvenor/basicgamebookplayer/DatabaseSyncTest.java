/*
 * Runs the play log sync against a test host started at Configuration.API_URL before each test and
 * stopped after it. It checks three things. A user id comes only from a reachable host and then
 * persists. A sync marks every playthrough and entry synced and writes each global id back onto
 * the entries. A wrong task tag, an unreachable host or a non-OK answer leave rows unsynced.
 */
package com.calvenor.basicgamebookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerDbHelper;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntry;
import com.calvenor.basicgamebookplayer.models.PlaythroughEntryHelper;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythrough;
import com.calvenor.basicgamebookplayer.models.UserStoryPlaythroughHelper;
import com.calvenor.basicgamebookplayer.services.DatabaseSyncService;
import com.calvenor.basicgamebookplayer.tasks.DatabaseSyncTask;
import com.calvenor.core.models.DataSource;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storyhost.StoryHost;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {

    private StoryHost host;
    /**
     * The counts in each test assume the database starts with no rows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final BasicGamebookPlayerDbHelper dbHelper = new BasicGamebookPlayerDbHelper(context);
    private final DataSource<UserStoryPlaythrough> playthroughs = new DataSource<>(dbHelper, new UserStoryPlaythroughHelper());
    private final DataSource<PlaythroughEntry> entries = new DataSource<>(dbHelper, new PlaythroughEntryHelper());

    @Before
    public void startHost() throws IOException {
        host = new StoryHost(Configuration.API_URL);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * Counts the rows not yet synced; 0 and 0 mean everything reached the host.
     */
    private void assertUnsynced(int playthroughCount, int entryCount) {
        assertEquals(playthroughCount, UserStoryPlaythrough.findUnsyncedPlaythroughs(playthroughs).size());
        assertEquals(entryCount, PlaythroughEntry.findUnsyncedPlaythroughEntries(entries).size());
    }

    @Test
    public void userIdIsKeptPerDeviceAndRetriedAfterFailure() throws IOException {
        // With the host down, no id can be fetched and getUserId returns 0.
        host.stop();
        AppStateManager appStateManager = new AppStateManager(context);
        assertEquals(0, appStateManager.getUserId());

        // Once the host is back at the same URL, the same manager fetches an id on its next call,
        // so a failed lookup is retried rather than kept.
        host = new StoryHost(Configuration.API_URL);
        long userId = appStateManager.getUserId();
        assertNotEquals(0, userId);
        // A second manager on the same context reads back the same id.
        assertEquals(userId, new AppStateManager(context).getUserId());
    }

    @Test
    public void syncServiceWritesBackGlobalIds() throws Exception {
        AppStateManager appStateManager = new AppStateManager(context);
        // Two pages and a restart leave one closed and one open playthrough, and the test expects
        // four entries in total from this.
        appStateManager.markPageChosen("Cave", "{}");
        appStateManager.markPageChosen("River", "{}");
        appStateManager.endGameAndRestart();

        DatabaseSyncService service = Robolectric.setupService(DatabaseSyncService.class);
        // Run directly with its own tag, the service reports success once the rows are synced.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams(DatabaseSyncService.TAG_TASK)));

        assertUnsynced(0, 0);
        // findAll takes a where clause, and "1" matches every row.
        for (UserStoryPlaythrough playthrough : playthroughs.findAll("1")) {
            assertEquals(appStateManager.getUserId(), playthrough.getAsLong("user_id"));
        }
        assertEquals(4, entries.findAll("1").size());
        for (PlaythroughEntry entry : entries.findAll("1")) {
            // Each entry's global playthrough id must equal the one the host gave its on-device
            // playthrough.
            UserStoryPlaythrough playthrough = playthroughs.findById(entry.getAsLong("playthrough_id_onDevice"));
            assertEquals(playthrough.getAsLong("id_global"), entry.getAsLong("playthrough_id_global"));
        }

        // A page chosen after the first sync is picked up by the one-off task. Its entry then
        // takes the open playthrough's global id.
        appStateManager.markPageChosen("Hill", "{}");
        new DatabaseSyncTask(context).execute().get();
        assertUnsynced(0, 0);
        PlaythroughEntry hill = entries.findSingle("page_title = ?", new String[] {"Hill"}, null);
        UserStoryPlaythrough open = playthroughs.findSingle("endTime IS NULL", null, null);
        assertEquals(open.getAsLong("id_global"), hill.getAsLong("playthrough_id_global"));
    }

    @Test
    public void failedSyncLeavesRowsUnsynced() throws IOException {
        new AppStateManager(context);
        DatabaseSyncService service = Robolectric.setupService(DatabaseSyncService.class);
        // A tag other than the service's own fails without syncing, so the first playthrough and
        // its entry stay unsynced.
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("OtherTask")));
        assertUnsynced(1, 1);

        host.stop();
        // With the host stopped, the call changes nothing and both rows stay unsynced.
        DatabaseSyncManager.trySyncingPlaythroughEntriesWithServer(context);
        assertUnsynced(1, 1);

        // A playthrough with no device id makes the host answer a status other than "OK".
        host = new StoryHost(Configuration.API_URL);
        playthroughs.insert(new UserStoryPlaythrough((String) null, 1));
        // The rejected answer leaves the earlier playthrough and entry unsynced too, which gives
        // two playthroughs and one entry.
        DatabaseSyncManager.trySyncingPlaythroughEntriesWithServer(context);
        assertUnsynced(2, 1);
    }
}
