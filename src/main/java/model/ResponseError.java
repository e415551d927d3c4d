/*
 * describeError renders it as "Service error code: message" when no connection error is set.
 */
package model;

/** An error the service answered with: a frame's nonzero code and its message. */
public final class ResponseError {
    public final int code;
    public final String message;

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
