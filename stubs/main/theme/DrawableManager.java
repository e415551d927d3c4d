package theme;

import android.graphics.PorterDuff;

/** Stand-in for the support library's drawable tint defaults. */
public final class DrawableManager {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    private DrawableManager() {
    }
}
