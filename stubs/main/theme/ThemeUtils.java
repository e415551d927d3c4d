package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;

/** Stand-in for the support library's theme colour helpers. */
public final class ThemeUtils {
    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public static final int[] EMPTY_STATE_SET = new int[0];

    private ThemeUtils() {
    }

    // The theme's colour for attr, 0 when the theme does not set it.
    public static int getThemeAttrColor(Context context, int attr) {
        ColorStateList list = getThemeAttrColorStateList(context, attr);
        return list == null ? 0 : list.getDefaultColor();
    }

    // The disabled colour: the list's own when it has states, else the colour faded by the
    // theme's disabledAlpha (0.5 when the theme has none).
    public static int getDisabledThemeAttrColor(Context context, int attr) {
        ColorStateList list = getThemeAttrColorStateList(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(DISABLED_STATE_SET, list.getDefaultColor());
        }
        int colour = list == null ? 0 : list.getDefaultColor();
        TypedValue value = new TypedValue();
        // The 0.5 fallback differs from AppCompat's ThemeUtils, which takes the float from the
        // lookup without checking that it resolved.
        float alpha = context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true)
                && value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : 0.5f;
        return (colour & 0x00FFFFFF) | (Math.round(Color.alpha(colour) * alpha) << 24);
    }

    // The attr's colour state list, null when the theme does not set it.
    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return ColorStateList.valueOf(value.data);
        }
        return value.resourceId == 0 ? null : context.getColorStateList(value.resourceId);
    }
}
