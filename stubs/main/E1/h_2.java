package E1;

import java.util.HashMap;

/** Stand-in for the transport layer's event: what is sent, when, and its metadata. */
public final class h_2 {
    public final String transportName;
    public final Integer code;
    public final l_2 encodedPayload;
    public final Long eventMillis;
    public final Long uptimeMillis;
    public final HashMap autoMetadata;

    public h_2(String transportName, Integer code, l_2 encodedPayload, Long eventMillis, Long uptimeMillis,
               HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }
}
