package y1;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the permission plug-in's manager: the request in progress and its statuses. */
public final class b_2 {
    public Context n;
    public int o;
    public HashMap<Integer, Integer> p;
    public X2.g_2 m;

    public b_2(Context n, X2.g_2 m) {
        this.n = n;
        this.m = m;
    }

    // The current status of permission group code: 9 media images, 32 media video.
    public int b(int code) {
        String permission;
        if (code == 9) {
            permission = "android.permission.READ_MEDIA_IMAGES";
        } else if (code == 32) {
            permission = "android.permission.READ_MEDIA_VIDEO";
        } else {
            throw new IllegalArgumentException("No single permission for group " + code);
        }
        return permissions.PermissionUtils.toPermissionStatus(n, permission, n.checkSelfPermission(permission));
    }
}
