/*
 * Binds the promo banner layout. bind looks up the three required children under the given root,
 * in a fixed order, and wraps them together with the root. The root is exposed under three field
 * names. A missing child makes bind throw, naming that child's resource ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

/**
 * Typed handles for the promo banner of the right panel: an icon, a text and a close button.
 */
public final class PromoBannerBinding {
    private final LinearLayout root;

    // The root.
    public final LinearLayout container;

    // The root, whose visibility tells whether the banner shows.
    public final LinearLayout hintView;

    public final ImageView icon;

    public final TextView text;

    public final ImageButton closeButton;

    private PromoBannerBinding(LinearLayout root, ImageView icon, TextView text,
            ImageButton closeButton) {
        this.root = root;
        this.container = root;
        this.hintView = root;
        this.icon = icon;
        this.text = text;
        this.closeButton = closeButton;
    }

    public static PromoBannerBinding bind(View rootView) {
        // Holds the ID of the lookup being tried, so after a break it names the first missing
        // view. For example, with the text view absent, id is still promo_banner_text when the
        // block exits.
        int id;
        missingId: {
            id = R.id.promo_banner_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.promo_banner_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.promo_banner_close;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // Reached only when all three children were found; a root that is not a LinearLayout
            // throws ClassCastException here.
            return new PromoBannerBinding((LinearLayout) rootView, icon, text, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
