package P;

import java.util.Arrays;
import java.util.Objects;

/** Stand-in for the media player's timeline: periods sharing one window offset and ad groups. */
public final class O_2 {
    private final Object[] uids;
    private final long positionInWindowUs;
    private final long[] adGroupTimesUs;

    public O_2(long positionInWindowUs, long[] adGroupTimesUs, Object... uids) {
        this.uids = uids;
        this.positionInWindowUs = positionInWindowUs;
        this.adGroupTimesUs = adGroupTimesUs;
    }

    public boolean p() {
        return uids.length == 0;
    }

    public Object l(int index) {
        return uids[index];
    }

    // Fills period with the period at index and returns it. Periods hold no ids here, so setIds
    // changes nothing.
    public M_2 f(int index, M_2 period, boolean setIds) {
        Objects.checkIndex(index, uids.length);
        period.e = positionInWindowUs;
        period.adGroupTimesUs = adGroupTimesUs.clone();
        return period;
    }

    // The index of the period with uid, or -1.
    public int b(Object uid) {
        return Arrays.asList(uids).indexOf(uid);
    }
}
