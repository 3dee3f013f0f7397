/*
 * Holds typed references to the views of a button bar: a RelativeLayout root, four image buttons,
 * a label, an input row and a toolbar whose menu getMenu exposes. The constructor is private, so
 * bind is the only way to build one. bind looks up each child by resource id in a fixed order and
 * either returns a filled binding or throws an exception that names the first id it could not
 * find. valueText, titleView and frame are all the same object as labelText, so text or a listener
 * set through any of them is seen through all four names.
 */
package app.ui.binding;

import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class ButtonBarBinding {
    private final RelativeLayout root;

    public final ImageButton firstButton;

    public final ImageButton secondButton;

    public final ImageButton thirdButton;

    public final ImageButton fourthButton;

    /**
     * Not looked up by id: bind sets it from the cast root, so it and root are one object.
     */
    public final RelativeLayout toolbarLayout;

    public final TextView labelText;

    // The row that holds the label and the four buttons; shown while a number is being typed.
    public final LinearLayout inputBar;

    // Holds the menu that getMenu returns.
    private final Toolbar menuToolbar;

    // labelText, under the names other callers use.
    public final TextView valueText;

    // labelText.
    public final TextView titleView;

    // labelText.
    public final TextView frame;

    /**
     * Private, so its arguments come only from bind, which has already checked each looked-up view
     * for null.
     */
    private ButtonBarBinding(RelativeLayout root, ImageButton firstButton,
            ImageButton secondButton, ImageButton thirdButton,
            ImageButton fourthButton, RelativeLayout toolbarLayout,
            TextView labelText,
            LinearLayout inputBar, Toolbar menuToolbar) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.toolbarLayout = toolbarLayout;
        this.labelText = labelText;
        this.inputBar = inputBar;
        this.menuToolbar = menuToolbar;
        this.valueText = labelText;
        this.titleView = labelText;
        this.frame = labelText;
    }

    /**
     * The menu of the toolbar in this bar (the upgrade and sync actions).
     */
    public Menu getMenu() {
        // Reads from menuToolbar each time it is called; menuToolbar cannot be null here because
        // bind refuses to build a binding without it.
        return menuToolbar.getMenu();
    }

    public static ButtonBarBinding bind(View rootView) {
        // Keeps the last id tried, so after a break it names the view that was missing.
        int id;
        // Each null lookup breaks out of this labeled block to the error path below; control
        // reaches the return only when all seven lookups succeed. The order matters for the
        // message: if both third_button and input_bar are absent, only third_button is reported.
        missingId: {
            id = R.id.first_button;
            ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.second_button;
            ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.third_button;
            ImageButton thirdButton = ViewBindings.findChildViewById(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = R.id.fourth_button;
            ImageButton fourthButton = ViewBindings.findChildViewById(rootView, id);
            if (fourthButton == null) {
                break missingId;
            }

            // There is no lookup here: the root itself is cast, so a root that is not a
            // RelativeLayout throws ClassCastException once the four button lookups have passed.
            RelativeLayout toolbarLayout = (RelativeLayout) rootView;

            id = R.id.label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.input_bar;
            LinearLayout inputBar = ViewBindings.findChildViewById(rootView, id);
            if (inputBar == null) {
                break missingId;
            }

            id = R.id.menu_toolbar;
            Toolbar menuToolbar = ViewBindings.findChildViewById(rootView, id);
            if (menuToolbar == null) {
                break missingId;
            }

            return new ButtonBarBinding((RelativeLayout) rootView, firstButton, secondButton, thirdButton, fourthButton, toolbarLayout, labelText,
                    inputBar, menuToolbar);
        }
        // getResourceName gives the package:type/entry form, so a missing third_button produces a
        // message ending in "id/third_button".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
