/*
 * Shows a themed dialog with a title, one text field and OK and cancel buttons, filled from the
 * "title", "name" and "hint" arguments, and hands the typed text to a TextInputListener. Keyboard
 * handling depends on the host. Inside a MainActivity the activity's showKeyboard and hideKeyboard
 * are used, with hiding done from onPause. In any other host the fragment calls InputMethodManager
 * itself. Focus is requested at the end of onViewCreated, which fires the focus listener and opens
 * the keyboard 100 ms later.
 */
package app.sheets;

import android.content.Context;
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

import com.minono.mylist.R;
import com.minono.mylist.activities.MainActivity;

public class TextInputFragment extends DialogFragment {
    /**
     * Color for the OK button text, resolved in onViewCreated before the button is styled.
     */
    private int textColor;
    /**
     * Assigned in onViewCreated; hideKeyboard reads its window token, so it must not run before
     * the view exists.
     */
    private AppCompatEditText editText;
    private TextInputListener listener;

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * When getActivity() is a MainActivity, hiding the keyboard is left to it here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideKeyboard();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must come before the OK button gets its text color further down.
        resolveTextColor();

        if (getArguments() != null) {
            TextView titleTv = view.findViewById(R.id.title);
            titleTv.setText(getArguments().getString("title"));
        }
        String name = "";
        String hint = "";
        if (getArguments() != null) {
            // Missing keys leave the field and hint empty rather than passing null to setText and
            // setHint.
            if (getArguments().getString("name") != null) name = getArguments().getString("name");
            if (getArguments().getString("hint") != null) hint = getArguments().getString("hint");
        }
        editText = view.findViewById(R.id.edit_text);
        editText.setHint(hint);
        editText.setText(name);
        // The listener is attached before the requestFocus call below, so the first focus also
        // opens the keyboard.
        editText.setOnFocusChangeListener(this::onEditFocusChanged);
        ((Button) view.findViewById(R.id.ok)).setText(R.string.set);
        ((Button) view.findViewById(R.id.ok)).setTextColor(textColor);
        view.findViewById(R.id.ok).setOnClickListener(this::onConfirmClicked);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClicked);
        editText.requestFocus();
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.text_input_fragment, viewGroup, false);
        return view;
    }

    private void showKeyboardForActivity(View v) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showKeyboard(v);
        } else {
            requestFocusAndShowKeyboard(v);
        }
    }

    private void onEditFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Posted to the main looper, so the keyboard request runs 100 ms after focus arrives
            // rather than inside the focus callback.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> showKeyboardForActivity(v),
                    100);
        }
    }

    private void onConfirmClicked(View v) {
        if (listener != null) {
            // Empty text is not submitted and onCancel is not called either, so the listener hears
            // nothing and the dialog just closes.
            if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
                listener.onSubmit(editText.getText().toString());
            }
        }
        // For a MainActivity, keyboard hiding happens through onPause instead.
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) hideKeyboard();
        dismiss();
    }

    private void onCancelClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        // Same host split as in onConfirmClicked.
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) hideKeyboard();
        dismiss();
    }

    private void showSoftKeyboard(View v) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private void requestFocusAndShowKeyboard(View view) {
        view.requestFocus();
        // Posting defers the keyboard request until the view has handled the focus change.
        view.post(() -> showSoftKeyboard(view));
    }

    private void resolveTextColor() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            textColor = ((MainActivity) getActivity()).resolveThemeColor(R.attr.SpecialTopAppBarColor, R.color.white);
        } else {
            // Outside MainActivity the plain white resource is used and the theme is not
            // consulted.
            textColor = getResources().getColor(R.color.white);
        }
    }

    public interface TextInputListener {
        /**
         * Called only with non-empty text.
         */
        void onSubmit(String text);

        /**
         * Called only from the cancel button handler; cancelling the dialog in other ways does not
         * reach it.
         */
        void onCancel();
    }
}
