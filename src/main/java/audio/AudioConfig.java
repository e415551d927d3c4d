package audio;

/** How the recorder reads the microphone. */
public final class AudioConfig {
    // The AudioRecord buffer size in bytes.
    public int bufferSize;
}
