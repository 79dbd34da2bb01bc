/*
 * Shows a stored preference value as text in a widget beside a menu preference. The constructor
 * reads the key, default value and suffix attributes once. Each bind looks the key up in a named
 * shared-preferences file and writes the string into tv_number, with the suffix into tv_type.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.melterex.crookcatches.R;

public class ValueWidgetMenuPreference extends MenuPreference {

    /**
     * Comes from the vwKey attribute and can differ from this preference's own key.
     */
    private CharSequence keyName;
    private TextView valueView;
    private CharSequence defaultValue;
    private CharSequence typeText;

    public ValueWidgetMenuPreference(Context context, AttributeSet attrs){
        super(context,attrs);

        TypedArray valueArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ValueWidgetPreference,
                0,0);

        try {
            keyName = valueArray.getText(R.styleable.ValueWidgetPreference_vwKey);
            defaultValue = valueArray.getText(R.styleable.ValueWidgetPreference_vwDefaultValue);
            typeText = valueArray.getText(R.styleable.ValueWidgetPreference_vwType);

        } finally {
            // Recycled in finally, so the TypedArray is returned even if a read throws.
            valueArray.recycle();
        }

        setWidgetLayoutResource(R.layout.preference_widget_textview);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Without a key attribute, the value text in the widget is left as it is.
        if (keyName != null)
        {
            // Reads the named file directly, so the text shows whatever is stored under keyName
            // there, not this preference's own persisted value.
            SharedPreferences prefs = getContext().getSharedPreferences(
                    "com.melterex.crookcatches_preferences",
                    Context.MODE_PRIVATE);
            // If no default attribute is set, nothing is shown until a value is stored.
            String value = prefs.getString(String.valueOf(keyName), defaultValue == null ? "" : String.valueOf(defaultValue));

            valueView = holder.itemView.findViewById(R.id.tv_number);

            if (valueView!=null)
                valueView.setText(value);
        }

        // The suffix text is set only when the attribute is present.
        if (typeText != null)
        {
            ((TextView)(holder.itemView.findViewById(R.id.tv_type))).setText(typeText);
        }
    }
}
