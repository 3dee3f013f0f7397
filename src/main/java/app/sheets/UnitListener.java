/*
 * Carries a custom unit name from a TextInputFragment back into the EditItemFragment that opened
 * it, writing unitIndex, unitName and the unit button label on submit.
 */
package app.sheets;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

class UnitListener implements TextInputFragment.TextInputListener {
    /**
     * Writes go straight to the fragment's package-private unit fields, which its onSave then
     * sends.
     */
    final EditItemFragment fragment;
    final TextView textView;

    UnitListener(EditItemFragment fragment, TextView tv) {
        this.fragment = fragment;
        this.textView = tv;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSubmit(String customUnitName) {
        // The label uses the same format as onUnitPicked. Cancelling leaves the unit, its name and
        // the label unchanged.
        this.fragment.unitIndex = 0;
        this.fragment.unitName = customUnitName;
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(customUnitName);
        span.append("\u25e2");
        span.setSpan(new AbsoluteSizeSpan(8, true), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.textView.setText(span);
    }
}
