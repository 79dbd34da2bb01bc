/*
 * Drives the picture settings screen of MainActivity under Robolectric, as a free user sees it.
 * open() builds the activity, clicks the picture entry of MainConfigFragment and returns the
 * fragment placed in R.id.container. Each test then acts on preferences and reads the outcome from
 * the shared preferences file, from toasts, popups and dialogs, or from the activities the
 * fragment starts for a result. Work posted to the main looper runs only inside idle(), so a step
 * that posts must be followed by it before its effect is checked.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.MainConfigFragment;
import com.takisoft.preferencex.SimpleMenuPreference;
import com.takisoft.preferencex.widget.SimpleMenuPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The picture screen of a free user: layout menu with its premium gate, geotag and location off. */
@RunWith(RobolectricTestRunner.class)
public class PictureSettingsFragmentTest {

    /**
     * Set by open(). stored() and the shadow calls on started activities read it, so open() must
     * run before them.
     */
    private MainActivity activity;

    /**
     * The idle() after setup runs whatever setup left on the main looper before the child
     * fragments are searched. The idle() after the click lets the resulting fragment change commit
     * before findFragmentById looks in R.id.container. If no MainConfigFragment is present,
     * nothing is clicked, and the result is null or a ClassCastException at the cast.
     */
    private PictureSettingsFragment open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (Fragment f : activity.getMainFragment().getChildFragmentManager().getFragments())
            if (f instanceof MainConfigFragment) ((MainConfigFragment) f).findPreference("action_picture").performClick();
        idle();
        return (PictureSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Advances the paused main looper by 300 ms of fake clock and runs every task due in that
     * window, including Handler posts with short delays. It never waits in real time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Reads the app's default preferences file (package name plus _preferences) directly, so an
     * assertion sees what was written rather than what a view shows. It gives null for a missing
     * key and throws ClassCastException if the key holds a non-String value.
     */
    private String stored(String key) {
        return activity.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Switches the shadow LocationManager's location setting. Changing it between a click and the
     * delivered settings result is how the tests choose the outcome.
     */
    private static void locationEnabled(boolean on) {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    /**
     * Without a layout pass the RecyclerView has no child rows, so findViewById on it returns null
     * and a preference has no row to open its popup from. measure(0, 0) passes an UNSPECIFIED
     * spec, and layout then fixes the list to 320 by 2000 pixels.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
    }

    /**
     * Takes the next activity started for a result off the shadow's queue, so a second call sees
     * the one after it. It checks that this is the location settings screen with the given code:
     * 1005 after a geotag click, 1004 after the location-off row's button. If nothing was started,
     * it fails with a NullPointerException at started.intent.
     */
    private ShadowActivity.IntentForResult locationSettingsStarted(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void layoutMenuLocksTheTwoPremiumLayoutsForAFreeUser() throws Exception {
        PictureSettingsFragment fragment = open();
        SimpleMenuPreference layouts = fragment.findPreference("key_picture_config");
        CharSequence[] entries = layouts.getEntries();
        // The last two entries must each carry exactly one ImageSpan. With four entries, for
        // example, the loop checks indices 2 and 3.
        for (int i = entries.length - 2; i < entries.length; i++)
            assertEquals(1, ((Spanned) entries[i]).getSpans(0, entries[i].length(), ImageSpan.class).length);
        // Entry 1 must stay a plain string; the free choice at the end of this test picks it.
        assertFalse(entries[1] instanceof Spanned);

        layout(fragment.getListView());
        layouts.performClick();
        // The popup is reachable only through SimpleMenuPreference's private mPopupWindow field.
        // If the library renames that field, getDeclaredField throws NoSuchFieldException.
        Field popupField = SimpleMenuPreference.class.getDeclaredField("mPopupWindow");
        popupField.setAccessible(true);
        SimpleMenuPopupWindow popup = (SimpleMenuPopupWindow) popupField.get(layouts);
        assertTrue(popup.isShowing());

        // Calling the listener directly skips touch handling on the popup rows.
        popup.getOnItemClickListener().onClick(2); // "2:2"
        // The shown BillingClient knows only products given through setProductsForTest, and this
        // test gives none. The premium choice must therefore fail with this toast and leave the
        // stored value at "1".
        idle();
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored("key_picture_config"));

        popup.getOnItemClickListener().onClick(1); // "1:1" is free
        // The free choice is read back with no idle() in between, so it has to be written on the
        // click itself.
        assertEquals("1:1", stored("key_picture_config"));
    }

    @Test
    public void rotationMenuStoresTheChosenValueAndShowsItInItsRow() {
        PictureSettingsFragment fragment = open();
        layout(fragment.getListView());
        // This row opens a plain PopupWindow, found through the application shadow's latest popup
        // rather than through a private field.
        fragment.findPreference("key_picturerotation").performClick();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.ListView items = (android.widget.ListView) popup.getContentView();
        // performItemClick reaches the ListView's item click listener with position 2 and id 2.
        // The value must be stored as the String "90".
        items.performItemClick(null, 2, 2); // "90°"
        assertEquals("90", stored("key_picturerotation"));

        // Laying out again rebinds the row, so tv_number shows the new value. findViewById checks
        // the first tv_number it meets.
        layout(fragment.getListView());
        android.widget.TextView value = fragment.getListView().findViewById(R.id.tv_number);
        assertEquals("90", value.getText().toString());
    }

    @Test
    public void geotagWithLocationOffGoesToTheLocationSettings() {
        PictureSettingsFragment fragment = open();
        // Both location permissions are granted so the click goes straight to the location check
        // instead of the explanation dialog that the next test expects.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locationEnabled(false);
        SwitchPreference geotag = fragment.findPreference("key_geotag");
        geotag.performClick();
        // That screen always answers RESULT_CANCELED: location still off turns geotag off
        shadowOf(activity).receiveResult(locationSettingsStarted(1005).intent, Activity.RESULT_CANCELED, null);
        assertFalse(geotag.isChecked());

        // A second click starts the settings screen again with the same code, 1005.
        geotag.performClick();
        ShadowActivity.IntentForResult started = locationSettingsStarted(1005);
        // Turning location on before the result arrives is what leaves geotag checked, even though
        // the result code is the same RESULT_CANCELED as before.
        locationEnabled(true);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(geotag.isChecked());
    }

    @Test
    public void geotagWithoutPermissionExplainsThenAsksForIt() {
        // No permission is granted here, so the click shows the explanation dialog instead of the
        // settings screen.
        open().findPreference("key_geotag").performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.location_permission_always_notice_android11), dialog.getContentView().getText().toString());
        // Only the positive button leads on to the permission request.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // For example, a code of 0x107D2 masks to 0x7D2, which is 2002.
        assertEquals(2002, request.requestCode & 0xffff); // the fragment's own code in the low bits
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void locationOffRowShowsWhileGeotagIsOnAndItsButtonOpensTheSettings() {
        // apply() updates the in-memory values at once, so the fragment opened below reads geotag
        // as on.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("key_geotag", true).apply();
        locationEnabled(false);
        PictureSettingsFragment fragment = open();
        // With geotag on and location off, the screen must show an error_pref row.
        assertNotNull(fragment.findPreference("error_pref"));

        layout(fragment.getListView());
        // btnEnable sits in that row, so it can be found only after the layout pass.
        fragment.getListView().findViewById(R.id.btnEnable).performClick();
        ShadowActivity.IntentForResult started = locationSettingsStarted(1004);

        locationEnabled(true);
        // With location on before the result, the error row must be gone and geotag must stay on,
        // again despite RESULT_CANCELED.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(fragment.findPreference("error_pref"));
        assertTrue(((SwitchPreference) fragment.findPreference("key_geotag")).isChecked());
    }
}
