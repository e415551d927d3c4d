package media;

/** Stand-in for the media player's period: where it sits in its window and its ad groups. */
public final class Period {
    public long positionInWindowUs;
    public long[] adGroupTimesUs = new long[0];

    // -1 when no ad group follows positionUs.
    public int getAdGroupIndexAfterPositionUs(long positionUs) {
        for (int i = 0; i < adGroupTimesUs.length; i++) {
            if (adGroupTimesUs[i] > positionUs) {
                return i;
            }
        }
        return -1;
    }
}
