/*
 * Lets the user pick a color in a bottom sheet, either with three channel seek bars or by tapping
 * one of ten preset swatches, and reports the result through a ColorSelectListener. onCreate seeds
 * the red, green and blue fields from the "color" argument, or from a grey resource when the
 * argument is missing or 0, and builds the swatch list. onViewCreated then wires the preview, the
 * seek bars and the swatch grid to those same three fields. Each bar move or swatch tap rewrites
 * the fields and retints the preview. Confirm packs the fields into one color for the listener
 * before dismissing, while back and cancel dismiss without notifying it.
 */
package app.sheets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Showing color picker.
 */
public class ColorPickerSheet extends BottomSheetDialogFragment {

    // Color channel controls and preview
    private AppCompatSeekBar redSeekBar;
    private AppCompatSeekBar greenSeekBar;
    private AppCompatSeekBar blueSeekBar;
    /**
     * Never replaced: each change retints its background drawable with a MULTIPLY filter, so the
     * drawable's own pixels are combined with the chosen color.
     */
    private View preview;

    // Selected color
    private int red;
    /**
     * Each channel lies in 0..255 when taken from Color.red/green/blue, and seek bar progress is
     * written here unchanged before Color.rgb packs the three.
     */
    private int green;
    private int blue;
    /**
     * Holds the ten ColorSwatch presets built in onCreate.
     */
    private List swatches;

    // Callback listener for color select
    ColorSelectListener listener;

    // Listener for color select
    public interface ColorSelectListener {

        // Action when color selected
        void onColorSelected(int color);
    }

    // Preset color
    class ColorSwatch {
        private int red;
        private int green;
        private int blue;
        private int color;

        public ColorSwatch(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            // Computed once in the constructor and not changed afterwards, so color stays in step
            // with the three channels that the grid click copies into the seek bars.
            color = Color.rgb(red, green, blue);
        }
    }

    // Color adapter for swatches
    class ColorSwatchAdapter extends ArrayAdapter {

        // Class constructor with array
        public ColorSwatchAdapter(Context context, List values) {
            // The -1 resource id is never used for inflation, because getView below inflates its
            // own layout instead of relying on ArrayAdapter's default view creation.
            super(context, -1, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflate view
            if (convertView == null) {
                // Recycled cells are reused as they are, and only a null convertView inflates a
                // new swatch cell.
                convertView = View.inflate(getContext(), R.layout.color_swatch_layout, null);
            }

            // Bind color to view
            ColorSwatch colorSwatch = (ColorSwatch) getItem(position);
            // The filter is set on every call, so a recycled cell drops the tint of the swatch it
            // showed before.
            convertView.findViewById(R.id.preview)
                    .getBackground().setColorFilter(colorSwatch.color, PorterDuff.Mode.MULTIPLY);

            return convertView;
        }
    }

    // Process click on back button
    private void onCancelClick(View view) {

        dismiss();
    }

    // Process click on confirm button
    private void onConfirmClick(View view) {

        // Notify listener
        if (listener != null) {
            // Channels are packed only at confirm time, so the listener sees the last state. For
            // example, red 255, green 128 and blue 0 give 0xFFFF8000, always fully opaque.
            listener.onColorSelected(Color.rgb(red, green, blue));
        }

        // Dismisses whether or not a listener was set.
        dismiss();
    }

    /**
     * attachToRoot is false because the fragment adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.color_picker_sheet_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelling by back press or an outside tap closes the sheet without calling the
        // listener, which only onConfirmClick notifies.
        setCancelable(true);

        // Set style
        setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);

        // Set color values
        if (getArguments().containsKey("color") && getArguments().getInt("color") != 0) {

            // A stored color of 0 counts as unset and falls to the grey default. Any alpha is
            // dropped because only three channels are kept: 0x80FF0000 yields 255, 0, 0 and is
            // later returned as 0xFFFF0000.
            red = Color.red(getArguments().getInt("color"));
            green = Color.green(getArguments().getInt("color"));
            blue = Color.blue(getArguments().getInt("color"));
        } else {
            red = Color.red(AppContext.getInstance().getResources().getColor(R.color.md_grey_500));
            green = Color.green(AppContext.getInstance().getResources().getColor(R.color.md_grey_500));
            blue = Color.blue(AppContext.getInstance().getResources().getColor(R.color.md_grey_500));
        }

        // Create swatches
        swatches = new ArrayList();
        // Exactly ten swatches are built, each taking index i from three parallel integer array
        // resources, so every array needs at least ten entries or the indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 10; i++) {
            swatches.add(new ColorSwatch(AppContext.getInstance().getResources().getIntArray(R.array.swatch_red_colors)[i],
                    AppContext.getInstance().getResources().getIntArray(R.array.swatch_green_colors)[i],
                    AppContext.getInstance().getResources().getIntArray(R.array.swatch_blue_colors)[i]));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set color for preview
        preview = view.findViewById(R.id.preview);
        // Each setProgress below runs before its listener is attached and so fires no callback,
        // which leaves this line as the only thing that gives the preview its starting color.
        preview.getBackground().setColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.MULTIPLY);

        // Set red seek bar
        redSeekBar = (AppCompatSeekBar) view.findViewById(R.id.red_progress);
        redSeekBar.setProgress(red);
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Update preview to show new chosen color
                red = progress;
                // Only this channel is updated, and the other two are read from the fields.
                // fromUser is ignored, so a programmatic setProgress from a swatch tap also lands
                // here.
                preview.getBackground().setColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.MULTIPLY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set green seek bar
        greenSeekBar = (AppCompatSeekBar) view.findViewById(R.id.green_progress);
        greenSeekBar.setProgress(green);
        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Update preview to show new chosen color
                green = progress;
                preview.getBackground().setColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.MULTIPLY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set blue seek bar
        blueSeekBar = (AppCompatSeekBar) view.findViewById(R.id.blue_progress);
        blueSeekBar.setProgress(blue);
        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Update preview to show new chosen color
                blue = progress;
                preview.getBackground().setColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.MULTIPLY);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set preset color selection
        GridView swatchGridView = (GridView) view.findViewById(R.id.swatches);
        swatchGridView.setAdapter(new ColorSwatchAdapter(getContext(), swatches));
        // Five columns over the ten swatches give two rows.
        swatchGridView.setNumColumns(5);
        swatchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Update current colors and preview
                preview.getBackground().setColorFilter((int) ((ColorSwatch) swatches.get(position)).color, PorterDuff.Mode.MULTIPLY);
                // The direct assignment keeps the field right even when the bar already has this
                // value and no callback fires. Between the three setProgress calls, the callbacks
                // retint the preview with a mix of new and old channels, and after the third it
                // matches the swatch again.
                red = ((ColorSwatch) swatches.get(position)).red;
                redSeekBar.setProgress(red);
                green = ((ColorSwatch) swatches.get(position)).green;
                greenSeekBar.setProgress(green);
                blue = ((ColorSwatch) swatches.get(position)).blue;
                blueSeekBar.setProgress(blue);
            }
        });

        // Set hint
        if (getArguments() != null) {
            // The title comes from the "message" argument, and a missing key makes
            // Bundle.getString return null.
            TextView tvTitle = view.findViewById(R.id.item_name);
            tvTitle.setText(getArguments().getString("message"));
        }

        // Set actions for back button
        view.findViewById(R.id.back_button).setOnClickListener(v -> onCancelClick(v));

        // Set actions for confirm button
        view.findViewById(R.id.confirm_button).setOnClickListener(v -> onConfirmClick(v));
    }

    // Set listener for color selections
    public void setColorListener(ColorSelectListener listener) {
        // The listener is read only in onConfirmClick, so it must be set before confirm is pressed
        // for the color to be delivered.
        this.listener = listener;
    }
}
