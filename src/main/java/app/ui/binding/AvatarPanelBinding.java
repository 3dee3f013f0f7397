/*
 * Binds the avatar panel layout. bind finds the image and the sign-in button under the root by ID,
 * then builds an immutable holder. In the holder, the root cast to LinearLayout is also exposed as
 * container and avatarPanel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

/**
 * Typed handles for the avatar panel of the right panel: an image and a sign-in button.
 */
public final class AvatarPanelBinding {
    private final LinearLayout root;

    // The root.
    public final LinearLayout container;

    // The root.
    public final LinearLayout avatarPanel;

    public final ImageView avatarImage;

    public final Button signInButton;

    private AvatarPanelBinding(LinearLayout root, ImageView avatarImage, Button signInButton) {
        this.root = root;
        this.container = root;
        this.avatarPanel = root;
        this.avatarImage = avatarImage;
        this.signInButton = signInButton;
    }

    /**
     * Throws NullPointerException naming the first missing child, in lookup order.
     */
    public static AvatarPanelBinding bind(View rootView) {
        int id;
        // The labelled block lets each failed lookup break out with id still set to the ID that
        // failed. Only when both lookups succeed does it return from inside.
        missingId: {
            id = R.id.avatar_panel_image;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.avatar_panel_sign_in;
            Button signInButton = ViewBindings.findChildViewById(rootView, id);
            if (signInButton == null) {
                break missingId;
            }

            // The cast runs only after both children are found. A root of any other type then
            // throws ClassCastException instead of the missing-view error.
            return new AvatarPanelBinding((LinearLayout) rootView, avatarImage, signInButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
