package theme;

import android.graphics.Color;

/** Stand-in for the support library's colour utilities. */
public final class ColorUtils {
    private ColorUtils() {
    }

    // fg drawn over bg (source-over with alpha).
    public static int compositeColors(int fg, int bg) {
        int fa = Color.alpha(fg);
        int ba = Color.alpha(bg);
        // This can be one off from AndroidX ColorUtils: two alphas of 128 give 191 here and 192
        // there.
        int alpha = fa + ba * (255 - fa) / 255;
        if (alpha == 0) {
            return 0;
        }
        return Color.argb(alpha,
                channel(Color.red(fg), fa, Color.red(bg), ba, alpha),
                channel(Color.green(fg), fa, Color.green(bg), ba, alpha),
                channel(Color.blue(fg), fa, Color.blue(bg), ba, alpha));
    }

    private static int channel(int fc, int fa, int bc, int ba, int alpha) {
        return Math.round((fc * fa * 255f + bc * ba * (255 - fa)) / (alpha * 255f));
    }
}
