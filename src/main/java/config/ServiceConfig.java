/*
 * The property is read once, when the object is built, with a local default if it is unset.
 */
package config;

/**
 * Where the speech-evaluation service is: the system property soe.endpoint, a ws:// or wss://
 * URL that the app id is appended to.
 */
public final class ServiceConfig {
    public final String endpoint = System.getProperty("soe.endpoint", "ws://localhost:8080/soe/");
}
