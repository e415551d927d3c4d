package a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import config.EvalParams;
import model.EvaluationConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs the service's requests and reads permission results. */
public final class a_2 {
    private static final SecureRandom RANDOM = new SecureRandom();

    private a_2() {
    }

    /** The sorted query of one evaluation: its parameters and what identifies and dates it. */
    public static TreeMap<String, Object> b(String voiceId, EvaluationConfig audioData, EvalParams credentials) {
        TreeMap<String, Object> query = new TreeMap<>(audioData.params);
        long now = System.currentTimeMillis() / 1000;
        query.put("secretid", credentials.secretId);
        query.put("voice_id", voiceId);
        query.put("timestamp", now);
        query.put("expired", now + 86400);
        query.put("nonce", RANDOM.nextInt(Integer.MAX_VALUE));
        return query;
    }

    /**
     * The signed URL: the endpoint and app id, the URL-encoded query, and the Base64 HmacSHA1 of
     * host + path + "?" + the plain query under the secret key.
     */
    public static String a(TreeMap<String, Object> query, EvalParams credentials, G2.a_2 config)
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
            throw new IllegalStateException(e);
        }
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        return url + "?" + encoded + "&signature=" + URLEncoder.encode(signature, "UTF-8");
    }

    /**
     * A permission result's status: 1 granted, 0 denied, 4 denied for good (an activity that
     * should no longer show the rationale).
     */
    public static int R(Context context, String permission, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
            return 4;
        }
        return 0;
    }

    /** The strictest of a set of statuses, null entries ignored; null when there is none. */
    public static Integer O(Set<Integer> statuses) {
        for (int status : new int[]{4, 0, 1}) {
            if (statuses.contains(status)) {
                return status;
            }
        }
        return null;
    }
}
