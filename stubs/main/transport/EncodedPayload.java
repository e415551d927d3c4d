package transport;

/** Stand-in for the transport layer's encoded payload. */
public final class EncodedPayload {
}
