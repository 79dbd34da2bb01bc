package com.melterex.crookcatches.ui.switchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melterex.crookcatches.R;

/**
 * Master switch bar of a settings sub-screen: a label and a ToggleSwitch on a coloured bar. The bar
 * and its label follow the switch; a tap on the bar toggles the switch like a tap on the switch.
 */
public class SwitchBar extends LinearLayout {

    private ToggleSwitch toggleSwitch;
    private TextView textView;

    private int onBackground;
    private int offBackground;
    private String onMessage = "";
    private String offMessage = "";

    public SwitchBar(Context context) {
        this(context, null);
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.switch_bar, this);

        textView = findViewById(R.id.switch_text);
        toggleSwitch = findViewById(R.id.switch_widget);

        // Label and colour follow every change that gets through the veto listener.
        toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateLook(isChecked));
        setOnClickListener(this::onBarClicked);
    }

    private void onBarClicked(View v) {
        setChecked(!toggleSwitch.isChecked());
    }

    private void updateLook(boolean isChecked) {
        textView.setText(isChecked ? onMessage : offMessage);
        setBackgroundColor(isChecked ? onBackground : offBackground);
    }

    public ToggleSwitch getSwitch() {
        return toggleSwitch;
    }

    public boolean isSwitchChecked() {
        return toggleSwitch.isChecked();
    }

    /**
     * Goes through ToggleSwitch.setChecked, so its before-change listener may refuse the change.
     */
    public void setChecked(boolean checked) {
        toggleSwitch.setChecked(checked);
        updateLook(toggleSwitch.isChecked());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toggleSwitch.setEnabled(enabled);
    }

    public void setSwitchbarOnBackground(int color) {
        onBackground = color;
        updateLook(toggleSwitch.isChecked());
    }

    public void setSwitchbarOffBackground(int color) {
        offBackground = color;
        updateLook(toggleSwitch.isChecked());
    }

    public void setOnMessage(String message) {
        onMessage = message;
        updateLook(toggleSwitch.isChecked());
    }

    public void setOffMessage(String message) {
        offMessage = message;
        updateLook(toggleSwitch.isChecked());
    }
}
