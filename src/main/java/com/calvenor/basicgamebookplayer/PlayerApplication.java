package com.calvenor.basicgamebookplayer;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Sets up ACRA before anything else runs. No form or mail address is given, so reports are kept
 * on the device and sent to no server.
 */
@ReportsCrashes(formKey = "")
public class PlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialising here, before any activity or service, lets ACRA catch crashes in any of
        // them.
        ACRA.init(this);
    }
}
