package media;

import java.util.Arrays;
import java.util.Objects;

/** Stand-in for the media player's timeline: periods sharing one window offset and ad groups. */
public final class Timeline {
    private final Object[] uids;
    private final long positionInWindowUs;
    private final long[] adGroupTimesUs;

    public Timeline(long positionInWindowUs, long[] adGroupTimesUs, Object... uids) {
        this.uids = uids;
        this.positionInWindowUs = positionInWindowUs;
        this.adGroupTimesUs = adGroupTimesUs;
    }

    public boolean isEmpty() {
        return uids.length == 0;
    }

    public Object getUidOfPeriod(int index) {
        return uids[index];
    }

    // Fills period with the period at index and returns it. Periods hold no ids here, so setIds
    // changes nothing.
    public Period getPeriod(int index, Period period, boolean setIds) {
        Objects.checkIndex(index, uids.length);
        period.positionInWindowUs = positionInWindowUs;
        period.adGroupTimesUs = adGroupTimesUs.clone();
        return period;
    }

    // -1 when no period has uid.
    public int getIndexOfPeriod(Object uid) {
        return Arrays.asList(uids).indexOf(uid);
    }
}
