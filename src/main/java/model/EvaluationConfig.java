/*
 * Built by SoeSession.start from EvalParams; RequestSigner.buildQuery copies params into a new
 * map, so signing leaves this one unchanged.
 */
package model;

import java.util.Map;

/**
 * One evaluation's request: the service's query parameters and, for a one-shot evaluation, the
 * audio it sends (null when the audio is streamed from the microphone).
 */
public final class EvaluationConfig {
    public final Map<String, Object> params;
    public final byte[] audio;

    public EvaluationConfig(Map<String, Object> params, byte[] audio) {
        this.params = params;
        this.audio = audio;
    }
}
