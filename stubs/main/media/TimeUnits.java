package media;

/** Stand-in for the media player's time conversions. */
public final class TimeUnits {
    private TimeUnits() {
    }

    public static long msToUs(long ms) {
        // Every value is multiplied, unlike ExoPlayer's Util.msToUs, which passes its unset and
        // end-of-source markers through unchanged.
        return ms * 1000;
    }
}
