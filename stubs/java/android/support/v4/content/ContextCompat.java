/*
 * Stand-in for android.support.v4.content.ContextCompat (support-compat 28.0.0, served only as an AAR).
 * Only the member the project calls; it asks the framework.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * No null check here, unlike the support library, which throws IllegalArgumentException for a
     * null permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
