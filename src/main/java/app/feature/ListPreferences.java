package app.feature;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of strings kept under one key of the app's preferences. Items are joined with a line
 * break, which no file name or content uri holds.
 */
public class ListPreferences {

    private static final String SEPARATOR = "\n";

    private final SharedPreferences preferences;

    public ListPreferences(Context context) {
        preferences = context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getStringList(String key) {
        String joined = preferences.getString(key, "");
        if (joined.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(joined.split(SEPARATOR)));
    }

    public void putStringList(String key, ArrayList<String> list) {
        preferences.edit().putString(key, String.join(SEPARATOR, list)).apply();
    }
}
