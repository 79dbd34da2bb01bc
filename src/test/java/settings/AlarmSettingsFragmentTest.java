/*
 * Tests the alarm settings screen as a paying user. Before each test, the billing client is given
 * an owned "unlock_ads" purchase, MainActivity is set up, and the action_alarm preference is
 * clicked so AlarmSettingsFragment fills the container. The tests turn the master switch on, work
 * the sound picker dialog and its RecyclerView, feed file chooser results straight to the
 * fragment, and move the silence slider. They check preferences, summaries and dialog state, with
 * a 300 ms idle after each step that posts work.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.MainConfigFragment;
import com.melterex.crookcatches.preferences.RecordingsPreferenceTest;
import com.melterex.crookcatches.preferences.ValueWidgetSliderPreference;
import com.melterex.crookcatches.ui.switchbar.SwitchBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

import app.feature.ListPreferences;

/** The alarm screen of a paying user: sound picker with preview, custom sounds, silence-after slider. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AlarmSettingsFragment fragment;

    @Before
    public void openAlarmScreen() throws Exception {
        // Every media source reports a 5000 ms duration with no preparation delay, so previews can
        // play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The owned purchase is set statically before MainActivity starts, so the screen opens as
        // for a paid user.
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"unlock_ads\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // The alarm entry is clicked on whichever child of the main fragment is a
        // MainConfigFragment.
        for (Fragment f : activity.getMainFragment().getChildFragmentManager().getFragments())
            if (f instanceof MainConfigFragment) ((MainConfigFragment) f).findPreference("action_alarm").performClick();
        idle();
        // The clicked entry puts AlarmSettingsFragment in the activity's container.
        fragment = (AlarmSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void tearDown() {
        // The owned purchases are static, so they are cleared to keep them from reaching other
        // tests.
        BillingClient.setOwnedPurchasesForTest(Collections.emptyList());
    }

    private static void idle() {
        // 300 ms of clock covers the picker's 200 ms delay and any other posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the master switch: with no sound chosen yet, the picker opens 200 ms later. */
    private void switchAlarmOn() {
        ((SwitchBar) activity.findViewById(R.id.switchBar)).getSwitch().performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
    }

    private RecyclerView soundList() {
        // The picker is the latest dialog and must still be showing.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.getCustomView();
        // The list is measured 600 px wide and at most 2000 px tall, then laid out, so its rows
        // exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void turningTheAlarmOnOpensThePickerWhichPreviewsAndSavesTheSound() {
        switchAlarmOn();
        // Turning the switch on stores key_alarm_sound_enabled at once.
        assertTrue(prefs().getBoolean("key_alarm_sound_enabled", false));

        RecyclerView list = soundList();
        assertEquals(2, list.getAdapter().getItemCount()); // the bundled alarm.wav and the "add" footer
        View row = list.getChildAt(0);
        // The row shows the name without its extension.
        assertEquals("alarm", ((TextView) row.findViewById(R.id.text)).getText().toString());

        // Tapping a row previews the sound, and its vu meter becomes visible.
        row.performClick();
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vuMeter).getVisibility());

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // OK stores the file name "alarm.wav", shows it as the summary and leaves the switch on.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("alarm.wav", prefs().getString("key_sound_alarm", null));
        assertEquals("alarm.wav", fragment.findPreference("key_sound_alarm").getSummary().toString());
        assertTrue(((SwitchBar) activity.findViewById(R.id.switchBar)).isSwitchChecked());
    }

    @Test
    public void pickerWithoutSelectionStaysOpen() {
        // A sound is already stored, so the switch does not open the picker; the preference is
        // clicked to open it.
        prefs().edit().putString("key_sound_alarm", "content://gone/sound.mp3").apply();
        switchAlarmOn();
        fragment.findPreference("key_sound_alarm").performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Nothing in the list is selected, so OK keeps the dialog open and the stored sound
        // unchanged.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("content://gone/sound.mp3", prefs().getString("key_sound_alarm", null));
    }

    @Test
    public void footerAddsAPickedSoundAndItsMenuDeletesIt() {
        switchAlarmOn();
        RecyclerView list = soundList();
        // The footer opens a chooser wrapping ACTION_OPEN_DOCUMENT.
        list.getChildAt(1).performClick(); // the "add" footer
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://com.example.docs/tone.mp3");
        // Request code 1006 is delivered straight to the fragment with the picked URI.
        fragment.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        ListPreferences custom = new ListPreferences(activity);
        // Custom sounds are kept as a string list under key_custom_alarm_sounds.
        assertEquals(Collections.singletonList(picked.toString()), custom.getStringList("key_custom_alarm_sounds"));

        list = soundList();
        // Bundled sound, the custom one and the footer make 3 items. Only the custom row has a
        // menu.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btnMenu).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnMenu).getVisibility());

        // A second sound is added and selected; deleting the first keeps the second selected.
        Uri second = Uri.parse("content://com.example.docs/tone2.mp3");
        fragment.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(second));
        idle();
        list = soundList();
        // Row 1 is the first custom sound, so its menu's delete removes tone.mp3.
        list.getChildAt(1).findViewById(R.id.btnMenu).performClick();
        idle();
        RecordingsPreferenceTest.clickPopupItem(R.id.action_delete);

        assertEquals(Collections.singletonList(second.toString()), custom.getStringList("key_custom_alarm_sounds"));
        // One custom sound remains, so the count is again 3, and OK stores the second sound, which
        // stayed selected.
        assertEquals(3, list.getAdapter().getItemCount());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(second.toString(), prefs().getString("key_sound_alarm", null));
    }

    /** Opens the slider's dialog, moves the bar to progress and returns the value text shown. */
    private static String slide(ValueWidgetSliderPreference slider, int max, int progressBefore, int progress) {
        slider.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.getCustomView().findViewById(R.id.seekBar);
        assertEquals(max, seekBar.getMax());
        assertEquals(progressBefore, seekBar.getProgress());
        seekBar.setProgress(progress);
        String shown = ((TextView) dialog.getCustomView().findViewById(R.id.tv_value)).getText().toString();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return shown;
    }

    @Test
    public void silenceAfterSliderStepsThroughItsEntries() {
        switchAlarmOn();
        ShadowDialog.getLatestDialog().dismiss();
        // five entries; the default "60" is the third
        assertEquals("300", slide(fragment.findPreference("key_alarm_silence_after"), 4, 2, 4));
        assertEquals("300", prefs().getString("key_alarm_silence_after", null));

        // The screen's saved state holds the new value, so a recreation keeps it.
        controller.recreate();
        idle();
        assertEquals("300", prefs().getString("key_alarm_silence_after", null));
    }

    @Test
    public void sliderAtItsLastValueKeepsItThroughOk() {
        // commit stores "300" before the screen reads it, so the bar starts at index 4. Setting 4
        // again is no change, and OK must still keep "300".
        prefs().edit().putString("key_alarm_silence_after", "300").commit();
        switchAlarmOn();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("300", slide(fragment.findPreference("key_alarm_silence_after"), 4, 4, 4));
        assertEquals("300", prefs().getString("key_alarm_silence_after", null));
    }
}
