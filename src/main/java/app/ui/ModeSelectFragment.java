/*
 * A dialog that lets the user pick one of three interaction modes, each shown as a checkbox with a
 * tappable label. When the view is created it checks the first option, shows its picture and text,
 * and stores mode 1. Each later tap checks only the chosen box, slides the intro panel off to the
 * right, swaps in the matching picture and description when that slide ends, slides it back in
 * from the left, and stores mode 1, 2 or 3. The host context must implement ListFragmentListener,
 * which onAttach enforces, and the close button only forwards to that listener's hideBottomSheet.
 */
package app.ui;

import listeners.ListFragmentListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

public class ModeSelectFragment extends DialogFragment implements View.OnClickListener {

    private ListFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog also be dismissed by a back press or an outside touch, not only through
        // the close button.
        setCancelable(true);
    }

    /**
     * Runs as the end action of the slide-out in onClick, so the image and text change while the
     * intro is off-screen to the right, then it jumps to -width and moves to 0 over 200 ms.
     */
    private void showOptionOne(ImageView intro, TextView description, View v, int width) {
        intro.setImageDrawable(getResources().getDrawable(R.drawable.option_one));
        description.setText(R.string.o1);

        // slide the intro back in from the left
        v.setTranslationX(-width);
        v.animate().translationX(0).setDuration(200).start();
    }

    /**
     * Same steps as showOptionOne, with the second picture and text.
     */
    private void showOptionTwo(ImageView intro, TextView description, View v, int width) {
        intro.setImageDrawable(getResources().getDrawable(R.drawable.option_two));
        description.setText(R.string.o2);

        v.setTranslationX(-width);
        v.animate().translationX(0).setDuration(200).start();
    }

    /**
     * Same steps as showOptionOne, with the third picture and text.
     */
    private void showOptionThree(ImageView intro, TextView description, View v, int width) {
        intro.setImageDrawable(getResources().getDrawable(R.drawable.option_three));
        description.setText(R.string.o3);

        v.setTranslationX(-width);
        v.animate().translationX(0).setDuration(200).start();
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);

        // The fragment does not dismiss itself here; closing is left to the listener.
        view.findViewById(R.id.hide_bottom_sheet).setOnClickListener(
                v -> onCloseClicked(v)
        );

        // Starts on option one each time the view is created, and the preference write below
        // stores mode 1 to match.
        CheckBox option_one = view.findViewById(R.id.option_one);
        option_one.setChecked(true);

        ImageView intro = getView().findViewById(R.id.intro);
        intro.setImageDrawable(getResources().getDrawable(R.drawable.option_one));

        TextView description = getView().findViewById(R.id.description);
        description.setText(R.string.o1);

        AppContext.Preferences.setIntPref(R.string.pref_interaction_mode, 1);

        // Both the checkbox and its label go to onClick, which tells them apart by view id.
        View oO = view.findViewById(R.id.option_one);
        oO.setOnClickListener(this);
        View tO = view.findViewById(R.id.option_two);
        tO.setOnClickListener(this);
        View tT = view.findViewById(R.id.option_three);
        tT.setOnClickListener(this);

        View oOT = view.findViewById(R.id.optionOneText);
        oOT.setOnClickListener(this);
        View tOT = view.findViewById(R.id.optionTwoText);
        tOT.setOnClickListener(this);
        View tTT = view.findViewById(R.id.optionThreeText);
        tTT.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // listener is set only here, and a host without the interface throws, so notifyListener
        // can call it without a null check.
        if (context instanceof ListFragmentListener)
            this.listener = ((ListFragmentListener) context);
        else
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnFragmentListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the view is not attached here and is returned for the fragment
        // to place.
        View v = inflater.inflate(R.layout.bottom_sheet_select_mode, null);
        return v;
    }

    private void onCloseClicked(View view) {
        notifyListener();
    }

    private void notifyListener() {
        listener.hideBottomSheet();
    }

    @Override
    public void onClick(View v) {
        // A checkbox and its label share one branch; any other id does nothing.
        int id = v.getId();
        if (id == R.id.option_one || id == R.id.optionOneText) {
            // Gives the three boxes radio-like behaviour: the tapped one is set checked even if
            // the tap just toggled it off, and the other two are cleared, so exactly one stays
            // checked.
            CheckBox option_one = getView().findViewById(R.id.option_one);
            option_one.setChecked(true);

            CheckBox option_two = getView().findViewById(R.id.option_two);
            option_two.setChecked(false);

            CheckBox option_three = getView().findViewById(R.id.option_three);
            option_three.setChecked(false);

            View v2 = getView().findViewById(R.id.intro_handle);
            ImageView intro = getView().findViewById(R.id.intro);
            TextView description = getView().findViewById(R.id.description);

            // Full screen width in pixels, e.g. 1080: the intro moves to translationX 1080, past
            // the right edge, in 200 ms, then the end action brings it in from -1080 to 0.
            int width = getResources().getDisplayMetrics().widthPixels;
            v2.animate().translationX(width).setDuration(200).withEndAction(
                    () -> showOptionOne(intro, description, v2, width)
            ).start();

            // Stored at once, before the animation finishes; options one, two and three store 1, 2
            // and 3.
            AppContext.Preferences.setIntPref(R.string.pref_interaction_mode, 1);
        } else if (id == R.id.option_two || id == R.id.optionTwoText) {
            CheckBox option_one = getView().findViewById(R.id.option_one);
            option_one.setChecked(false);

            CheckBox option_two = getView().findViewById(R.id.option_two);
            option_two.setChecked(true);

            CheckBox option_three = getView().findViewById(R.id.option_three);
            option_three.setChecked(false);

            View v2 = getView().findViewById(R.id.intro_handle);
            ImageView intro = getView().findViewById(R.id.intro);
            TextView description = getView().findViewById(R.id.description);

            int width = getResources().getDisplayMetrics().widthPixels;
            // Same slide-out and swap as the first branch, ending with the second option's
            // content.
            v2.animate().translationX(width).setDuration(200).withEndAction(
                    () -> showOptionTwo(intro, description, v2, width)
            ).start();

            AppContext.Preferences.setIntPref(R.string.pref_interaction_mode, 2);
        } else if (id == R.id.option_three || id == R.id.optionThreeText) {
            CheckBox option_one = getView().findViewById(R.id.option_one);
            option_one.setChecked(false);

            CheckBox option_two = getView().findViewById(R.id.option_two);
            option_two.setChecked(false);

            CheckBox option_three = getView().findViewById(R.id.option_three);
            option_three.setChecked(true);

            View v2 = getView().findViewById(R.id.intro_handle);
            ImageView intro = getView().findViewById(R.id.intro);
            TextView description = getView().findViewById(R.id.description);

            int width = getResources().getDisplayMetrics().widthPixels;
            // Same slide-out and swap as the first branch, ending with the third option's content.
            v2.animate().translationX(width).setDuration(200).withEndAction(
                    () -> showOptionThree(intro, description, v2, width)
            ).start();

            AppContext.Preferences.setIntPref(R.string.pref_interaction_mode, 3);
        }
    }
}
