/*
 * Stand-in for Google Play services' GcmNetworkManager, which no registry here serves. It keeps
 * the scheduled tasks by tag, a later one replacing an earlier one, and runs nothing itself:
 * Play services, not the app, starts a service when its task is due.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Map<String, PeriodicTask> scheduled = new LinkedHashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    /**
     * A task with a tag already held replaces it here; Play services keeps the earlier task unless
     * setUpdateCurrent(true) was called.
     */
    public synchronized void schedule(PeriodicTask task) {
        scheduled.put(task.getTag(), task);
    }

    public synchronized PeriodicTask getScheduledTask(String tag) {
        return scheduled.get(tag);
    }
}
