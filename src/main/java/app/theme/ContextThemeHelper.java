package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ids.AttrIds;

/**
 * Set of methods to customize {@link android.content.Context} for views.
 * The context is wrapped with the style read from the style attribute,
 * and the theme attribute, if set, is applied on top of it.
 */

public abstract class ContextThemeHelper {

    /**
     * Index 0 is the platform theme attribute and index 1 the app one; readThemeResId prefers
     * index 0 when both are set.
     */
    private static final int[] THEME_ATTRS = {
            android.R.attr.theme,
            AttrIds.theme
    };

    private static final int[] STYLE_ATTRS = {
            AttrIds.themeOverlay
    };

    /**
     * Reads theme attributes and returns theme id.
     * @param ctx {@link Context}
     * @param attrs input {@link AttributeSet}
     * @return theme resource id
     */
    private static int readThemeResId(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, THEME_ATTRS);

        // A result of 0 means the attribute is absent or does not reference a resource.
        int themeResId = ta.getResourceId(0, 0);
        int aThemeResId = ta.getResourceId(1, 0);

        // TypedArray instances are pooled, so recycle only after all values have been read.
        ta.recycle();

        return themeResId == 0 ?  aThemeResId : themeResId;
    }

    /**
     * Reads style attributes and returns style id.
     * @param ctx {@link Context}
     * @param attrs input {@link AttributeSet}
     * @param defStyleAttr attr used for styling
     * @param defStyleRes default resource id
     * @return style resource id
     */
    private static int readStyleResId(Context ctx, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {

        // Unlike the theme read, this one falls back to defStyleAttr and defStyleRes, so the
        // overlay can come from the view's default style.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);

        int styleResId = ta.getResourceId(0, 0);
        ta.recycle();

        return styleResId;
    }

    /**
     * Wraps context with themed one if the style attribute is defined and not applied yet.
     * The theme attribute, if defined, is applied on top of that style.
     * Otherwise returns input context.
     * @param ctx a {@link Context}
     * @param attrs set of attibutes
     * @param defStyleAttr attr used for styling
     * @param defStyleRes default resource id
     * @return themed or input context
     */
    public static Context createThemedContext(Context ctx, AttributeSet attrs,
                                              int defStyleAttr, int defStyleRes) {
        int styleResId = readStyleResId(ctx, attrs, defStyleAttr, defStyleRes);
        // Repeated calls on a context already wrapped with this same style return it unchanged
        // instead of stacking identical wrappers.
        boolean isApplied = ctx instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) ctx).getThemeResId() == styleResId;

        if (styleResId == 0 || isApplied) {
            return ctx;
        }

        Context wrapped = new ContextThemeWrapper(ctx, styleResId);

        // Theme attributes are read from the original ctx and applied with force true, so they
        // override values set by the style.
        int themeResId =readThemeResId(ctx, attrs);

        if(themeResId != 0)
            wrapped.getTheme().applyStyle(themeResId, true);

        return wrapped;
    }
}
