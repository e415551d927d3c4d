package W;

import P.O_2;
import m0.B_2;

/** Stand-in for the media player: its timeline, the period it plays and its content position. */
public final class D_2 {
    public final PlaybackInfo b0;
    private final long contentPositionMs;

    public D_2(O_2 timeline, B_2 periodId, long contentPositionMs) {
        this.b0 = new PlaybackInfo(timeline, periodId);
        this.contentPositionMs = contentPositionMs;
    }

    public O_2 r() {
        return b0.a;
    }

    // The thread check: this player may be used from any thread.
    public void J() {
    }

    // Whether an ad is playing.
    public boolean w() {
        return b0.b.b != -1;
    }

    // The playing ad's group index, -1 for content.
    public int m() {
        return w() ? b0.b.b : -1;
    }

    // The playing ad's index in its group, -1 for content.
    public int n() {
        return w() ? b0.b.c : -1;
    }

    // The content position in milliseconds.
    public long p() {
        return contentPositionMs;
    }

    /** The timeline and the id of the period being played. */
    public static final class PlaybackInfo {
        public final O_2 a;
        public final B_2 b;

        PlaybackInfo(O_2 a, B_2 b) {
            this.a = a;
            this.b = b;
        }
    }
}
