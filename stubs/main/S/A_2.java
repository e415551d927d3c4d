package S;

/** Stand-in for the media player's time conversions. */
public final class A_2 {
    private A_2() {
    }

    // Milliseconds to microseconds.
    public static long J(long ms) {
        return ms * 1000;
    }
}
