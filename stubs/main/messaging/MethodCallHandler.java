package messaging;

import reply.Result;

/** Stand-in for the app framework's handler of the calls on one channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
