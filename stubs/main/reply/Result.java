package reply;

/** Stand-in for the app framework's reply to one method call. */
public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
