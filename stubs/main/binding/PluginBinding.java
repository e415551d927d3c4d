package binding;

import messaging.BinaryMessenger;

/** Stand-in for the app framework's binding: what a plug-in is given when it is attached. */
public final class PluginBinding {
    private final BinaryMessenger binaryMessenger;

    public PluginBinding(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
