/*
 * Binds an overlay layout with a top bar, a logo, three option rows, an overlay, and a message
 * with a confirm button. menuPanel is not looked up: it is the root itself. bind checks eight
 * children in a fixed order. It returns a binding only when all are present, and otherwise throws
 * an exception naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class MenuOverlayBinding {
    private final RelativeLayout root;

    public final RelativeLayout topBar;

    public final ImageView logo;

    /**
     * Same object as root, because bind sets it from the cast root rather than from an id.
     */
    public final RelativeLayout menuPanel;

    public final RelativeLayout optionOne;

    public final RelativeLayout optionTwo;

    public final RelativeLayout optionThree;

    public final RelativeLayout overlay;

    public final TextView messageText;

    public final AppCompatButton confirmButton;

    private MenuOverlayBinding(RelativeLayout root, RelativeLayout topBar,
            ImageView logo, RelativeLayout menuPanel, RelativeLayout optionOne,
            RelativeLayout optionTwo, RelativeLayout optionThree,
            RelativeLayout overlay, TextView messageText,
            AppCompatButton confirmButton) {
        this.root = root;
        this.topBar = topBar;
        this.logo = logo;
        this.menuPanel = menuPanel;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.overlay = overlay;
        this.messageText = messageText;
        this.confirmButton = confirmButton;
    }

    public static MenuOverlayBinding bind(View rootView) {
        int id;
        // A lookup that returns null jumps to the error path, so the order of these lookups
        // decides which id the message names.
        missingId: {
            id = R.id.top_bar;
            RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            // The field is called logo, but its view comes from id logo_image.
            id = R.id.logo_image;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            // The cast happens after top_bar and logo_image are found. A root that is not a
            // RelativeLayout then throws ClassCastException before the option rows are checked.
            RelativeLayout menuPanel = (RelativeLayout) rootView;

            id = R.id.option_one;
            RelativeLayout optionOne = ViewBindings.findChildViewById(rootView, id);
            if (optionOne == null) {
                break missingId;
            }

            id = R.id.option_two;
            RelativeLayout optionTwo = ViewBindings.findChildViewById(rootView, id);
            if (optionTwo == null) {
                break missingId;
            }

            id = R.id.option_three;
            RelativeLayout optionThree = ViewBindings.findChildViewById(rootView, id);
            if (optionThree == null) {
                break missingId;
            }

            id = R.id.overlay;
            RelativeLayout overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.confirm_button;
            // A view under confirm_button must be an AppCompatButton. A plain view of another type
            // fails the cast on assignment instead of returning null.
            AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            return new MenuOverlayBinding((RelativeLayout) rootView, topBar, logo, menuPanel, optionOne, optionTwo, optionThree, overlay, messageText, confirmButton);
        }
        // id still holds the last lookup tried; a missing overlay, for example, gives a message
        // ending in "id/overlay".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
