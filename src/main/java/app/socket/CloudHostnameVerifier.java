package app.socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts exactly the hosts the platform default verifier accepts and adds no checks of its own.
 */
public final class CloudHostnameVerifier implements HostnameVerifier {
    // Checks the session against the requested host name using the platform's default verifier.
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return defaultVerifier.verify(hostname, session);
    }
}
