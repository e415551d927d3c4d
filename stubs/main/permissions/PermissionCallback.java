package permissions;

import java.util.HashMap;

/** Stand-in for the permission plug-in's result callback. */
public final class PermissionCallback {
    public final Receiver receiver;

    public PermissionCallback(Receiver receiver) {
        this.receiver = receiver;
    }

    /** Gets the statuses of a finished request, by permission group. */
    public interface Receiver {
        void onResult(HashMap<Integer, Integer> statuses);
    }
}
