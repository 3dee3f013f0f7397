/*
 * Binds a row layout that has a leading icon, a primary and a secondary text, and a trailing icon;
 * its RelativeLayout root doubles as contentLayout. bind casts the root, then finds the four
 * children by id in order, and throws an exception that names the first one not found. The
 * constructor also fills many alias fields that point at the same four children and the root, so
 * callers written against different names share one set of views. A click listener set through
 * addButton replaces one set through icon, because both names hold the same ImageView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class IconTextRowBinding {
    private final RelativeLayout root;

    /**
     * Taken from the cast root in bind, so it is the same object as root and all of its aliases.
     */
    public final RelativeLayout contentLayout;

    public final ImageView leadingIcon;

    public final TextView primaryText;

    public final ImageView trailingIcon;

    public final TextView secondaryText;

    // The root (contentLayout), under the names other callers use.
    public final RelativeLayout container;

    // The root (contentLayout).
    public final RelativeLayout banner;

    // leadingIcon.
    public final ImageView icon;

    // leadingIcon, tapped to start again.
    public final ImageView addButton;

    // primaryText.
    public final TextView message;

    // primaryText, tapped to start again.
    public final TextView reloadButton;

    // secondaryText.
    public final TextView languageText;

    // trailingIcon, the close icon.
    public final ImageView fabButton;

    // trailingIcon, the close icon.
    public final ImageView actionButton;

    /**
     * Private; only bind supplies the arguments, after checking that each child is non-null.
     */
    private IconTextRowBinding(RelativeLayout root,
            RelativeLayout contentLayout, ImageView leadingIcon,
            TextView primaryText, ImageView trailingIcon,
            TextView secondaryText) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.leadingIcon = leadingIcon;
        this.primaryText = primaryText;
        this.trailingIcon = trailingIcon;
        this.secondaryText = secondaryText;
        this.container = contentLayout;
        this.banner = contentLayout;
        this.icon = leadingIcon;
        this.addButton = leadingIcon;
        this.message = primaryText;
        this.reloadButton = primaryText;
        this.languageText = secondaryText;
        this.fabButton = trailingIcon;
        this.actionButton = trailingIcon;
    }

    public static IconTextRowBinding bind(View rootView) {
        int id;
        // The four lookups run in a fixed order, and a null result jumps to the error path. With
        // leading_icon and secondary_text both absent, only leading_icon is reported.
        missingId: {
            // The cast comes before any lookup, so a root that is not a RelativeLayout throws
            // ClassCastException. id is still unassigned at this point, but that path never reads
            // it.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            id = R.id.leading_icon;
            ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
            if (leadingIcon == null) {
                break missingId;
            }

            id = R.id.primary_text;
            TextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R.id.trailing_icon;
            ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
            if (trailingIcon == null) {
                break missingId;
            }

            id = R.id.secondary_text;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            return new IconTextRowBinding((RelativeLayout) rootView, contentLayout, leadingIcon, primaryText, trailingIcon, secondaryText);
        }
        // id holds the lookup that failed, so the message ends with that view's entry name, for
        // example "id/trailing_icon".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
