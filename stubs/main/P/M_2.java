package P;

/** Stand-in for the media player's period: where it sits in its window and its ad groups. */
public final class M_2 {
    public long e;
    public long[] adGroupTimesUs = new long[0];

    // The index of the first ad group after positionUs, or -1 when none is.
    public int b(long positionUs) {
        for (int i = 0; i < adGroupTimesUs.length; i++) {
            if (adGroupTimesUs[i] > positionUs) {
                return i;
            }
        }
        return -1;
    }
}
