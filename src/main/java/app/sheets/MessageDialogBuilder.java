/*
 * Builds and shows a custom alert dialog from alert_dialog_layout, using chained setters that only
 * store values until show() is called. show() inflates the layout, hides a title, message or
 * button area that was not set, and applies any colors, where 0 means keep the layout's color. It
 * wires each button and the cancel path to call the stored listener and then dismiss. A button
 * appears only after its setter ran, and a positive button that has a listener but no color takes
 * the host activity's primary theme color. The one-letter methods at the end forward to the named
 * setters and to show().
 */
package app.sheets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.minono.mylist.R;
import com.minono.mylist.activities.CardsActivity;
import com.minono.mylist.activities.FeedbackActivity;
import com.minono.mylist.activities.InternetPhotoActivity;
import com.minono.mylist.activities.MainActivity;
import com.minono.mylist.activities.RecipeActivity;
import com.minono.mylist.activities.ThemesActivity;
import com.minono.mylist.activities.UsersActivity;

public class MessageDialogBuilder {
    private final Context context;
    private final int theme;

    // Class members
    private boolean cancelable = true;
    private CharSequence message;
    private String title;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Set by the button setters even when the listener is null, so the button still shows and then
     * only dismisses.
     */
    private boolean hasNegative;
    private boolean hasPositive;
    /**
     * All four colors start at 0, which show() reads as not set.
     */
    private int negativeTextColor;
    private int positiveTextColor;
    private int titleTextColor;
    private int messageTextColor;

    /**
     * Nothing is created until show(), and the theme id is handed unchanged to
     * AlertDialog.Builder.
     */
    public MessageDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    /**
     * The listener receives the dialog and 1 as its which argument, and the dialog is dismissed
     * even when no listener is set.
     */
    private void onNegativeClick(AlertDialog dialog, View v) {

        // Notify listener
        if (negativeListener != null)
            this.negativeListener.onClick(dialog, 1);

        // Close dialog
        dialog.dismiss();
    }

    /**
     * Like the negative path, this passes 1 as which, then dismisses.
     */
    private void onPositiveClick(AlertDialog dialog, View v) {

        // Notify listener
        if (positiveListener != null)
            this.positiveListener.onClick(dialog, 1);

        // Close dialog
        dialog.dismiss();
    }

    /**
     * Passes the AlertDialog itself rather than d, which for this dialog refers to the same
     * object.
     */
    private void onDialogCancel(AlertDialog dialog, DialogInterface d) {

        // Notify listener
        if (this.cancelListener != null)
            this.cancelListener.onCancel(dialog);

        // Close dialog
        dialog.dismiss();
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * If this is left at 0, show() may fill it from the host theme and store the result back here,
     * so a later show() keeps that color.
     */
    public MessageDialogBuilder setPositiveTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public MessageDialogBuilder setMessage(int messageId) {
        // The string resource is resolved immediately through context.
        return setMessage(context.getString(messageId));
    }

    public MessageDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MessageDialogBuilder setNegativeButton(int idText, DialogInterface.OnClickListener listener) {
        return this.setNegativeButton(context.getString(idText), listener);
    }

    /**
     * Calling again replaces the text and the listener. Null or empty text keeps the layout's
     * default label.
     */
    public MessageDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.hasNegative = true;
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public MessageDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public MessageDialogBuilder setPositiveButton(int idText, DialogInterface.OnClickListener listener) {
        return this.setPositiveButton(context.getString(idText), listener);
    }

    public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.hasPositive = true;
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * 0 means unset and keeps the layout's text color.
     */
    public MessageDialogBuilder setTitleColor(int color) {
        this.titleTextColor = color;
        return this;
    }

    /**
     * Follows the same rule as the title color: 0 keeps the layout's color.
     */
    public MessageDialogBuilder setMessageColor(int color) {
        this.messageTextColor = color;
        return this;
    }

    public MessageDialogBuilder setTitle(int title) {
        return setTitle(context.getString(title));
    }

    public MessageDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Each call builds a new AlertDialog from the stored values, so the same builder can show the
     * dialog again.
     */
    public void show() {

        // Inflate dialog layout
        View layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);

        // Create dialog
        AlertDialog dialog = new AlertDialog.Builder(context, theme)
                .setView(layout)
                .create();

        // Set title
        if (this.title == null || this.title.isEmpty()) {
            // The title and its separator are hidden together when the title is null or empty. The
            // message below gets the same treatment, checked through toString() so spanned text is
            // judged by its content.
            layout.findViewById(R.id.alert_title).setVisibility(View.GONE);
            layout.findViewById(R.id.alert_title_separator).setVisibility(View.GONE);
        } else {
            TextView tvTitle = (TextView)layout.findViewById(R.id.alert_title);
            tvTitle.setText(title);
            if (this.titleTextColor != 0)
                tvTitle.setTextColor(this.titleTextColor);
        }

        // Set message
        if (this.message == null || this.message.toString().isEmpty() ) {
            layout.findViewById(R.id.alert_message).setVisibility(View.GONE);
            layout.findViewById(R.id.alert_message_separator).setVisibility(View.GONE);
        } else {
            TextView tvMessage = (TextView)layout.findViewById(R.id.alert_message);
            tvMessage.setText(message);
            if (this.messageTextColor != 0)
                tvMessage.setTextColor(this.messageTextColor);
        }

        // Hide buttons by default
        layout.findViewById(R.id.positive_button).setVisibility(View.GONE);
        // Both buttons start hidden and only a configured one is shown again. When neither is
        // configured, the whole button row is hidden.
        layout.findViewById(R.id.negative_button).setVisibility(View.GONE);

        // Hide buttons area unless at least one button is present
        if (!hasNegative && !hasPositive)
            layout.findViewById(R.id.alert_buttons).setVisibility(View.GONE);

        // Set negative button
        if (hasNegative) {

            // Show button
            layout.findViewById(R.id.negative_button).setVisibility(View.VISIBLE);

            if (this.negativeTextColor != 0) {
                // Set button text color
                ((AppCompatButton) layout.findViewById(R.id.negative_button))
                        .setTextColor(this.negativeTextColor);
            }

            // Set button text
            if (this.negativeText != null && !this.negativeText.isEmpty())
                ((AppCompatButton) layout.findViewById(R.id.negative_button))
                        .setText(this.negativeText);

            // Set button listener
            layout.findViewById(R.id.negative_button).setOnClickListener(v -> onNegativeClick(dialog, v));
        }

        // Set positive button
        if (hasPositive) {

            // Show button
            layout.findViewById(R.id.positive_button).setVisibility(View.VISIBLE);

            // Set color
            if (this.positiveTextColor == 0 && positiveListener != null && context != null) {
                // Reached only when no color was given and the positive button has a listener.
                // Each known activity type supplies the lookup through its own method, with
                // colorPrimary and the colorPrimary resource as arguments. Any other context
                // leaves the color at 0, so the layout's color stays.
                if (context instanceof MainActivity) {
                    this.positiveTextColor = ((MainActivity) context).resolveThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
                } else if (context instanceof InternetPhotoActivity) {
                    this.positiveTextColor = ((InternetPhotoActivity) context).getThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
                } else if (context instanceof ThemesActivity) {
                    this.positiveTextColor = ((ThemesActivity) context).resolveColor(R.attr.colorPrimary, R.color.colorPrimary);
                } else if (context instanceof UsersActivity) {
                    this.positiveTextColor = ((UsersActivity) context).resolveThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
                } else if (context instanceof CardsActivity) {
                    this.positiveTextColor = ((CardsActivity) context).resolveThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
                } else if (context instanceof FeedbackActivity) {
                    this.positiveTextColor = ((FeedbackActivity) context).getThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
                } else if (context instanceof RecipeActivity) {
                    this.positiveTextColor = ((RecipeActivity) context).getThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
                }
            }

            // Applied only when nonzero, whether set by the caller or resolved just above.
            if (this.positiveTextColor != 0) {
                // Set button text color
                ((AppCompatButton) layout.findViewById(R.id.positive_button))
                        .setTextColor(this.positiveTextColor);
            }

            // Set button text
            if (this.positiveText != null && !this.positiveText.isEmpty())
                ((AppCompatButton) layout.findViewById(R.id.positive_button))
                        .setText(this.positiveText);

            // Set button listener
            layout.findViewById(R.id.positive_button).setOnClickListener(v -> onPositiveClick(dialog, v));
        }

        // Set cancel listener
        dialog.setOnCancelListener(d -> onDialogCancel(dialog, d));

        // Set cancelable flag
        dialog.setCancelable(cancelable);

        // Cancelable is set before showing. With false, neither the back key nor an outside tap
        // cancels the dialog, so onDialogCancel is not reached.
        dialog.show();
    }


    // Another name for setTitle.
    public MessageDialogBuilder setTitleRes(int title) {
        return setTitle(title);
    }

    // Short name for setTitle.
    public MessageDialogBuilder p(int title) {
        return setTitle(title);
    }

    // Short name for setMessage.
    public MessageDialogBuilder i(int messageId) {
        return setMessage(messageId);
    }

    // Short name for setPositiveButton.
    public MessageDialogBuilder n(int idText, DialogInterface.OnClickListener listener) {
        return setPositiveButton(idText, listener);
    }

    // Short name for setNegativeButton.
    public MessageDialogBuilder k(int idText, DialogInterface.OnClickListener listener) {
        return setNegativeButton(idText, listener);
    }

    // Short name for show.
    public void r() {
        show();
    }
}
