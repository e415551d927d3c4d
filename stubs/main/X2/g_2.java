package X2;

import java.util.HashMap;

/** Stand-in for the permission plug-in's result callback. */
public final class g_2 {
    public final Receiver b;

    public g_2(Receiver b) {
        this.b = b;
    }

    /** Gets the statuses of a finished request, by permission group. */
    public interface Receiver {
        void d(HashMap<Integer, Integer> statuses);
    }
}
