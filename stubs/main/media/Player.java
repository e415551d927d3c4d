package media;

/** Stand-in for the media player: its timeline, the period it plays and its content position. */
public final class Player {
    public final PlaybackInfo playbackInfo;
    private final long contentPositionMs;

    public Player(Timeline timeline, MediaPeriodId periodId, long contentPositionMs) {
        this.playbackInfo = new PlaybackInfo(timeline, periodId);
        this.contentPositionMs = contentPositionMs;
    }

    public Timeline getCurrentTimeline() {
        return playbackInfo.timeline;
    }

    // The thread check: this player may be used from any thread.
    public void verifyApplicationThread() {
    }

    public boolean isPlayingAd() {
        return playbackInfo.periodId.adGroupIndex != -1;
    }

    // -1 for content.
    public int getCurrentAdGroupIndex() {
        return isPlayingAd() ? playbackInfo.periodId.adGroupIndex : -1;
    }

    // -1 for content.
    public int getCurrentAdIndexInAdGroup() {
        return isPlayingAd() ? playbackInfo.periodId.adIndexInAdGroup : -1;
    }

    // In milliseconds.
    public long getContentPosition() {
        // This position is fixed at construction and never advances, unlike a real player's
        // content position, which moves with playback.
        return contentPositionMs;
    }

    /** The timeline and the id of the period being played. */
    public static final class PlaybackInfo {
        public final Timeline timeline;
        public final MediaPeriodId periodId;

        PlaybackInfo(Timeline timeline, MediaPeriodId periodId) {
            this.timeline = timeline;
            this.periodId = periodId;
        }
    }
}
