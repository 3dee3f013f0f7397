/*
 * Shows a currency list in a bottom sheet, sorted by code with the stored default checked, and
 * reports the tapped code to a CurrencyListener. The caller supplies the map through setCurrencies
 * before showing the sheet. onCreate restores the map from saved state when it is absent, and
 * onSaveInstanceState writes a HashMap copy. onResume rebuilds the rows from the map each time,
 * and onStart posts a step that sets the peek height. The "other" path builds a map of every
 * available currency and opens a new CurrencySheet that shares this sheet's listener.
 */
package app.sheets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bottom sheet listing the code-to-name map given through setCurrencies. A row tap reports its
 * code and then calls dismiss(). The "other" button opens a second CurrencySheet holding every
 * available currency.
 */
public class CurrencySheet extends BottomSheetDialogFragment {

    /**
     * May stay null, and then a row tap only closes the sheet. It is not written to the saved
     * state, so a recreated sheet has no listener until setListener is called again.
     */
    private CurrencyListener listener;
    /**
     * Keys are currency codes and values are display names. onResume reads entrySet and casts the
     * keys to String for sorting, so the map must be set, or restored in onCreate, before the
     * sheet resumes.
     */
    private Map currencies;
    /**
     * Holds one HashMap per row with the keys name, code and checked. The adapter is built over
     * this same list, so onResume refills it in place rather than replacing it.
     */
    private ArrayList items = new ArrayList<>();
    private ArrayAdapter adapter;

    public Map getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Map currencies) {
        this.currencies = currencies;
    }

    public interface CurrencyListener {

        void onCurrencySelected(String currency);
    }

    /**
     * Passes -1 as the layout resource because getView inflates item_currency itself.
     */
    class CurrencyAdapter extends ArrayAdapter {

        public CurrencyAdapter(Context context, List items) {
            super(context, -1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row skips inflation, but the text, the checkbox state and both click
            // listeners are all set again below, so nothing carries over from the row it showed
            // before.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_currency, null);
            }
            Object item = getItem(position);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append((String) ((Map) item).get("name"));
            ((TextView) convertView.findViewById(R.id.time_value)).setText(sb);
            convertView.findViewById(R.id.color_value).setVisibility(View.VISIBLE);
            ((CheckBox) convertView.findViewById(R.id.color_value)).setChecked((Boolean) ((Map) item).get("checked"));
            // One listener serves both the row and its checkbox, so tapping either reports this
            // row's code and closes the sheet.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCurrencySelected(((Map) item).get("code").toString());
                    }
                    dismiss();
                }
            };
            convertView.setOnClickListener(l);
            convertView.findViewById(R.id.color_value).setOnClickListener(l);
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_currency, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is still empty at this point; onResume fills it and calls notifyDataSetChanged.
        adapter = new CurrencyAdapter(getActivity(), items);
        ListView currencyList = (ListView) view.findViewById(R.id.currency_list);
        currencyList.setAdapter(adapter);
        currencyList.setFooterDividersEnabled(false);
        view.findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new sheet is shown before this one is dismissed, and both go through the
                // parent fragment manager.
                showCurrencyPicker();
                CurrencySheet.this.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.header)).setText(getString(R.string.currency));
        // Done and Cancel only dismiss the sheet, so a choice is reported only by a row tap.
        view.findViewById(R.id.btn_select).setOnClickListener(this::onDoneClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onDoneClick(View view){
        dismiss();
    }

    private void onCancelClick(View view){
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentCurrency = AppContext.ThemePrefs.getStringPref(R.string.default_currency, "0");
        // Cleared first so that each resume rebuilds the rows instead of appending duplicates. The
        // checked flag marks the row whose key equals the stored default currency code.
        items.clear();
        for (Map.Entry entry : (Set<Map.Entry>) getCurrencies().entrySet()) {
            Map map = new HashMap();
            map.put("name", entry.getValue());
            map.put("code", entry.getKey());
            map.put("checked", currentCurrency.equals(entry.getKey()));
            items.add(map);
        }
        // HashMap order is unspecified, so the rows are sorted by code ignoring case; for example
        // "eur" sorts before "USD" because e comes before u.
        Collections.sort(items, new Comparator<Map>() {
            @Override
            public int compare(Map o1, Map o2) {
                return ((String) o1.get("code")).compareToIgnoreCase((String) o2.get("code"));
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
        sheetDialog.setContentView(R.layout.dialog_currency);
        try {
            // The dialog's behavior field is read by reflection. If the field is missing or
            // inaccessible, the exception is printed and the sheet keeps its normal drag handling.
            Field behaviorField = sheetDialog.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(sheetDialog);
            // Keep the sheet expanded instead of letting the user drag it down
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (BottomSheetBehavior.STATE_DRAGGING == newState) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a code-to-label map of every available currency, with labels such as "EUR - Euro"
     * whose names follow the default locale. The current default is put first and skipped in the
     * loop, so each code appears once, and the new sheet sorts the rows when it resumes.
     */
    private void showCurrencyPicker() {
        Map currencies = new HashMap();
        Currency currentCurrencyObj = Currency.getInstance(AppContext.ThemePrefs.getStringPref(R.string.default_currency, "0"));
        currencies.put(currentCurrencyObj.getCurrencyCode(), currentCurrencyObj.getCurrencyCode() + " - " + currentCurrencyObj.getDisplayName());
        for (Currency currencyObj : Currency.getAvailableCurrencies()) {
            if (currencyObj.equals(currentCurrencyObj)) continue;
            currencies.put(currencyObj.getCurrencyCode(), currencyObj.getCurrencyCode() + " - " + currencyObj.getDisplayName());
        }
        CurrencySheet dialog = new CurrencySheet();
        dialog.setListener(listener);
        dialog.setCurrencies(currencies);
        dialog.show(getParentFragmentManager(), CurrencySheet.class.getCanonicalName());
    }

    @Override
    public void onStart() {
        super.onStart();
        final View childDialog = getView();
        if (childDialog != null) {
            // Deferred with post so that expandToFullHeight runs after the current pass, when the
            // view sits inside the bottom-sheet container whose behavior it reads.
            childDialog.post(new Runnable() {
                @Override
                public void run() {
                    expandToFullHeight(childDialog);
                }
            });
        }
    }

    /**
     * The parent must carry CoordinatorLayout.LayoutParams with a BottomSheetBehavior, or the cast
     * or the call fails. The screen height in pixels is what gets passed to setPeekHeight.
     */
    private void expandToFullHeight(View dialog) {
        // For example, a display 2340 pixels tall gives a peek height of 2340.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        View parent = (View) dialog.getParent();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
        behavior.setPeekHeight(screenHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the map only when setCurrencies was not called on this instance, for example
        // after the system recreates the fragment from saved state.
        if (currencies == null && savedInstanceState != null) {
            currencies = (Map) savedInstanceState.getSerializable("currencies");
        }
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyle);
    }

    public void setListener(CurrencyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currencies != null) {
            // The map is copied into a HashMap, which is Serializable whatever Map type the caller
            // passed. Its keys and values must also be serializable.
            outState.putSerializable("currencies", new HashMap(currencies));
        }
    }
}
