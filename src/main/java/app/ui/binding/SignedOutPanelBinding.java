/*
 * Binds the signed-out panel layout. bind finds the image and the action button under the root by
 * ID, then builds an immutable holder. In the holder, the root cast to LinearLayout is also
 * exposed as container and signedOutPanel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

/**
 * Typed handles for the signed-out panel of the right panel: an image and an action button.
 */
public final class SignedOutPanelBinding {
    private final LinearLayout root;

    // The root.
    public final LinearLayout container;

    // The root.
    public final LinearLayout signedOutPanel;

    public final ImageView signedOutImage;

    public final Button signInAction;

    private SignedOutPanelBinding(LinearLayout root, ImageView signedOutImage,
            Button signInAction) {
        this.root = root;
        this.container = root;
        this.signedOutPanel = root;
        this.signedOutImage = signedOutImage;
        this.signInAction = signInAction;
    }

    /**
     * Throws NullPointerException naming the first missing child, in lookup order.
     */
    public static SignedOutPanelBinding bind(View rootView) {
        int id;
        // The labelled block lets a failed lookup break out with id still set to the failing ID.
        // The code after the block turns that ID into the exception message.
        missingId: {
            id = R.id.signed_out_image;
            ImageView signedOutImage = ViewBindings.findChildViewById(rootView, id);
            if (signedOutImage == null) {
                break missingId;
            }

            id = R.id.sign_in_action;
            Button signInAction = ViewBindings.findChildViewById(rootView, id);
            if (signInAction == null) {
                break missingId;
            }

            // The cast runs only after both children are found. A root that is not a LinearLayout
            // then throws ClassCastException instead of the missing-view error.
            return new SignedOutPanelBinding((LinearLayout) rootView, signedOutImage, signInAction);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
