/*
 * Binds a layout whose RelativeLayout root, also exposed as contentLayout, holds one text view
 * with id message_view; bind throws a NullPointerException that names that id when it is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

public final class MessageBinding {
    private final RelativeLayout root;

    public final RelativeLayout contentLayout;

    public final TextView messageText;

    private MessageBinding(RelativeLayout root, RelativeLayout contentLayout,
            TextView messageText) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.messageText = messageText;
    }

    public static MessageBinding bind(View rootView) {
        int id;
        missingId: {
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            // The field is messageText, but the id looked up is message_view, not message_text.
            id = R.id.message_view;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            return new MessageBinding((RelativeLayout) rootView, contentLayout, messageText);
        }
        // The only lookup that can fail here is message_view, so this message always ends in
        // "id/message_view".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
