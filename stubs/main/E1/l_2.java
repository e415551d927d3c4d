package E1;

/** Stand-in for the transport layer's encoded payload. */
public final class l_2 {
}
