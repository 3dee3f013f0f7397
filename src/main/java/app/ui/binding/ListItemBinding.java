/*
 * Gives typed access to the views of one list item layout, built either by inflating that layout
 * or by wrapping a root that already exists. Both inflate overloads end in bind. bind looks up
 * each required child by id and either returns a complete instance or throws with the name of the
 * first id it could not find. Every reference is final and set once in the private constructor, so
 * an instance does not change after bind returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ListItemBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout bottomLayout;

    public final ImageView iconFirst;

    public final ImageView iconSecond;

    public final ImageView iconThird;

    public final RelativeLayout headerLayout;

    public final RelativeLayout contentLayout;

    public final RelativeLayout footerLayout;

    public final RecyclerView recyclerList;

    public final TextView titleText;

    private ListItemBinding(RelativeLayout rootView, RelativeLayout bottomLayout,
            ImageView iconFirst, ImageView iconSecond, ImageView iconThird,
            RelativeLayout headerLayout, RelativeLayout contentLayout, RelativeLayout footerLayout,
            RecyclerView recyclerList, TextView titleText) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.recyclerList = recyclerList;
        this.titleText = titleText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent with false, so the new root is never attached and the caller must add
     * getRoot to a hierarchy itself.
     */
    public static ListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false and attaches afterwards, so bind gets the layout's own
        // root rather than the parent; with attachToParent true, parent must not be null, since
        // addView is called on it.
        View root = inflater.inflate(2131492894, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup stores its id before searching and breaks out of the labeled block on null, so
     * after a break id holds the missing view's id. For example, if the view for 2131296362 is
     * found but the one for 2131296369 is not, the break leaves id at 2131296369 and that name
     * goes into the message. A root that is not a RelativeLayout passes the earlier lookups and
     * then fails with ClassCastException where it is cast for contentLayout.
     */
    public static ListItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = 2131296362;
            RelativeLayout bottomLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = 2131296369;
            ImageView iconFirst = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = 2131296370;
            ImageView iconSecond = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            id = 2131296372;
            ImageView iconThird = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconThird == null) {
                break missingId;
            }

            id = 2131296599;
            RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            // The root view doubles as the content layout
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            id = 2131296897;
            RelativeLayout footerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131296971;
            RecyclerView recyclerList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            id = 2131297175;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // contentLayout fills both the root slot and the contentLayout slot, so getRoot and
            // contentLayout give one object.
            return new ListItemBinding(contentLayout, bottomLayout, iconFirst, iconSecond,
                    iconThird, headerLayout, contentLayout, footerLayout, recyclerList, titleText);
        }
        // Reached only through a break, since the block ends in a return; getResourceName turns
        // the stored number into a resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
