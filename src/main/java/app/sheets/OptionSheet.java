/*
 * Shows a titled bottom sheet with three mutually exclusive options and, when Select is pressed,
 * reports the chosen number from 1 to 3 to an OptionListener. The title and the preselected option
 * come from the arguments bundle under the keys title and idInterface. Each checkbox and its text
 * label route through the same onClick, which checks the tapped option and clears the other two.
 */
package app.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.minono.mylist.R;

public class OptionSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * May be null, and then Select does nothing.
     */
    private OptionListener listener;

    public interface OptionListener {

        /**
         * idInterface is the option number, 1 to 3. Select does not dismiss the sheet itself, and
         * the dialog argument lets the receiver do so.
         */
        void onOptionSelected(OptionSheet dialog, int idInterface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            ((TextView)view.findViewById(R.id.header)).setText(getArguments().getString("title"));
            int idInterface = getArguments().getInt("idInterface");
            // The preselection reuses onClick with the matching label, before any listener is
            // attached. Any other value, including 0 when the key is missing, preselects nothing.
            if (idInterface == 1) {
                onClick(view.findViewById(R.id.txt_1));
            } else if (idInterface == 2) {
                onClick(view.findViewById(R.id.txt_2));
            } else if (idInterface == 3) {
                onClick(view.findViewById(R.id.txt_3));
            }
        }
        view.findViewById(R.id.btn_select).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.cb_option_1).setOnClickListener(this);
        view.findViewById(R.id.cb_option_2).setOnClickListener(this);
        view.findViewById(R.id.cb_option_3).setOnClickListener(this);
        view.findViewById(R.id.txt_1).setOnClickListener(this);
        view.findViewById(R.id.txt_2).setOnClickListener(this);
        view.findViewById(R.id.txt_3).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyle);
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each option's checkbox and label share a case, so tapping either one selects that
        // option.
        switch (view.getId()) {
            case R.id.cb_option_1:
            case R.id.txt_1:
                ((CheckBox)getView().findViewById(R.id.cb_option_1)).setChecked(true);
                ((CheckBox)getView().findViewById(R.id.cb_option_2)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_option_3)).setChecked(false);
                break;
            case R.id.cb_option_2:
            case R.id.txt_2:
                ((CheckBox)getView().findViewById(R.id.cb_option_1)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_option_2)).setChecked(true);
                ((CheckBox)getView().findViewById(R.id.cb_option_3)).setChecked(false);
                break;
            case R.id.cb_option_3:
            case R.id.txt_3:
                ((CheckBox)getView().findViewById(R.id.cb_option_1)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_option_2)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_option_3)).setChecked(true);
                break;
            // Cancel calls dismiss() without telling the listener.
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_select:
                if (listener != null) {
                    // The boxes are checked in order 1, 2, 3. If none is checked, for example when
                    // no idInterface was passed and nothing was tapped, the listener is not
                    // called.
                    if (((CheckBox)getView().findViewById(R.id.cb_option_1)).isChecked()) {
                        listener.onOptionSelected(this, 1);
                    } else if (((CheckBox)getView().findViewById(R.id.cb_option_2)).isChecked()) {
                        listener.onOptionSelected(this, 2);
                    } else if (((CheckBox)getView().findViewById(R.id.cb_option_3)).isChecked()) {
                        listener.onOptionSelected(this, 3);
                    }
                }
                break;
        }
    }
}
