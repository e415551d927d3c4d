/*
 * Each id is a random UUID string, so every connect call sends a different voice_id.
 */
package evaluation;

import java.util.UUID;

/** Makes voice ids. */
public final class VoiceIds {
    private VoiceIds() {
    }

    // A new voice id for each evaluation.
    public static String newVoiceId() {
        return UUID.randomUUID().toString();
    }
}
