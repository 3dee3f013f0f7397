/*
 * Binds the ad placeholder layout. bind looks up the two required children under the given root
 * view by ID and wraps them, together with the root cast to RelativeLayout, in an immutable
 * holder. Callers then reach the views through its public final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

/**
 * Typed handles for the place of the ad banner: a progress bar and a promo button.
 */
public final class AdPlaceholderBinding {
    private final RelativeLayout root;

    public final ProgressBar progressBar;

    public final Button promoButton;

    private AdPlaceholderBinding(RelativeLayout root, ProgressBar progressBar,
            Button promoButton) {
        this.root = root;
        this.progressBar = progressBar;
        this.promoButton = promoButton;
    }

    /**
     * Throws NullPointerException naming the first missing child, in lookup order.
     */
    public static AdPlaceholderBinding bind(View rootView) {
        int id;
        // The labelled block lets each failed lookup break out while id still holds the ID that
        // failed. Only a full success returns from inside it.
        missingId: {
            id = R.id.ad_progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.ad_promo_button;
            Button promoButton = ViewBindings.findChildViewById(rootView, id);
            if (promoButton == null) {
                break missingId;
            }

            return new AdPlaceholderBinding((RelativeLayout) rootView, progressBar, promoButton);
        }
        // getResourceName turns the numeric ID into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
