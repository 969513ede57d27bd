/*
 * Handles the broadcast sent when the user taps or dismisses a news notification. It reads the
 * news item id and a dismiss flag from the intent extras and records the item as dismissed or
 * viewed through AppStateManager. It then cancels the notification posted under tag "News" with
 * that id and closes the notification shade. Only when the flag is false does it open the intent's
 * data URI.
 */
package com.calvenor.basicgamebookplayer.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvenor.basicgamebookplayer.AppStateManager;
import com.calvenor.basicgamebookplayer.models.NewsItem;

/**
 * Either opens an associated link to a Notification or marks notification as dismissed.
 */
public class ActionAndCancelNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0, and that 0 is still used for both the status update and the
        // cancel.
        long newsItem_id = intent.getExtras().getLong("newsItem_id", 0);
        boolean dismissWithoutViewing = intent.getExtras().getBoolean("dismissWithoutViewing", false);

        // update news item status: dismissed or viewed
        AppStateManager appStateManager = new AppStateManager(context);
        appStateManager.newsItem_updateStatus(newsItem_id, dismissWithoutViewing ?
                NewsItem.DISMISSED :
                NewsItem.VIEWED);

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is narrowed to int, so the cancel matches only a notification whose id went
        // through the same cast.
        nm.cancel("News", (int) newsItem_id);

        // close the drop-down
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        if (dismissWithoutViewing) {
            Log.i(TAG, "User dismissed notification, so not going to URI.");

        } else {
            // send user to link described in notification
            Log.i(TAG, "Viewing intent and then marking NewsItem as viewed.");
            Intent i = new Intent(Intent.ACTION_VIEW, intent.getData());
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
