package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/** Helpers for resolving theme attribute values and layering colors. */
public abstract class ThemeUtils {

    /**
     * Returns the resolved value's raw data field; the fallback is used only when no typed value
     * comes back for the attribute.
     */
    public static int resolveAttrData(Context context, int attr, int fallback) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        return value != null ? value.data : fallback;
    }

    public static int resolveAttr(Context context, int attr, String name) {
        return MaterialAttributes.resolveOrThrow(context, attr, name);
    }

    /** Resolves a themed value from the view's context. */
    public static int resolveViewAttr(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    /** Resolves a themed value from the view's context, or returns the fallback. */
    public static int resolveViewAttrOr(View view, int attr, int fallback) {
        return resolveAttrData(view.getContext(), attr, fallback);
    }

    /** Layers {@code rgbColor} over the color given as the first argument. */
    public static int withAlpha(int alpha, int rgbColor) {
        // The first argument is treated as the background color, not an alpha value; rgbColor is
        // drawn over it, so its own alpha decides how much background shows through.
        return ColorUtils.compositeColors(rgbColor, alpha);
    }

    /** Layers {@code rgbColor}, its alpha scaled by {@code alphaFraction}, over the first argument. */
    public static int withAlphaFraction(int fraction, int rgbColor, float alphaFraction) {
        // Scales only the foreground alpha, rounded to an int; for example alpha 200 with
        // alphaFraction 0.5 gives 100 before compositing.
        return withAlpha(fraction, ColorUtils.setAlphaComponent(rgbColor, Math.round(Color.alpha(rgbColor) * alphaFraction)));
    }

    /** Resolves two theme attributes and layers the second, its alpha scaled by {@code f}, over the first. */
    public static int blendViewColors(View view, int r, int g, float f) {
        // Attribute r gives the background and attribute g gives the foreground.
        return withAlphaFraction(resolveViewAttr(view, r), resolveViewAttr(view, g), f);
    }
}
