/*
 * Presents a bottom sheet offering two mutually exclusive options, the first labelled with a list
 * name from the arguments, and passes the confirmed option to a ChoiceListener. Rows and check
 * boxes route through onClick, which checks one box, clears the other and sets the confirm label
 * to match. The confirm button reads the boxes back in onConfirmClicked. onViewCreated fills the
 * texts, wires the listeners and preselects the primary option.
 */
package app.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.minono.mylist.R;

public class ChoiceSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * May stay null; confirming then reports nothing.
     */
    private ChoiceListener listener;

    @Override
    public void onClick(View v) {
        // The boxes are set explicitly rather than toggled, so tapping an already checked box
        // leaves it checked, which keeps one option selected.
        switch (v.getId()) {

            case R.id.layout_primary:
            case R.id.check_primary:
                ((CheckBox) getView().findViewById(R.id.check_primary)).setChecked(true);
                ((CheckBox) getView().findViewById(R.id.check_secondary)).setChecked(false);
                ((Button) getView().findViewById(R.id.button_confirm)).setText(getString(R.string.vk_this_list));
            break;

            case R.id.layout_secondary:
            case R.id.check_secondary:
                ((CheckBox) getView().findViewById(R.id.check_primary)).setChecked(false);
                ((CheckBox) getView().findViewById(R.id.check_secondary)).setChecked(true);
                ((Button) getView().findViewById(R.id.button_confirm)).setText(getString(R.string.vk_page));
            break;

            case R.id.button_cancel:
                dismiss();
            break;
        }
    }

    /**
     * Primary is tested first and maps to onPrimaryChosen, secondary to onSecondaryChosen; with no
     * listener or no checked box nothing happens, and the sheet stays open.
     */
    private void onConfirmClicked(View v) {
        if (listener != null) {
            if (((CheckBox) getView().findViewById(R.id.check_primary)).isChecked())
                listener.onPrimaryChosen(this);
            else if (((CheckBox) getView().findViewById(R.id.check_secondary)).isChecked())
                listener.onSecondaryChosen(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both texts come from the optional arguments: "title" for the heading and "name_list"
        // appended to the primary label, so a list named Groceries shows as the vk_this_list text
        // followed by ": Groceries". Without arguments the layout's own texts remain.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.tv_primary_title)).setText(getString(R.string.vk_this_list) + ": " + getArguments().getString("name_list"));
        }
        ((TextView) view.findViewById(R.id.tv_as_comment)).setText("(" +
                getString(R.string.task).toLowerCase() + ", " + getString(R.string.counter).toLowerCase() + ", " +
                getString(R.string.slider).toLowerCase() + ", " + getString(R.string.pie_chart).toLowerCase() + ")");
        // The save button is unused here and hidden, keeping its space in the layout.
        view.findViewById(R.id.button_save).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_primary).setOnClickListener(this);
        view.findViewById(R.id.check_primary).setOnClickListener(this);
        view.findViewById(R.id.layout_secondary).setOnClickListener(this);
        view.findViewById(R.id.check_secondary).setOnClickListener(this);
        view.findViewById(R.id.button_confirm).setOnClickListener(v -> onConfirmClicked(v));

        // Replays a tap on the primary row so the sheet opens with the primary option checked and
        // its label on the confirm button.
        onClick(view.findViewById(R.id.layout_primary));
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back or an outside tap closes the sheet; the style is set here, before the dialog is
        // built.
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.sheet_choice, container, false);
    }

    /**
     * Each callback receives this sheet instance, which confirming does not dismiss.
     */
    public interface ChoiceListener {
        void onPrimaryChosen(ChoiceSheet sheet);
        void onSecondaryChosen(ChoiceSheet sheet);
    }
}
