/*
 * A Robolectric test checks the recordings list on the recording settings screen, and the file
 * also offers clickPopupItem for tapping a popup menu entry. The test writes files with set
 * modified times into the recordings folder, opens the screen through the settings tab, and lays
 * the list out so rows exist. It then plays, stops, shares and deletes through the row views.
 * layout is called again after each click that changes rows, since RecyclerView binds its children
 * only during layout.
 */
package com.melterex.crookcatches.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.MainConfigFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The recordings list of the recording settings: newest first, play and stop, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsPreferenceTest {

    /** Taps the item with this id in the AppCompat popup menu that is showing. */
    public static void clickPopupItem(int itemId) {
        // A popup menu sits in a window of its own, so every window root is searched, not just the
        // activity's.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            ListView list = findList(wm.getRootView(name));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    // The menu id doubles as the row id; no view is passed for the click.
                    list.performItemClick(null, i, itemId);
                    return;
                }
        }
        // Reached when no shown list holds the id, such as when the popup never opened.
        throw new AssertionError("no popup menu with that item");
    }

    private static ListView findList(View view) {
        // isShown skips lists that are hidden or sit under a hidden parent.
        if (view instanceof ListView && view.isShown()) return (ListView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Lays the settings list out at a height that shows every row, as the next frame would. */
    private static void layout(RecyclerView screenList) {
        idle();
        // An exact 320 by 2000 pixel size is tall enough that every row of this screen is measured
        // and bound.
        screenList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        screenList.layout(0, 0, 320, 2000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static File recording(String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "CrookCatcher/rec/" + name);
        file.getParentFile().mkdirs();
        // 64 bytes make a non-empty file, and the modified time set next decides its place in the
        // list.
        Files.write(file.toPath(), new byte[64]);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void recordingsPlayShareAndDelete() throws Exception {
        // Every data source gets a 5000 ms duration and no preparation delay, so playback can
        // start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        File older = recording("rec_old.mp3", 1_600_000_000_000L);
        File newer = recording("rec_new.mp3", 1_700_000_000_000L);
        // The count of 2 checked below shows that this .txt file is left out of the list.
        recording("notes.txt", 1_700_000_000_000L);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (Fragment f : activity.getMainFragment().getChildFragmentManager().getFragments())
            if (f instanceof MainConfigFragment) ((MainConfigFragment) f).findPreference("action_record").performClick();
        idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen.findPreference("recordings_list") instanceof RecordingsPreference);
        layout(screen.getListView());
        // The recordings list is a RecyclerView nested inside one row of the preference list.
        RecyclerView list = screen.getListView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // The newer file, by modified time, comes first.
        assertEquals("rec_new.mp3", ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.text2).getVisibility());

        first.performClick();
        layout(screen.getListView());
        // The vu meter is shown while a row plays.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vuMeter).getVisibility());
        list.getChildAt(0).performClick(); // a second tap stops it
        layout(screen.getListView());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.vuMeter).getVisibility());

        // Row 1 is the older recording here.
        list.getChildAt(1).findViewById(R.id.btnMenu).performClick();
        idle();
        clickPopupItem(R.id.action_share);
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The file is passed as a stream extra.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Row 0, the newer recording, is deleted; the older one must remain.
        list.getChildAt(0).findViewById(R.id.btnMenu).performClick();
        idle();
        clickPopupItem(R.id.action_delete);
        layout(screen.getListView());
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
