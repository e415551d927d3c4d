package bridge;

import messaging.BinaryMessenger;
import messaging.MethodCallHandler;

/** Stand-in for the app framework's method channel: a named channel on a messenger. */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // The handler is registered as it is, with no codec, unlike Flutter's MethodChannel, which
        // wraps it to decode binary messages.
        messenger.setMessageHandler(name, handler);
    }
}
