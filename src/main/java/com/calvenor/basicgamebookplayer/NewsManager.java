/*
 * Fetches the story's news and posts it as notifications. tryToRefreshAndDisplayNews first asks
 * the host for items newer than the newest stored global id and inserts each one as not yet shown.
 * Then, whether the fetch worked or not, it posts a notification for every item
 * NewsItem.getNewsToDisplay returns and marks that item currently shown. Each notification carries
 * two broadcast intents to ActionAndCancelNotificationReceiver, one for a tap and one for a
 * dismissal, told apart by an extra. The fetch goes through a blocking API call, so the entry
 * point must run off the main thread.
 */
package com.calvenor.basicgamebookplayer;

import static com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerContract.NewsItemEntry.*;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calvenor.basicgamebookplayer.API.API;
import com.calvenor.basicgamebookplayer.models.BasicGamebookPlayerDbHelper;
import com.calvenor.basicgamebookplayer.models.NewsItem;
import com.calvenor.basicgamebookplayer.models.NewsItemHelper;
import com.calvenor.basicgamebookplayer.receivers.ActionAndCancelNotificationReceiver;
import com.calvenor.core.models.DataSource;
import com.calvenor.core.models.TypeNotSupportedException;

import java.io.IOException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches news items from the server, stores them, and posts a notification for each one due.
 */
public class NewsManager {
    private static final String TAG = "NewsManager";
    /**
     * Notifications are posted under this tag and the item's id, as the receiver cancels them.
     */
    private static final String NOTIFICATION_TAG = "News";

    /**
     * A failed refresh is only logged; the news already stored is displayed all the same.
     */
    public static void tryToRefreshAndDisplayNews(Context context) {
        // Refresh and display share one data source, so display reads the rows refresh has just
        // inserted.
        DataSource<NewsItem> newsItemDataSource =
                new DataSource<>(new BasicGamebookPlayerDbHelper(context), new NewsItemHelper());
        try {
            refreshNews(context, newsItemDataSource);
        } catch (JSONException e) {
            Log.w(TAG, "A JSONException has occurred trying to refresh news.", e);
        } catch (TypeNotSupportedException e) {
            Log.w(TAG, "A TypeNotSupportedException has occurred trying to refresh news.", e);
        } catch (IOException e) {
            Log.w(TAG, "An IOException has occurred trying to refresh news.", e);
        }
        // Display reads from the database, not from the refresh result, so it also covers items
        // stored by earlier runs.
        displayNews(context, newsItemDataSource);
    }

    /**
     * Stores the items newer than the newest one stored, as not yet shown.
     */
    private static void refreshNews(Context context, DataSource<NewsItem> newsItemDataSource) throws JSONException, TypeNotSupportedException, IOException {
        // The newest stored global id is sent so the host returns only items after it. The story
        // id comes from an integer resource.
        JSONObject response = API.getNews(Installation.id(context),
                context.getResources().getInteger(R.integer.storyId),
                NewsItem.getLastNewsItemGlobalId(newsItemDataSource));

        // Any status other than OK is logged and nothing is stored. A reply with no status key
        // throws JSONException up to the caller.
        if(response.getString(Configuration.STATUS).equals("OK")) {
            JSONArray newsItems = response.getJSONArray(Configuration.NEWS_ITEMS);
            for(int i = 0; i < newsItems.length(); i++) {
                NewsItem newsItem = new NewsItem(newsItems.getJSONObject(i));
                // These values are put after construction, so they replace any status or time the
                // JSON held. The time is the current time in milliseconds.
                newsItem.values.put(COLUMN_NAME_STATUS, NewsItem.NOT_YET_SHOWN);
                newsItem.values.put(COLUMN_NAME_STATUSLASTUPDATED, new DateTime().getMillis());
                newsItemDataSource.insert(newsItem);
            }
            Log.i(TAG, String.format("Stored %s news items", newsItems.length()));
        } else {
            Log.e(TAG, "Network status not OK");
        }
    }

    private static void displayNews(Context context, DataSource<NewsItem> newsItemDataSource) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for(NewsItem newsItem : NewsItem.getNewsToDisplay(newsItemDataSource)) {
            // The row id, narrowed to int, serves both as the notification id and as the base for
            // the two request codes.
            int id = (int) newsItem.getId();
            Notification.Builder builder;
            // From Android O every notification must belong to a channel. Creating a channel that
            // already exists with the same id leaves it as it was, so repeating this for each item
            // changes nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_TAG, NOTIFICATION_TAG,
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, NOTIFICATION_TAG);
            } else {
                builder = new Notification.Builder(context);
            }
            // Each item has two distinct request codes, so neither pending intent replaces the other.
            builder.setSmallIcon(R.drawable.ic_news)
                    .setContentTitle(newsItem.getAsString(COLUMN_NAME_HEADLINE))
                    .setContentText(newsItem.getAsString(COLUMN_NAME_MESSAGE))
                    .setContentIntent(makeReceiverIntent(context, newsItem, false, 2 * id))
                    .setDeleteIntent(makeReceiverIntent(context, newsItem, true, 2 * id + 1));
            // The tag and id pair used here is how the notification is later found and cancelled.
            nm.notify(NOTIFICATION_TAG, id, builder.build());
            // The status records that the item is on screen. The receiver later moves it to viewed
            // or dismissed.
            NewsItem.updateStatus(newsItemDataSource, newsItem.getId(), NewsItem.CURRENTLY_SHOWN);
        }
    }

    /**
     * For example, item id 5 gets request code 10 for the tap and 11 for the dismissal, so no two
     * items share a code.
     */
    private static PendingIntent makeReceiverIntent(Context context, NewsItem newsItem, boolean dismissWithoutViewing, int requestCode) {
        Intent intent = new Intent(context, ActionAndCancelNotificationReceiver.class);
        // The item's action URI is the intent data. The row id and the dismiss flag travel as
        // extras for the receiver to read.
        intent.setData(newsItem.getAsUri(COLUMN_NAME_ACTION));
        intent.putExtra("newsItem_id", newsItem.getId());
        intent.putExtra("dismissWithoutViewing", dismissWithoutViewing);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
        // these extras. FLAG_IMMUTABLE keeps whoever fires the intent from altering it.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
