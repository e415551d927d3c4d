package K2;

import java.util.UUID;

/** Makes voice ids. */
public final class a_2 {
    private a_2() {
    }

    // A new voice id for each evaluation.
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
