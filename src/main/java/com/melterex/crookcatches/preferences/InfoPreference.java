/*
 * Adds a preference that always reports itself as enabled and makes its row unclickable, so it
 * displays information without reacting to taps.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class InfoPreference extends Preference {
    public InfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public InfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoPreference(Context context) {
        super(context);
    }

    /**
     * Returning true keeps the row drawn as enabled regardless of setEnabled or dependencies.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set after super, which may make the row clickable, so taps on this row do nothing.
        holder.itemView.setClickable(false);
    }
}
