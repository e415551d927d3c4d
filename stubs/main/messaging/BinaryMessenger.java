package messaging;

import reply.Result;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app framework's messenger: routes a call sent on a channel name to the handler
 * set on that channel and hands the reply back to the sender.
 */
public final class BinaryMessenger {
    private final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public void setMessageHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // A call on a channel with no handler is answered as not implemented.
    public void send(String channel, MethodCall call, Result reply) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
