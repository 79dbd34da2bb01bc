/*
 * A Material switch whose checked state can be vetoed. setChecked first asks an optional listener
 * and changes the state only when no listener is set or the listener returns false, while
 * setCheckedInternal skips the listener and sets the state directly.
 */
package com.melterex.crookcatches.ui.switchbar;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class ToggleSwitch extends SwitchMaterial {
    private OnBeforeCheckedChangeListener beforeCheckedChangeListener;

    /**
     * Called before the checked state changes; returning true vetoes the change.
     */
    public interface OnBeforeCheckedChangeListener {
        boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean isChecked);
    }

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean isChecked) {
        // User taps reach this check as well, since CompoundButton.toggle calls setChecked.
        if (this.beforeCheckedChangeListener == null || !this.beforeCheckedChangeListener.onBeforeCheckedChanged(this, isChecked)) {
            super.setChecked(isChecked);
        }
    }

    /**
     * Bypasses the veto: the listener is never consulted here, even when one is set.
     */
    public void setCheckedInternal(boolean isChecked) {
        super.setChecked(isChecked);
    }

    public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener beforeCheckedChangeListener) {
        this.beforeCheckedChangeListener = beforeCheckedChangeListener;
    }
}
