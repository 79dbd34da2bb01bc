/*
 * Edits an integer preference through a slider in a MaterialDialog and can show the stored value
 * in a widget beside the title. The constructor reads attributes for the key, default value,
 * suffix, widget visibility, reset button, slider range and an optional list of entries. onClick
 * builds the dialog, loads the stored value and sets the slider. The slider listener calls
 * updateValueText, which keeps the label and currentValue in step. OK saves currentValue through
 * setValue, and onSaveInstanceState and onRestoreInstanceState carry max and value in SavedState.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.melterex.crookcatches.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ValueWidgetSliderPreference extends DialogPreference {

    private CharSequence keyName;
    private CharSequence defaultValue;
    private CharSequence typeText;
    /**
     * When set, slider positions are indexes into these strings, and each entry must parse as an
     * int.
     */
    private CharSequence[] entries = null;
    /**
     * Minimum width of the dialog's value label, in ems.
     */
    private int minEms = 0;

    private Context context;
    private int max;
    private int min;
    private SeekBar seekBar;
    /**
     * The last saved or loaded value. currentValue is what the dialog shows and is saved only by
     * OK.
     */
    private int value;
    private int currentValue;
    private TextView valueView;
    private boolean showWidget = true;
    private boolean showNeutral = false;

    public ValueWidgetSliderPreference(Context context) {
        // A null AttributeSet makes the attribute reads return their defaults: max 100, min 0,
        // widget shown and no reset button.
        this(context, null);
        this.context = context;
    }

    public ValueWidgetSliderPreference(Context context, AttributeSet attrs) {
        super(context,attrs);

        this.context = context;

        TypedArray valueArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ValueWidgetPreference,
                0,0);

        try {
            keyName = valueArray.getText(R.styleable.ValueWidgetPreference_vwKey);
            defaultValue = valueArray.getText(R.styleable.ValueWidgetPreference_vwDefaultValue);
            typeText = valueArray.getText(R.styleable.ValueWidgetPreference_vwType);

            showWidget = valueArray.getBoolean(R.styleable.ValueWidgetPreference_vwShowWidget, true);
            showNeutral = valueArray.getBoolean(R.styleable.ValueWidgetPreference_vwShowNeutral, false);
        } finally {
            valueArray.recycle();
        }

        TypedArray sliderArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SliderPreference,
                0,0);

        try {
            max = sliderArray.getInteger(R.styleable.SliderPreference_sliderMax, 100);
            min = sliderArray.getInteger(R.styleable.SliderPreference_sliderMin, 0);
            entries = sliderArray.getTextArray(R.styleable.SliderPreference_sliderEntries);
            minEms = sliderArray.getInteger(R.styleable.SliderPreference_sliderMinEms, 0);
        } finally {
            sliderArray.recycle();
        }

        // With showWidget false, no widget layout is set and onBindViewHolder writes nothing.
        if (showWidget)
            setWidgetLayoutResource(R.layout.preference_widget_textview);
    }

    /**
     * With entries {5,10,30}, a value of 10 sets progress 1. If no entry matches, the raw value is
     * used as the progress, and SeekBar clamps it to 0..max.
     */
    private void setSliderProgress(int value) {
        if (entries == null) {
            seekBar.setProgress(value);
        }
        else {
            for (int i = 0; i<entries.length; i++) {
                if (entries[i].equals(String.valueOf(value))) {
                    seekBar.setProgress(i);
                    return;
                }
            }
            seekBar.setProgress(value);
        }
    }

    /**
     * Without entries, the progress is the value itself. With entries, the progress indexes
     * entries: the label shows the entry text and currentValue gets its parsed int. A progress
     * equal to entries.length changes nothing.
     */
    private void updateValueText(int value) {
        if (entries == null) {
            valueView.setText(String.valueOf(value));
            currentValue = value;
        }
        else {
            if (value == entries.length)
                return;

            CharSequence entry = entries[value];

            valueView.setText(entry);
            currentValue = Integer.parseInt(String.valueOf(entry));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (keyName != null && showWidget)
        {
            SharedPreferences prefs = getContext().getSharedPreferences(
                    "com.melterex.crookcatches_preferences",
                    Context.MODE_PRIVATE);
            String value = prefs.getString(String.valueOf(keyName), String.valueOf(defaultValue));

            ((TextView)(holder.itemView.findViewById(R.id.tv_number))).setText(value);
        }

        if (typeText != null && showWidget)
        {
            ((TextView)(holder.itemView.findViewById(R.id.tv_type))).setText(typeText);
        }
    }

    @Override
    protected void onClick() {
        // A new dialog and slider are built on every click.
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .title(getTitle())
                .customView(R.layout.dialog_slider, true)
                .positiveText(R.string.action_ok);

        if (showNeutral)
            dialogBuilder
                .neutralText(R.string.action_reset)
                .neutralColor(context.getResources().getColor(R.color.secondary_text_dark));

        final MaterialDialog dialog = dialogBuilder.build();

        if (getDialogMessage() != null)
            ((TextView) dialog.getCustomView().findViewById(R.id.content)).setText(getDialogMessage());

        seekBar = dialog.getCustomView().findViewById(R.id.seekBar);
        // These early calls are provisional, because max and progress are set again further down.
        seekBar.setProgress(value);
        seekBar.setMax(max);

        if (keyName != null)
        {
            SharedPreferences prefs = getContext().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
            String strValue = prefs.getString(String.valueOf(keyName), String.valueOf(defaultValue));
            // Throws NumberFormatException if the stored string is not an integer.
            value = Integer.parseInt(strValue);
            seekBar.setProgress(value);
        }

        if (entries!=null)
        {
            // With entries, the slider runs over indexes: three entries give a range of 0 to 2.
            seekBar.setMax(entries.length - 1);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress below min is shown as min. With min 5, dragging to 2 shows 5 and sets
                // currentValue to 5; with entries, min is the lowest index.
                if (progress < min) progress = min;
                updateValueText(progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });


        valueView = dialog.getCustomView().findViewById(R.id.tv_value);
        valueView.setText(String.valueOf(value));
        valueView.setMinEms(minEms);

        if (typeText != null)
        {
            ((TextView)(dialog.getCustomView().findViewById(R.id.tv_suffix))).setText(typeText);
        }

        // Runs last, after max and entries are final. The listener fires only if this changes the
        // progress. Otherwise the stored value set above stays, in the text and for OK.
        currentValue = value;
        setSliderProgress(value);

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The change listener gets the label text as a String. setValue runs whatever the
                // listener returns.
                callChangeListener(valueView.getText().toString());
                // setValue saves only when currentValue differs from value.
                setValue(currentValue);
            }
        });

        if (showNeutral)
            dialog.getActionButton(DialogAction.NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only moves the slider, and nothing is saved until OK. The label updates
                // only if the progress actually changes. defaultValue must parse as an integer.
                setSliderProgress(Integer.parseInt(defaultValue.toString()));
            }
        });

        dialog.show();
    }

    public int getMax(){
        return max;
    }

    public int getValue(){
        return value;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a SavedState from this class goes straight to super.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        // setMax runs first and may save a clamped value through setValue before the saved value
        // is applied.
        setMax(myState.max);
        setValue(myState.value);
        super.onRestoreInstanceState(myState.getSuperState());
    }

    /**
     * Persists and notifies only on change. The value is stored as a string, so getString can read
     * it back; the widget shows it only if keyName names the same key as this preference.
     */
    public void setValue(int value){
        if(value != this.value){
            this.value = value;
            persistString(String.valueOf(value));
            notifyChanged();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        SavedState myState = new SavedState(superState);
        myState.max = getMax();
        myState.value = getValue();
        return myState;
    }

    /**
     * Clamps the current value down: with value 80, setMax(50) saves 50.
     */
    public void setMax(int max){
        this.max = max;
        setValue(Math.min(value, max));
    }

    /**
     * Carries max and value across instance-state saves. writeToParcel and the Parcel constructor
     * must write and read the two ints in the same order.
     */
    private static class SavedState extends Preference.BaseSavedState {
        int max;
        int value;

        public SavedState(Parcel source) {
            super(source);
            max = source.readInt();
            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(max);
            dest.writeInt(value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Android's Parcelable mechanism uses this CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
