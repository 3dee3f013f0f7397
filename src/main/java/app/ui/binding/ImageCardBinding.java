/*
 * Binds a card layout under a RelativeLayout root: a card view, two images, and a footer with a
 * caption. bind looks up the five children in order. It either builds the binding or throws a
 * NullPointerException whose message names the first id it did not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class ImageCardBinding {
    private final RelativeLayout root;

    public final CardView cardView;

    public final ImageView imageFirst;

    public final ImageView imageSecond;

    public final RelativeLayout footerLayout;

    public final TextView captionText;

    private ImageCardBinding(RelativeLayout root, CardView cardView,
            ImageView imageFirst, ImageView imageSecond,
            RelativeLayout footerLayout, TextView captionText) {
        this.root = root;
        this.cardView = cardView;
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.footerLayout = footerLayout;
        this.captionText = captionText;
    }

    public static ImageCardBinding bind(View rootView) {
        int id;
        // A null lookup breaks out of this block. The later lookups are then skipped, and the
        // message reports only that first missing view.
        missingId: {
            id = R.id.card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.image_first;
            ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
            if (imageFirst == null) {
                break missingId;
            }

            id = R.id.image_second;
            ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
            if (imageSecond == null) {
                break missingId;
            }

            id = R.id.footer_layout;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // rootView is cast only after every lookup has succeeded. So for a root that is not a
            // RelativeLayout, a missing child is reported first, and the ClassCastException occurs
            // only when all five children are present.
            return new ImageCardBinding((RelativeLayout) rootView, cardView, imageFirst, imageSecond, footerLayout, captionText);
        }
        // For example, a missing image_second leaves id at R.id.image_second, and the message ends
        // in "id/image_second".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
