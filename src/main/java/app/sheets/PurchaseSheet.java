/*
 * Offers four in-app products in a bottom sheet, each with a price and a type label. When the buy
 * button is pressed, it hands the selected product id to a PurchaseListener with type INAPP.
 * onViewCreated hides each view whose Firebase Remote Config flag "denied_" plus product id is
 * true, wires the checkboxes and the cb_month to cb_donate views to onClick, and preselects
 * lifetime. Prices arrive later through setSkuDetails, which stores them by product id and
 * redraws; the price fields stay null until then. onClick and updateViews share the checkbox
 * state: onClick checks one box and clears the rest, and updateViews colours and labels according
 * to the checked box.
 */
package app.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minono.mylist.R;
import com.minono.mylist.activities.MainActivity;

import java.util.List;

public class PurchaseSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    private PurchaseListener purchaseListener;
    /**
     * Price text from getPrice(), in the order month, year, lifetime, donation, which matches cb_1
     * to cb_4.
     */
    private String price1;
    private String price2;
    private String price3;
    private String price4;
    /**
     * Colours for unselected and selected price text. loadColors sets them in onViewCreated before
     * updateViews first uses them.
     */
    private int normalColor;
    private int selectedColor;

    public interface PurchaseListener {

        /**
         * dialog is this sheet, and productId is one of the four product id strings. onBuyClicked
         * always sends type BillingClient.SkuType.INAPP.
         */
        void onPurchaseSelected(BottomSheetDialogFragment dialog, String productId, String type);
    }

    /**
     * Sends the product id for the first checked box, taken in order cb_1 to cb_4. Nothing is sent
     * if no box is checked or the listener is null, and the sheet is not dismissed here.
     */
    private void onBuyClicked(View view){
        if (purchaseListener != null) {
            if (((CheckBox)getView().findViewById(R.id.cb_1)).isChecked()){
                purchaseListener.onPurchaseSelected(PurchaseSheet.this, getString(R.string.month_sub), BillingClient.SkuType.INAPP);
            } else if (((CheckBox)getView().findViewById(R.id.cb_2)).isChecked()) {
                purchaseListener.onPurchaseSelected(PurchaseSheet.this, getString(R.string.year_sub), BillingClient.SkuType.INAPP);
            } else if (((CheckBox)getView().findViewById(R.id.cb_3)).isChecked()) {
                purchaseListener.onPurchaseSelected(PurchaseSheet.this, getString(R.string.lifetime_sub), BillingClient.SkuType.INAPP);
            } else if (((CheckBox)getView().findViewById(R.id.cb_4)).isChecked()) {
                purchaseListener.onPurchaseSelected(PurchaseSheet.this, getString(R.string.donation), BillingClient.SkuType.INAPP);
            }
        }
    }

    private void loadColors(){
        // Uses the theme attributes through MainActivity when the sheet is hosted there, and
        // otherwise falls back to the fixed colour resources.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            normalColor = ((MainActivity) getActivity()).resolveThemeColor(R.attr.altText,R.color.altText);
            selectedColor = ((MainActivity) getActivity()).resolveThemeColor(R.attr.mainText,R.color.mainText);
        } else {
            normalColor = getResources().getColor(R.color.altText);
            selectedColor = getResources().getColor(R.color.mainText);
        }
    }


    private void updateViews(){
        // Only the first checked box counts. Its price gets selectedColor, the others get
        // normalColor, and the buy button shows the purchase string, a colon and that price, then
        // on a second line the type string formatted with the period name. The four price texts
        // are rewritten after the branch whatever is selected, so a refresh from setSkuDetails
        // always reaches them.
        if (((CheckBox)getView().findViewById(R.id.cb_1)).isChecked()) {
            ((TextView)getView().findViewById(R.id.month_value)).setTextColor(selectedColor);
            ((TextView)getView().findViewById(R.id.year_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.life_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.extra_value)).setTextColor(normalColor);
            ((Button)getView().findViewById(R.id.btn_buy)).setText(getString(R.string.purchase) + ": " + price1 + "\n" + getString(R.string.type, getString(R.string.monthly)));
        } else if (((CheckBox)getView().findViewById(R.id.cb_2)).isChecked()) {
            ((TextView)getView().findViewById(R.id.month_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.year_value)).setTextColor(selectedColor);
            ((TextView)getView().findViewById(R.id.life_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.extra_value)).setTextColor(normalColor);
            ((Button)getView().findViewById(R.id.btn_buy)).setText(getString(R.string.purchase) + ": " + price2 + "\n" + getString(R.string.type, getString(R.string.yearly)));
        } else if (((CheckBox)getView().findViewById(R.id.cb_3)).isChecked()) {
            ((TextView)getView().findViewById(R.id.month_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.year_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.life_value)).setTextColor(selectedColor);
            ((TextView)getView().findViewById(R.id.extra_value)).setTextColor(normalColor);
            ((Button)getView().findViewById(R.id.btn_buy)).setText(getString(R.string.purchase) + ": " + price3 + "\n" + getString(R.string.type, getString(R.string.lifetime)));
        } else if (((CheckBox)getView().findViewById(R.id.cb_4)).isChecked()) {
            ((TextView)getView().findViewById(R.id.month_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.year_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.life_value)).setTextColor(normalColor);
            ((TextView)getView().findViewById(R.id.extra_value)).setTextColor(selectedColor);
            ((Button)getView().findViewById(R.id.btn_buy)).setText(getString(R.string.purchase) + ": " + price4 + "\n" + getString(R.string.type, getString(R.string.donate)));
        }
        ((TextView)getView().findViewById(R.id.month_value)).setText(price1);
        ((TextView)getView().findViewById(R.id.year_value)).setText(price2);
        ((TextView)getView().findViewById(R.id.life_value)).setText(price3);
        ((TextView)getView().findViewById(R.id.extra_value)).setText(price4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_purchases, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours are loaded first because the onClick at the end of this method calls
        // updateViews, which uses them.
        loadColors();
        ((TextView)view.findViewById(R.id.header)).setText(R.string.purchase);
        // A view is hidden when its Remote Config boolean "denied_" plus product id is true. An
        // unset key reads as false, so every view is visible by default.
        boolean denied1 = FirebaseRemoteConfig.getInstance().getBoolean("denied_" + getString(R.string.month_sub));
        view.findViewById(R.id.cb_month).setVisibility(denied1 ? View.GONE : View.VISIBLE);
        boolean denied2 = FirebaseRemoteConfig.getInstance().getBoolean("denied_" + getString(R.string.year_sub));
        view.findViewById(R.id.cb_year).setVisibility(denied2 ? View.GONE : View.VISIBLE);
        boolean denied3 = FirebaseRemoteConfig.getInstance().getBoolean("denied_" + getString(R.string.lifetime_sub));
        view.findViewById(R.id.cb_life).setVisibility(denied3 ? View.GONE : View.VISIBLE);
        boolean denied4 = FirebaseRemoteConfig.getInstance().getBoolean("denied_" + getString(R.string.donation));
        view.findViewById(R.id.cb_donate).setVisibility(denied4 ? View.GONE : View.VISIBLE);
        ((TextView)view.findViewById(R.id.month_des)).setText(getString(R.string.type, getString(R.string.monthly)));
        ((TextView)view.findViewById(R.id.year_des)).setText(getString(R.string.type, getString(R.string.yearly)));
        ((TextView)view.findViewById(R.id.life_des)).setText(getString(R.string.type, getString(R.string.lifetime)));
        ((TextView)view.findViewById(R.id.donate_des)).setText(getString(R.string.type, getString(R.string.donate)));
        // Each product's checkbox and its cb_month, cb_year, cb_life or cb_donate view go to
        // onClick, which treats them as one choice.
        view.findViewById(R.id.cb_1).setOnClickListener(this);
        view.findViewById(R.id.cb_2).setOnClickListener(this);
        view.findViewById(R.id.cb_3).setOnClickListener(this);
        view.findViewById(R.id.cb_4).setOnClickListener(this);
        view.findViewById(R.id.cb_month).setOnClickListener(this);
        view.findViewById(R.id.cb_year).setOnClickListener(this);
        view.findViewById(R.id.cb_life).setOnClickListener(this);
        view.findViewById(R.id.cb_donate).setOnClickListener(this);
        view.findViewById(R.id.btn_buy).setOnClickListener(this::onBuyClicked);
        // Preselects the lifetime product through the same path as a tap, which also runs the
        // first updateViews.
        onClick(view.findViewById(R.id.cb_life));
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Compares getSku() of each entry with the four product id strings and stores getPrice() in the matching
     * price slot. Unmatched entries are ignored, a repeated id keeps the last value, and an empty
     * list only refreshes. The view must already exist, since updateViews is called.
     */
    public void setSkuDetails(List<SkuDetails> skuDetails) {
        for (SkuDetails sku : skuDetails) {
            // getSku() must equal the resource text exactly, including case, to fill a price slot.
            if (sku.getSku().equals(getString(R.string.donation))) {
                price4 = sku.getPrice();
            } else if (sku.getSku().equals(getString(R.string.month_sub))) {
                price1 = sku.getPrice();
            } else if (sku.getSku().equals(getString(R.string.year_sub))) {
                price2 = sku.getPrice();
            } else if (sku.getSku().equals(getString(R.string.lifetime_sub))) {
                price3 = sku.getPrice();
            }
        }
        updateViews();
    }

    @Override
    public void onClick(View view) {
        // An id outside these cases changes no box but still triggers a redraw.
        switch (view.getId()) {
            case R.id.cb_month:
            case R.id.cb_1:
                ((CheckBox)getView().findViewById(R.id.cb_1)).setChecked(true);
                ((CheckBox)getView().findViewById(R.id.cb_2)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_3)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_4)).setChecked(false);
                break;
            case R.id.cb_year:
            case R.id.cb_2:
                ((CheckBox)getView().findViewById(R.id.cb_1)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_2)).setChecked(true);
                ((CheckBox)getView().findViewById(R.id.cb_3)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_4)).setChecked(false);
                break;
            case R.id.cb_life:
            case R.id.cb_3:
                ((CheckBox)getView().findViewById(R.id.cb_1)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_2)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_3)).setChecked(true);
                ((CheckBox)getView().findViewById(R.id.cb_4)).setChecked(false);
                break;
            case R.id.cb_donate:
            case R.id.cb_4:
                ((CheckBox)getView().findViewById(R.id.cb_1)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_2)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_3)).setChecked(false);
                ((CheckBox)getView().findViewById(R.id.cb_4)).setChecked(true);
                break;
        }
        // Runs after every tap so that the colours and the buy label follow the new selection.
        updateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyle);
    }
}
