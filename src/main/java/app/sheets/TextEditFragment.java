/*
 * Shows a bottom-sheet dialog for editing a name and an optional description, stored together as
 * one "name&&description" string, and reports the result through a TextListener. onViewCreated
 * splits the "name" argument into the two fields and wires the buttons; onSave joins them again.
 * Keyboard handling has two paths: under a MainActivity host it delegates to that activity, with
 * onPause hiding the keyboard, and under any other host it calls InputMethodManager directly. For
 * that reason the save and cancel paths hide the keyboard themselves only for other hosts.
 */
package app.sheets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.minono.mylist.R;
import com.minono.mylist.activities.MainActivity;

public class TextEditFragment extends DialogFragment {

    private AppCompatEditText nameField, descriptionField;
    private TextListener listener;

    private int accentColor;

    /**
     * Needs the fragment's view for its window token, so it does nothing once getView() is null.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                if (getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * A MainActivity host shows the keyboard itself; otherwise focus is requested and the keyboard
     * is shown from the view's message queue.
     */
    private void showKeyboardFor(View view) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showKeyboard(view);
        } else {
            focusAndShowKeyboard(view);
        }
    }

    /**
     * Reacts only to focus gain, with a 100 ms delay on the main thread; the requestFocus at the
     * end of onViewCreated triggers it when the sheet opens.
     */
    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showKeyboardFor(view), 100);
        }
    }

    /**
     * An empty name sends nothing, but the sheet still closes; name "Trip" with description "
     * weekend " is sent as "Trip&&weekend".
     */
    private void onSave(View view) {
        StringBuilder itemSR = new StringBuilder();
        if (listener != null && nameField.getText() != null && !nameField.getText().toString().isEmpty()) {
            itemSR.append(nameField.getText());

            if (descriptionField.getText() != null && !descriptionField.getText().toString().trim().isEmpty()) {
                itemSR.append("&&");
                itemSR.append(descriptionField.getText().toString().trim());
            }

            listener.onSave(itemSR.toString());
        }
        // A MainActivity host hides the keyboard in onPause, so this direct call covers only other
        // hosts.
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            hideKeyboard();
        }
        dismiss();
    }

    /**
     * Cancel button path; dismiss() does not trigger onCancel(DialogInterface), so the listener
     * hears onCancel once, here.
     */
    private void onCancel(View view) {
        if (listener != null) {
            listener.onCancel();
        }
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            hideKeyboard();
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            hideKeyboard();
        }
    }

    private void showKeyboardNow(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private void loadAccentColor() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            this.accentColor = ((MainActivity) getActivity()).resolveThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
        } else {
            this.accentColor = getResources().getColor(R.color.colorPrimary);
        }
    }

    private void focusAndShowKeyboard(View view) {
        // Focus first, then post, so the show request runs after the focus change has been
        // handled.
        view.requestFocus();
        view.post(() -> showKeyboardNow(view));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideKeyboard();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.loadAccentColor();

        // description is filled only by the split below; without arguments both fields start
        // empty.
        String name = "", description = "";
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.textTitle)).setText(getArguments().getString("title"));
            ((TextInputLayout) view.findViewById(R.id.layoutName)).setHint(getArguments().getString("title"));

            name = getArguments().getString("name");
        }

        String listName = name, listDescription = description;
        if (listName != null && !listName.isEmpty()) {
            // "a&&b" gives name "a" and description "b". A value of only "&&" leaves both fields
            // empty.
            String[] splitItem = listName.split("&&", 2);
            if (splitItem.length > 1) {
                listName = splitItem[0];
                listDescription = splitItem[1];
            } else if (splitItem.length > 0) {
                listName = splitItem[0];
                listDescription = "";
            } else {
                listName = "";
            }
        }

        nameField = view.findViewById(R.id.fieldName);

        nameField.setText(listName);
        nameField.setOnFocusChangeListener(this::onFocusChanged);

        descriptionField = view.findViewById(R.id.fieldDescription);

        descriptionField.setText(listDescription);

        Button saveButton = view.findViewById(R.id.btnSave);
        saveButton.setText(R.string.save);
        saveButton.setTextColor(this.accentColor);

        view.findViewById(R.id.btnSave).setOnClickListener(this::onSave);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this::onCancel);

        nameField.requestFocus();
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.Theme_SmartList_BottomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text, container, false);
    }

    public interface TextListener {
        void onCancel();

        void onSave(String name);
    }
}
