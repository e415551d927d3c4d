/*
 * Maps Android permission results to the plug-in's status codes, and reduces a set of codes to the
 * strictest one.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Set;

/** Reads permission results. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * A permission result's status: 1 granted, 0 denied, 4 denied for good (an activity that
     * should no longer show the rationale).
     */
    public static int toPermissionStatus(Context context, String permission, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        // A context that is not an activity cannot be asked about the rationale, so a denial there
        // always gives 0.
        if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
            return 4;
        }
        return 0;
    }

    /** The strictest of a set of statuses, null entries ignored; null when there is none. */
    public static Integer strictestStatus(Set<Integer> statuses) {
        // Checked strictest first: a set holding 1 and 0 gives 0, and an empty set, or one with
        // only other values, gives null.
        for (int status : new int[]{4, 0, 1}) {
            if (statuses.contains(status)) {
                return status;
            }
        }
        return null;
    }
}
