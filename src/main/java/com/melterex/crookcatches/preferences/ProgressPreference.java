/*
 * Adds a preference whose row layout includes a progress bar that cross-fades with the icon.
 * showProgress fades the icon out and then the bar in. hideProgressAnimated reverses this. Both
 * use views found in onBindViewHolder, so the row must be bound first.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.melterex.crookcatches.R;

public class ProgressPreference extends Preference {

    private ProgressBar progressBar;
    private ImageView iconView;
    private boolean showIcon = true;

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ProgressPreference(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Runs in every constructor, so each instance uses the progress layout.
     */
    private void initLayout() {

        setLayoutResource(R.layout.preference_item_progress_indicator);

        // without an icon, reserve the space with a transparent one
        if(getIcon() == null) {
            setIcon(R.drawable.transparent);
            // With showIcon false, the transparent placeholder icon is never faded.
            showIcon = false;
        }

    }

    /**
     * End action of the fade-out. It removes the bar from the layout and brings a real icon back
     * to full opacity.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        if(showIcon)
            iconView.animate().alpha(1f);
    }

    private void showProgressBar() {
        progressBar.animate().alpha(1f);
    }

    public void hideProgressAnimated() {
        // The bar's visibility is only set to GONE after the fade to alpha 0 completes.
        progressBar.animate().alpha(0f).withEndAction(this::hideProgress);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // These views are replaced on each bind. The show and hide methods always act on the most
        // recently bound row.
        progressBar = holder.itemView.findViewById(R.id.preference_progress_bar);
        iconView = holder.itemView.findViewById(android.R.id.icon);
    }

    public void showProgress() {

        // Starting at alpha 0 lets the bar fade in instead of appearing at once when it becomes
        // visible.
        progressBar.setAlpha(0f);
        progressBar.setVisibility(View.VISIBLE);

        // With an icon, the bar fades in only after the icon has fully faded out. Without one, the
        // bar fades in straight away.
        if(showIcon)
            iconView.animate().alpha(0f).withEndAction(this::showProgressBar);
        else
            progressBar.animate().alpha(1f);
    }

}
