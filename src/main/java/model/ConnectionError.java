/*
 * EvaluationTask uses code -1 for its own failures; describeError prints the code and the message.
 */
package model;

/** A failure to reach the service or to keep the connection to it. */
public final class ConnectionError {
    public final int code;
    public final String message;

    public ConnectionError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
