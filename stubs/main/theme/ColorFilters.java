package theme;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Stand-in for the support library's colour filter factory. */
public final class ColorFilters {
    private ColorFilters() {
    }

    public static PorterDuffColorFilter getPorterDuffColorFilter(int colour, PorterDuff.Mode mode) {
        // A new filter is made on every call, unlike AppCompat, which caches filters by colour and
        // mode.
        return new PorterDuffColorFilter(colour, mode);
    }
}
