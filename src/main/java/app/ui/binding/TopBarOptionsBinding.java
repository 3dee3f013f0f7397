/*
 * Binds a layout with a top bar, a logo, a menu panel, three option rows, a message and a confirm
 * button; bottomBar is taken from the root itself. bind looks up eight children in a fixed order.
 * It builds the binding only when all of them are present, and otherwise throws an exception
 * naming the first one missing. icon is a second name for the same logo ImageView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class TopBarOptionsBinding {
    private final RelativeLayout root;

    public final RelativeLayout topBar;

    /**
     * Set from the cast root in bind, so it is the same object as root.
     */
    public final RelativeLayout bottomBar;

    public final ImageView logo;

    public final RelativeLayout menuPanel;

    public final RelativeLayout optionOne;

    public final RelativeLayout optionTwo;

    public final RelativeLayout optionThree;

    public final TextView messageText;

    public final AppCompatButton confirmButton;

    // logo, under the name other callers use.
    public final ImageView icon;

    /**
     * Private, so its arguments come only from bind, after every lookup has been checked for null.
     */
    private TopBarOptionsBinding(RelativeLayout root, RelativeLayout topBar,
            RelativeLayout bottomBar, ImageView logo, RelativeLayout menuPanel,
            RelativeLayout optionOne, RelativeLayout optionTwo,
            RelativeLayout optionThree, TextView messageText,
            AppCompatButton confirmButton) {
        this.root = root;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.logo = logo;
        this.menuPanel = menuPanel;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.messageText = messageText;
        this.confirmButton = confirmButton;
        this.icon = logo;
    }

    public static TopBarOptionsBinding bind(View rootView) {
        int id;
        // Each lookup that returns null jumps to the error path. The order of the lookups below
        // decides which id the message names.
        missingId: {
            id = R.id.top_bar;
            RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            // The cast runs once top_bar is found. A root that is not a RelativeLayout throws
            // ClassCastException before the logo lookup.
            RelativeLayout bottomBar = (RelativeLayout) rootView;

            // The field is logo, but its view comes from id logo_image; icon later holds the same
            // view.
            id = R.id.logo_image;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.menu_panel;
            RelativeLayout menuPanel = ViewBindings.findChildViewById(rootView, id);
            if (menuPanel == null) {
                break missingId;
            }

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

            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.confirm_button;
            // A view under confirm_button must be an AppCompatButton, because the assignment casts
            // the returned view to that type.
            AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            return new TopBarOptionsBinding((RelativeLayout) rootView, topBar, bottomBar, logo, menuPanel, optionOne, optionTwo, optionThree, messageText, confirmButton);
        }
        // id still holds the last lookup tried, so a missing message_text gives a message ending
        // in "id/message_text".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
