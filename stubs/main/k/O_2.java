package k;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Stand-in for the support library's colour filter factory. */
public final class O_2 {
    private O_2() {
    }

    public static PorterDuffColorFilter e(int colour, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(colour, mode);
    }
}
