/*
 * Read by SoeSession, RequestSigner and EvaluationTask: appId ends the endpoint URL, secretKey
 * keys the signature, and audioConfig sizes the recorder buffer.
 */
package config;

import audio.AudioConfig;

import java.util.Map;

/**
 * One evaluation's settings: the service's query parameters, the account's credentials and the
 * audio source (the microphone when useStreaming is set, audioBuffer otherwise).
 */
public final class EvalParams {
    public Map<String, Object> params;
    public int appId;
    public String secretId;
    public String secretKey;
    // Sent as the X-TC-Token header when not null.
    public String token;
    public boolean useStreaming;
    public byte[] audioBuffer;
    public AudioConfig audioConfig;
}
