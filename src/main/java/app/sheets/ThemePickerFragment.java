/*
 * Shows a dialog with a preview image taken from the "theme_res_drawable" argument, and reports
 * the "theme_id" argument to a ThemeSelectListener when the set-theme button is pressed. Both
 * values come only from the arguments, and the cancel button reports nothing.
 */
package app.sheets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.minono.mylist.R;

public class ThemePickerFragment extends DialogFragment {
    private ThemeSelectListener listener;

    private void onThemeConfirmed(DialogInterface dialog, int which) {
        // Without a "theme_id" key the confirmation is ignored.
        if (listener != null && getArguments().containsKey("theme_id")) {
            listener.onThemeSelected(getArguments().getInt("theme_id"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Gravity is set only when both getDialog() and its window exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.TOP);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_market_grid, null);
        builder.setView(view);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(getArguments() != null && getArguments().containsKey("theme_res_drawable") ? getArguments().getInt("theme_res_drawable") : 0);
        // A missing drawable key falls back to resource id 0.
        builder.setPositiveButton(getString(R.string.set_theme), this::onThemeConfirmed);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(true);
    }

    public interface ThemeSelectListener {
        void onThemeSelected(int themeId);
    }
}
