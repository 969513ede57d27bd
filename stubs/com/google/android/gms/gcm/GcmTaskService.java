/*
 * Stand-in for Google Play services' GcmTaskService, which no registry here serves: a Service
 * that Play services binds and asks to run a due task. Nothing here runs tasks by itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams taskParams);

    /**
     * Play services' class returns the binder it runs tasks through; this stub gives null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
