/*
 * Adds a preference that hands each bound row to an optional LayoutCallback, so the owner can
 * adjust the row's views after the standard binding.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class CustomLayoutPreference extends Preference {

    /**
     * Null by default, in which case binding behaves like a plain Preference.
     */
    LayoutCallback layoutCallback;

    public interface LayoutCallback {
        void onLayout(PreferenceViewHolder holder);
    }

    public CustomLayoutPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomLayoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayoutPreference(Context context) {
        super(context);
    }

    public void setLayoutCallback(LayoutCallback layoutCallback) {
        this.layoutCallback = layoutCallback;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Called after super, so the callback sees views the base class has already filled in and
        // can override them.
        if(layoutCallback != null)
            layoutCallback.onLayout(holder);
    }
}
