package G2;

/**
 * Where the speech-evaluation service is: the system property soe.endpoint, a ws:// or wss://
 * URL that the app id is appended to.
 */
public final class a_2 {
    public final String endpoint = System.getProperty("soe.endpoint", "ws://localhost:8080/soe/");
}
