/*
 * Binds the selection bar layout. bind finds five image buttons under the root by ID and returns
 * them, with the root cast to LinearLayout, in an immutable holder. If any button is absent, it
 * throws NullPointerException naming the resource ID that was not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

/**
 * Typed handles for the bar shown in selection mode: move, copy, delete, share and close buttons.
 */
public final class SelectionBarBinding {
    private final LinearLayout root;

    public final ImageButton moveButton;

    public final ImageButton copyButton;

    public final ImageButton deleteButton;

    public final ImageButton shareButton;

    public final ImageButton closeButton;

    private SelectionBarBinding(LinearLayout root, ImageButton moveButton,
            ImageButton copyButton, ImageButton deleteButton, ImageButton shareButton,
            ImageButton closeButton) {
        this.root = root;
        this.moveButton = moveButton;
        this.copyButton = copyButton;
        this.deleteButton = deleteButton;
        this.shareButton = shareButton;
        this.closeButton = closeButton;
    }

    /**
     * Throws NullPointerException naming the first missing child, in lookup order.
     */
    public static SelectionBarBinding bind(View rootView) {
        int id;
        // The labelled block keeps id set to the last ID tried. A failed lookup breaks out to the
        // throw with that ID, and only a full set of five returns from inside.
        missingId: {
            // The lookups run move, copy, delete, share, close. When several buttons are missing,
            // the message names the earliest in that order: with copy and share both missing, it
            // reports copy's ID.
            id = R.id.selection_move_button;
            ImageButton moveButton = ViewBindings.findChildViewById(rootView, id);
            if (moveButton == null) {
                break missingId;
            }

            id = R.id.selection_copy_button;
            ImageButton copyButton = ViewBindings.findChildViewById(rootView, id);
            if (copyButton == null) {
                break missingId;
            }

            id = R.id.selection_delete_button;
            ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.selection_share_button;
            ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }

            id = R.id.selection_close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // The root is cast only after all five buttons are found, so a non-LinearLayout root
            // throws ClassCastException instead.
            return new SelectionBarBinding((LinearLayout) rootView, moveButton, copyButton, deleteButton, shareButton, closeButton);
        }
        // getResourceName turns the numeric ID into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
