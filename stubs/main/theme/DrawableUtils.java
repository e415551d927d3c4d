package theme;

import android.graphics.drawable.Drawable;

/** Stand-in for the support library's drawable checks. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    // A drawable may be mutated when it has a state it could share with others.
    public static boolean canSafelyMutateDrawable(Drawable drawable) {
        // A drawable with no constant state gives false here, whereas AppCompat's DrawableUtils
        // does not test for one.
        return drawable.getConstantState() != null;
    }
}
