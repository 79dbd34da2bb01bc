/*
 * Adds a list preference that shows its entries in a popup menu anchored on its row instead of a
 * dialog, and saves the chosen entry's value.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class MenuPreference extends ListPreference {

    private View anchorView;

    public MenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Stored so onClick can anchor the popup. The row must have been bound before it is
        // clicked.
        anchorView = holder.itemView;
    }

    @Override
    protected void onClick() {

        PopupMenu popup = new PopupMenu(getContext(), anchorView, Gravity.RIGHT);
        Menu menu = popup.getMenu();

        for(int i = 0; i< getEntries().length; i++) {
            // The item id is the entry's index, which maps a clicked item back to getEntryValues.
            MenuItem item = menu.add(1, i, 0, getEntries()[i]);
            // The current entry is checked by comparing titles.
            item.setChecked(item.getTitle().equals(getEntry()));
        }

        // Makes the group exclusive, so the menu shows a single radio-style check.
        menu.setGroupCheckable(1, true, true);


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                String value = getEntryValues()[item.getItemId()].toString();
                // A change listener can veto the value. When it returns false, nothing is saved.
                if(callChangeListener(value))
                    setValue(value);
                return true;
            }
        });

        popup.show();

    }
}
