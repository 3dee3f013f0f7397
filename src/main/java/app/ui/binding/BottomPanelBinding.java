package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Typed handle for a panel layout with no required child views; only the root is held.
 */
public final class BottomPanelBinding {
    private final RelativeLayout root;

    // The root, under the name callers use.
    public final RelativeLayout container;

    private BottomPanelBinding(RelativeLayout root) {
        this.root = root;
        this.container = root;
    }

    /**
     * A root that is not a RelativeLayout throws ClassCastException.
     */
    public static BottomPanelBinding bind(View rootView) {
        return new BottomPanelBinding((RelativeLayout) rootView);
    }
}
