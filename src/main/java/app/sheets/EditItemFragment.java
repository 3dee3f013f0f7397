/*
 * Shows a bottom-sheet dialog for editing one list item's name, description, quantity, price,
 * sales tax and unit, and returns the values through an ItemListener. onViewCreated reads the
 * starting values from the fragment arguments, fills the fields, and wires the focus, text and
 * click handlers. Each numeric field has a TextWatcher that keeps the quantity, price and salesTax
 * fields in step with what is typed. The unit comes from a list, or from a TextInputFragment whose
 * UnitListener writes unitIndex and unitName back here. onSave joins name and description as
 * "name&&description" and sends it with the stored numbers.
 */
package app.sheets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.activities.MainActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Currency;

public class EditItemFragment extends DialogFragment {

    /**
     * Set by loadAccentColor, which must run before onViewCreated colours the save button.
     */
    private int accentColor;

    public interface ItemListener {
        void onCancel();
        /**
         * name carries the description after "&&" when one was entered; idUnit indexes
         * R.array.units, and userUnitName is the custom label used when idUnit is 0.
         */
        void onSave(String name, double quantity, double price, float salesTax, int idUnit, String userUnitName);
    }

    private ItemListener listener;
    private AppCompatEditText nameField, descriptionField, quantityField, priceField, salesTaxField;
    /**
     * Last parsed values; onSave sends these rather than re-reading the text fields.
     */
    private double quantity, price;
    private float salesTax;
    /**
     * Index into R.array.units. Entry 0 is the custom unit, and its label comes from unitName
     * instead of the array. UnitListener sets it to 0 once a custom name is submitted.
     */
    int unitIndex;
    String unitName = "";

    /**
     * Acts only on focus loss and rewrites the text in the field's display format, so a normalized
     * "1.23456" is shown as "1.235". A normalized value of exactly "0" clears the field instead,
     * so a zero shows as an empty field with its hint.
     */
    private static void formatQuantityOnFocus(DecimalFormat format, View view, boolean hasFocus) {
        if (!hasFocus) {
            String raw = ((TextView) view).getText().toString();
            // The "0" passed here is also what the empty check below compares against; the setText
            // that follows fires the field's TextWatcher, which parses the shown text back into
            // the stored value.
            raw = AppContext.normalizeDecimal(raw, "0");
            ((EditText) view).setText(raw.equals("0") ? "" : format.format(Double.parseDouble(raw)));
        }
    }

    private void decrementQuantity(DecimalFormat format, View view) {
        String text = quantityField.getText().toString();
        text = AppContext.normalizeDecimal(text, "0");
        quantity = Double.parseDouble(text);
        // Never goes negative: 2.5 becomes 1.5, but 0.4 becomes 0 rather than -0.6.
        quantity = (quantity < 1) ? 0 : quantity - 1;
        quantityField.setText(format.format(quantity));
    }

    /**
     * Calls the listener before closing; cancelling by back or an outside touch goes through
     * DialogFragment and never reaches this method.
     */
    private void cancel(View view) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * Mirror of decrementQuantity with no upper bound; 2.5 becomes 3.5, shown through the "#.###"
     * format.
     */
    private void incrementQuantity(DecimalFormat format, View view) {
        String text = quantityField.getText().toString();
        text = AppContext.normalizeDecimal(text, "0");
        quantity = Double.parseDouble(text);
        quantity = quantity + 1;
        quantityField.setText(format.format(quantity));
    }

    /**
     * Same focus-loss formatting as formatQuantityOnFocus, but with the two-decimal format, so 4.5
     * is shown as "4.50".
     */
    private static void formatPriceOnFocus(DecimalFormat format, View view, boolean hasFocus) {
        if (!hasFocus) {
            String raw = ((TextView) view).getText().toString();
            raw = AppContext.normalizeDecimal(raw, "0");
            ((EditText) view).setText(raw.equals("0") ? "" : format.format(Double.parseDouble(raw)));
        }
    }

    /**
     * Sales tax shares the price's two-decimal format; a zero leaves the field empty.
     */
    private static void formatSalesTaxOnFocus(DecimalFormat format, View view, boolean hasFocus) {
        if (!hasFocus) {
            String raw = ((TextView) view).getText().toString();
            raw = AppContext.normalizeDecimal(raw, "0");
            ((EditText) view).setText(raw.equals("0") ? "" : format.format(Double.parseDouble(raw)));
        }
    }

    /**
     * Only a MainActivity host gets the keyboard shown; under any other host this does nothing.
     */
    private void showKeyboard(View view) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showKeyboard(view);
        }
    }

    /**
     * Acts only when focus is gained, posting the keyboard request 100 ms later on the main
     * thread; the requestFocus at the end of onViewCreated first triggers it for the name field.
     */
    private void showKeyboardDelayed(View view, boolean hasFocus) {
        if (hasFocus) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showKeyboard(view), 100);
        }
    }

    /**
     * Index 0 opens a text dialog for a custom unit name, and UnitListener sets unitIndex and
     * unitName only when that dialog submits. Any other index takes its label from the units array
     * and clears unitName.
     */
    private void onUnitPicked(TextView unitButton, DialogInterface dialog, int which) {
        if (which == 0) {
            TextInputFragment customUnitDialog = new TextInputFragment();
            Bundle args = new Bundle();
            args.putString("hint", getString(R.string.hint_unit_name));
            args.putString(getString(R.string.key_value), getString(R.string.unit));
            customUnitDialog.setListener(new UnitListener(this, unitButton));
            customUnitDialog.setArguments(args);
            // getActivity() is used without a null check, so the picker must run while the
            // fragment is attached.
            customUnitDialog.show(getActivity().getSupportFragmentManager(), null);
        } else {
            unitIndex = which;
            unitName = "";
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(getResources().getStringArray(R.array.units)[unitIndex]);
            // Same label format as onViewCreated and UnitListener: the unit text followed by one
            // character sized to 8 dp by the span below.
            span.append("\u25e2");
            span.setSpan(new AbsoluteSizeSpan(8, true), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitButton.setText(span);
        }
        // Closes the choice list in both branches, so the custom name dialog is left open on its
        // own.
        dialog.dismiss();
    }

    /**
     * Entry 0 is relabeled "<label> - <custom text>", where label is the current custom name when
     * unitIndex is 0 and otherwise the array's own entry 0; the current unitIndex is pre-checked.
     */
    private void showUnitDialog(TextView unitButton, View view) {
        String[] unitsArray = getResources().getStringArray(R.array.units);
        unitsArray[0] = (unitIndex == 0 ? unitName : getResources().getStringArray(R.array.units)[0]) + " - " + getString(R.string.custom);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(unitsArray, this.unitIndex,
                        (dialog, which) -> onUnitPicked(unitButton, dialog, which));
        builder.show();
    }

    /**
     * Sends nothing when the name is empty, yet closes the dialog either way. The description is
     * trimmed and appended after "&&", so name "Milk" with description " 2% " is sent as
     * "Milk&&2%"; the name itself is not trimmed.
     */
    private void onSave(View view) {
        if (listener != null) {
            StringBuilder itemSR = new StringBuilder();
            if (nameField.getText() != null && !nameField.getText().toString().isEmpty()) {
                itemSR.append(nameField.getText());

                if (descriptionField.getText() != null && !descriptionField.getText().toString().trim().isEmpty()) {
                    itemSR.append("&&");
                    itemSR.append(descriptionField.getText().toString().trim());
                }

                listener.onSave(itemSR.toString(), quantity, price, salesTax, this.unitIndex, this.unitName);
            }
        }
        dismiss();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    private void loadAccentColor() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            this.accentColor = ((MainActivity) getActivity()).resolveThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
        } else {
            this.accentColor = getResources().getColor(R.color.colorPrimary);
        }
    }

    /**
     * Hides the keyboard through MainActivity whenever the fragment pauses, including when it is
     * dismissed.
     */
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

        // "#.###" gives at most three decimals with no trailing zeros (2.0 shows as "2"); "0.00"
        // always gives two (3 shows as "3.00"). Grouping is off, so formatted text never carries
        // thousands separators.
        final DecimalFormat formatQuantity = new DecimalFormat("#.###");
        formatQuantity.setRoundingMode(RoundingMode.HALF_UP);
        formatQuantity.setGroupingUsed(false);

        final DecimalFormat formatPrice = new DecimalFormat("0.00");
        formatPrice.setRoundingMode(RoundingMode.HALF_UP);
        formatPrice.setGroupingUsed(false);

        // Get views
        nameField = view.findViewById(R.id.fieldName);
        descriptionField = view.findViewById(R.id.fieldDescription);
        quantityField = view.findViewById(R.id.fieldQuantity);
        priceField = view.findViewById(R.id.fieldPrice);

        TextInputLayout layoutPrice = view.findViewById(R.id.layoutPrice);

        // Price hint reads "<price label> (<currency symbol>)", with the currency code taken from
        // the key_currency preference.
        String hintFormat = getString(R.string.price) + " ("+Currency.getInstance(AppContext.ThemePrefs.getStringPref(R.string.key_currency, "0")).getSymbol() + ")";
        layoutPrice.setHint(hintFormat);

        salesTaxField = view.findViewById(R.id.fieldSalesTax);

        // Without arguments the fields stay empty and unitIndex and unitName keep their defaults,
        // 0 and "".
        if (getArguments() != null) {
            unitIndex = getArguments().getInt("idUnit");
            unitName = getArguments().getString("userUnitName");

            String itemName = getArguments().getString("name"),
                    itemDescription = "";
            if (itemName != null && !itemName.isEmpty()) {
                // "Milk&&2%" gives name "Milk" and description "2%"; a value of only "&&" splits
                // to an empty array, since trailing empty strings are dropped, and takes the last
                // branch.
                String[] splitItem = itemName.split("&&");
                if (splitItem.length > 1) {
                    itemName = splitItem[0];
                    itemDescription = splitItem[1];
                } else if (splitItem.length > 0) {
                    itemName = splitItem[0];
                    itemDescription = "";
                } else {
                    itemName = "";
                }
            }

            nameField.setText(itemName);

            TextInputLayout layoutName = view.findViewById(R.id.layoutName);
            layoutName.setHint(getArguments().getString("title"));
            descriptionField.setText(itemDescription);

            quantity = getArguments().getDouble("quantity");
            price = getArguments().getDouble("price");
            salesTax = getArguments().getFloat("salesTax");

            // These writes come before the TextWatchers are added below, so they do not fire them;
            // the stored numbers are set directly above.
            quantityField.setText(formatQuantity.format(quantity));
            priceField.setText(formatPrice.format(price));
            salesTaxField.setText(formatPrice.format(salesTax));

            // false hides the whole quantity row, but the stored quantity is still sent on save.
            if (getArguments().getBoolean("visible_quantity")) {
                view.findViewById(R.id.layoutQuantity).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.layoutQuantity).setVisibility(View.GONE);
            }
        }

        // Quantity handlers
        quantityField.setOnFocusChangeListener((v, hasFocus) -> formatQuantityOnFocus(formatQuantity, v, hasFocus));
        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the setText calls from the focus and button handlers,
                // re-parses the text into quantity, so onSave sees the latest value without
                // reading the field.
                String quantityStr = AppContext.normalizeDecimal(s.toString(), "0");
                EditItemFragment.this.quantity = Double.parseDouble(quantityStr);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Add a listener for the plus and minus buttons to update the quantity
        view.findViewById(R.id.btnMinus).setOnClickListener(v -> decrementQuantity(formatQuantity, v));
        view.findViewById(R.id.btnPlus).setOnClickListener(v -> incrementQuantity(formatQuantity, v));

        // Price handlers
        priceField.setOnFocusChangeListener((v, hasFocus) -> formatPriceOnFocus(formatPrice, v, hasFocus));
        priceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String priceStr = AppContext.normalizeDecimal(s.toString(), "0");
                EditItemFragment.this.price = Double.parseDouble(priceStr);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        salesTaxField.setOnFocusChangeListener((v, hasFocus) -> formatSalesTaxOnFocus(formatPrice, v, hasFocus));
        salesTaxField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String priceStr = AppContext.normalizeDecimal(s.toString(), "0");
                // Stored as a float, unlike price and quantity.
                EditItemFragment.this.salesTax = Float.parseFloat(priceStr);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        nameField.setOnFocusChangeListener((v, hasFocus) -> showKeyboardDelayed(v, hasFocus));

        TextView unitButton = view.findViewById(R.id.buttonUnit);
        SpannableStringBuilder span = new SpannableStringBuilder();
        // Initial label: the custom name when unitIndex is 0, otherwise the array entry, followed
        // by the same 8 dp character as onUnitPicked.
        span.append(unitIndex == 0 ? unitName : getResources().getStringArray(R.array.units)[this.unitIndex]);
        span.append("\u25e2");
        span.setSpan(new AbsoluteSizeSpan(8, true), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        unitButton.setText(span);

        unitButton.setOnClickListener(v -> showUnitDialog(unitButton, v));

        // Coloured with the accent resolved by loadAccentColor at the start of this method.
        Button saveButton = view.findViewById(R.id.btnSave);
        saveButton.setText(R.string.save);
        saveButton.setTextColor(this.accentColor);

        view.findViewById(R.id.btnSave).setOnClickListener(this::onSave);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this::cancel);

        // Fires the name field's focus listener, which shows the keyboard after its delay.
        nameField.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancellable, so back or an outside touch closes the sheet without calling onSave or the
        // listener's onCancel.
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.Theme_SmartList_BottomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_item, container, false);
    }
}
