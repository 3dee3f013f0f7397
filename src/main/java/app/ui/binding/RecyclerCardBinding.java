/*
 * Builds or wraps a card layout that holds a header with three icons, an add button, empty and
 * content sections, a RecyclerView and a title. The inflate methods create the view tree from
 * R.layout.recycler_card and pass its root to bind. bind looks up nine children in order and
 * throws an exception naming the first one missing. Here the root is a CardView, and getRoot
 * exposes it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.minono.mylist.R;

public final class RecyclerCardBinding {
    private final CardView root;

    public final RelativeLayout headerLayout;

    public final ImageView iconFirst;

    public final ImageView iconSecond;

    public final ImageView iconThird;

    /**
     * Set from the cast root in bind, so it is the same object that getRoot returns.
     */
    public final CardView cardView;

    public final FloatingActionButton addButton;

    public final RelativeLayout emptyLayout;

    public final RelativeLayout contentLayout;

    public final RecyclerView recyclerView;

    public final TextView titleText;

    private RecyclerCardBinding(CardView root, RelativeLayout headerLayout,
            ImageView iconFirst, ImageView iconSecond, ImageView iconThird,
            CardView cardView, FloatingActionButton addButton,
            RelativeLayout emptyLayout, RelativeLayout contentLayout,
            RecyclerView recyclerView, TextView titleText) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.cardView = cardView;
        this.addButton = addButton;
        this.emptyLayout = emptyLayout;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    /**
     * Returns the CardView given to bind, the same object as cardView.
     */
    public CardView getRoot() {
        return root;
    }

    public static RecyclerCardBinding inflate(LayoutInflater inflater) {
        // With a null parent, LayoutInflater has no parent to build layout params from, so the
        // root's layout_ attributes from the XML are not applied.
        return inflate(inflater, null, false);
    }

    public static RecyclerCardBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the view afterwards. inflate then returns the
        // card root rather than the parent, while the parent is still used to generate the layout
        // params.
        View root = inflater.inflate(R.layout.recycler_card, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView. So when a required child is missing, the card is already in
        // parent at the moment the exception is thrown.
        return bind(root);
    }

    public static RecyclerCardBinding bind(View rootView) {
        int id;
        // The nine lookups run in a fixed order, and the first null result jumps to the error path
        // below.
        missingId: {
            id = R.id.header_layout;
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.icon_first;
            ImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = R.id.icon_second;
            ImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            id = R.id.icon_third;
            ImageView iconThird = ViewBindings.findChildViewById(rootView, id);
            if (iconThird == null) {
                break missingId;
            }

            // The cast runs after the header and the three icon lookups. A root that is not a
            // CardView throws ClassCastException here instead of the missing-view error.
            CardView cardView = (CardView) rootView;

            id = R.id.add_button;
            // The view under add_button must be a FloatingActionButton, because the assignment
            // casts the returned view to that type.
            FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.empty_layout;
            RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.content_layout;
            RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new RecyclerCardBinding((CardView) rootView, headerLayout, iconFirst, iconSecond, iconThird, cardView, addButton, emptyLayout, contentLayout, recyclerView, titleText);
        }
        // For example, a missing recycler_view leaves id at R.id.recycler_view, and the message
        // ends in "id/recycler_view".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
