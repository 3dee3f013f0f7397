/*
 * Binds a side panel with a top bar, a logo, a menu panel, two more panels found under option_two
 * and option_three, and an overlay. bottomBar is not looked up: it is the root itself. bind checks
 * six children in order and throws an exception naming the first one missing. getTranslationX
 * reads the root's horizontal offset at the time of the call.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class SidePanelBinding {
    private final RelativeLayout root;

    public final RelativeLayout topBar;

    /**
     * Set from the cast root in bind, so it is the same object as root; moving it moves the whole
     * panel.
     */
    public final RelativeLayout bottomBar;

    public final ImageView logo;

    public final RelativeLayout menuPanel;

    /**
     * Filled from id option_two, even though its field name is footerPanel.
     */
    public final RelativeLayout footerPanel;

    /**
     * Filled from id option_three.
     */
    public final RelativeLayout sidePanel;

    public final RelativeLayout overlay;

    private SidePanelBinding(RelativeLayout root, RelativeLayout topBar,
            RelativeLayout bottomBar, ImageView logo, RelativeLayout menuPanel,
            RelativeLayout footerPanel, RelativeLayout sidePanel,
            RelativeLayout overlay) {
        this.root = root;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.logo = logo;
        this.menuPanel = menuPanel;
        this.footerPanel = footerPanel;
        this.sidePanel = sidePanel;
        this.overlay = overlay;
    }

    /**
     * The horizontal offset of the panel (its root), which MainActivity slides in from the right
     * edge: 0 while the panel is fully shown.
     */
    public float getTranslationX() {
        // The offset is in pixels, relative to the view's laid-out position. Because bottomBar is
        // the same object as root, setting its translation changes this result.
        return root.getTranslationX();
    }

    public static SidePanelBinding bind(View rootView) {
        int id;
        // A null lookup leaves this block, so only the first missing id, in the order below,
        // reaches the message.
        missingId: {
            id = R.id.top_bar;
            RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            // The cast runs after top_bar is found. A root that is not a RelativeLayout throws
            // ClassCastException before the remaining lookups.
            RelativeLayout bottomBar = (RelativeLayout) rootView;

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

            id = R.id.option_two;
            RelativeLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
            if (footerPanel == null) {
                break missingId;
            }

            id = R.id.option_three;
            RelativeLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
            if (sidePanel == null) {
                break missingId;
            }

            id = R.id.overlay;
            RelativeLayout overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            return new SidePanelBinding((RelativeLayout) rootView, topBar, bottomBar, logo, menuPanel, footerPanel, sidePanel, overlay);
        }
        // For example, a missing menu_panel leaves id at R.id.menu_panel, and the message ends in
        // "id/menu_panel".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
