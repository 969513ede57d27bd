/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves.
 * Only the member that the app calls: the permission check, answered by the context itself.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * A null permission passes through here, unlike the support library, which throws
     * IllegalArgumentException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
