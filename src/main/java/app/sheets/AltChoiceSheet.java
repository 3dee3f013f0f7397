/*
 * Shows a bottom sheet with two mutually exclusive options, each a row plus a check box, and
 * reports the confirmed option to a ChoiceListener. Taps on a row or its box go through onClick,
 * which checks one box, clears the other and relabels the confirm button. The confirm button
 * instead calls onConfirmClicked, which reads the boxes back. onViewCreated wires these listeners
 * and then preselects the secondary option, so one box is checked when the sheet first appears.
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

public class AltChoiceSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Receives the confirmed choice; it is set through setListener and may stay null, in which
     * case confirming does nothing.
     */
    private ChoiceListener listener;

    @Override
    public void onClick(View v) {
        // A row and its check box share a case, so tapping either selects the same option; the
        // boxes are set explicitly rather than toggled, so tapping an already checked box leaves
        // it checked.
        switch (v.getId()) {

            case R.id.layout_secondary_alt:
            case R.id.check_secondary_alt:
                ((CheckBox) getView().findViewById(R.id.check_primary_alt)).setChecked(false);
                ((CheckBox) getView().findViewById(R.id.check_secondary_alt)).setChecked(true);
                ((Button) getView().findViewById(R.id.button_confirm)).setText(getString(R.string.vk_for_list));
                break;

            case R.id.layout_primary_alt:
            case R.id.check_primary_alt:
                ((CheckBox) getView().findViewById(R.id.check_primary_alt)).setChecked(true);
                ((CheckBox) getView().findViewById(R.id.check_secondary_alt)).setChecked(false);
                ((Button) getView().findViewById(R.id.button_confirm)).setText(getString(R.string.vk_for_template));
                break;

            case R.id.button_cancel:
                dismiss();
                break;
        }
    }
    /**
     * Chooses the callback from whichever box is checked, testing the primary box first; with no
     * listener or no checked box nothing is reported, and the sheet is not dismissed here.
     */
    private void onConfirmClicked(View v) {
        if (listener != null) {
            if (((CheckBox) getView().findViewById(R.id.check_primary_alt)).isChecked())
                listener.onSecondaryChosen(this);
            else if (((CheckBox) getView().findViewById(R.id.check_secondary_alt)).isChecked())
                listener.onPrimaryChosen(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
            ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tv_primary_comment)).setText("(" +
                getString(R.string.task).toLowerCase() + ", " + getString(R.string.counter).toLowerCase() + ", " +
                getString(R.string.slider).toLowerCase() + ", " + getString(R.string.pie_chart).toLowerCase() + ")");
        // The layout's save button has no role in this sheet, so it is hidden while still keeping
        // its space.
        view.findViewById(R.id.button_save).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_primary_alt).setOnClickListener(this);
        view.findViewById(R.id.check_primary_alt).setOnClickListener(this);
        view.findViewById(R.id.layout_secondary_alt).setOnClickListener(this);
        view.findViewById(R.id.check_secondary_alt).setOnClickListener(this);
        view.findViewById(R.id.button_confirm).setOnClickListener(v -> onConfirmClicked(v));

        // Replays a tap on the secondary row so the sheet opens with that option checked and its
        // label on the confirm button.
        onClick(view.findViewById(R.id.layout_secondary_alt));
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.sheet_alt_choice, container, false);
    }

    /**
     * Implemented by the caller; each callback receives this sheet instance, which confirming
     * leaves open.
     */
    public interface ChoiceListener {
        void onPrimaryChosen(AltChoiceSheet sheet);
        void onSecondaryChosen(AltChoiceSheet sheet);
    }
}
