package k;

import android.graphics.drawable.Drawable;

/** Stand-in for the support library's drawable checks. */
public final class y_2 {
    private y_2() {
    }

    // A drawable may be mutated when it has a state it could share with others.
    public static boolean a(Drawable drawable) {
        return drawable.getConstantState() != null;
    }
}
