package k;

import android.graphics.PorterDuff;

/** Stand-in for the support library's drawable tint defaults. */
public final class o_2 {
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    private o_2() {
    }
}
