package permissions;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the permission plug-in's manager: the request in progress and its statuses. */
public final class PermissionManager {
    public Context context;
    public int pendingCount;
    public HashMap<Integer, Integer> statuses;
    public PermissionCallback callback;

    public PermissionManager(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    // The current status of permission group code: 9 media images, 32 media video.
    public int determinePermissionStatus(int code) {
        String permission;
        if (code == 9) {
            permission = "android.permission.READ_MEDIA_IMAGES";
        } else if (code == 32) {
            permission = "android.permission.READ_MEDIA_VIDEO";
        } else {
            throw new IllegalArgumentException("No single permission for group " + code);
        }
        return PermissionUtils.toPermissionStatus(context, permission, context.checkSelfPermission(permission));
    }
}
