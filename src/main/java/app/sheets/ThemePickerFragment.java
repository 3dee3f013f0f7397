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
        // Without "theme_id" confirming does nothing.
        if (listener != null && o().containsKey("theme_id")) {
            listener.onThemeSelected(o().getInt("theme_id"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Gravity is set only when both O1() and its window exist.
        if (O1() != null && O1().getWindow() != null) {
            O1().getWindow().setGravity(Gravity.TOP);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(j());
        View view = j().getLayoutInflater().inflate(R.layout.dialog_market_grid, null);
        builder.t(view);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(o() != null && o().containsKey("theme_res_drawable") ? o().getInt("theme_res_drawable") : 0);
        builder.n(S(R.string.set_theme), this::onThemeConfirmed);
        builder.i(android.R.string.cancel, null);
        AlertDialog dialog = builder.a();
        return dialog;
    }

    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void q0(Bundle bundle) {
        super.q0(bundle);
        E1(true);
    }

    public interface ThemeSelectListener {
        void onThemeSelected(int themeId);
    }
}
