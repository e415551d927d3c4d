/*
 * Builds the query for one evaluation and turns it into a signed URL. buildQuery adds identity,
 * time and a nonce to the caller's parameters. signUrl joins them in key order, signs that text
 * with the secret key and appends the signature. EvaluationTask.connect calls the two in that
 * order.
 */
package evaluation;

import android.util.Base64;

import config.EvalParams;
import config.ServiceConfig;
import model.EvaluationConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs the service's requests. */
public final class RequestSigner {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RequestSigner() {
    }

    /** The sorted query of one evaluation: its parameters and what identifies and dates it. */
    public static TreeMap<String, Object> buildQuery(String voiceId, EvaluationConfig request, EvalParams credentials) {
        // Copied into a TreeMap so the keys come out sorted, giving the signed and the sent
        // strings the same order; the entries put below replace any caller parameter of the same
        // name.
        TreeMap<String, Object> query = new TreeMap<>(request.params);
        long now = System.currentTimeMillis() / 1000;
        query.put("secretid", credentials.secretId);
        query.put("voice_id", voiceId);
        query.put("timestamp", now);
        // In seconds, so the request expires 86400 seconds (one day) after its timestamp.
        query.put("expired", now + 86400);
        query.put("nonce", RANDOM.nextInt(Integer.MAX_VALUE));
        return query;
    }

    /**
     * The signed URL: the endpoint and app id, the URL-encoded query, and the Base64 HmacSHA1 of
     * host + path + "?" + the plain query under the secret key.
     */
    public static String signUrl(TreeMap<String, Object> query, EvalParams credentials, ServiceConfig config)
            throws UnsupportedEncodingException {
        String url = config.endpoint + credentials.appId;
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            String separator = plain.length() == 0 ? "" : "&";
            String value = String.valueOf(entry.getValue());
            plain.append(separator).append(entry.getKey()).append('=').append(value);
            encoded.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        String signed = url.substring(url.indexOf("://") + 3) + "?" + plain;
        byte[] digest;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.secretKey.getBytes("UTF-8"), "HmacSHA1"));
            digest = mac.doFinal(signed.getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            // Turned unchecked, so only the encoding failure is declared to callers.
            throw new IllegalStateException(e);
        }
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        // Base64 can contain +, / and =, hence its own encoding; the signature comes last and is
        // not part of the signed text.
        return url + "?" + encoded + "&signature=" + URLEncoder.encode(signature, "UTF-8");
    }
}
