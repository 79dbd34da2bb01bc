/*
 * Robolectric tests of the pictures tab in MainActivity, run against real files in the emulated
 * external storage. Helpers write genuine JPEGs with chosen names and modification times, open
 * MainActivity on pager page 3, and reach the list and the selection-mode menu through the view
 * tree. Each test creates its files first, then launches and drives long presses, menu items and
 * MaterialDialog buttons. After each step it idles the main looper for a second so loading and
 * animations can finish. Glide is torn down after every test.
 */
package app.cyverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The pictures tab: JPGs under CrookCatcher, newest first; selection and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CyverioFragmentTest {

    /** A real JPEG under external storage CrookCatcher, with EXIF GPS (and 25 m accuracy) when lat/lon are given. */
    public static File jpg(String name, long modified, Double lat, Double lon) throws IOException {
        // The folder the tab lists; mkdirs does nothing harmful when the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "CrookCatcher");
        dir.mkdirs();
        File f = new File(dir, name);
        // A small solid-colour bitmap is enough for a valid JPEG; the tests never check image
        // content.
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only lat is tested, so callers pass both coordinates or neither; a null lon with a
        // non-null lat would fail on unboxing.
        if (lat != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setLatLong(lat, lon);
            // EXIF stores this as a rational, so 25/1 means 25.
            exif.setAttribute(ExifInterface.TAG_GPS_H_POSITIONING_ERROR, "25/1");
            exif.saveAttributes();
        }
        // Set last, because saving the EXIF data rewrites the file and would otherwise replace the
        // chosen time.
        f.setLastModified(modified);
        return f;
    }

    public static void idle() {
        // Advancing a full second of simulated time also runs tasks posted with a delay, not only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static MainActivity launchOnPictures() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        return a;
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide singleton, and Robolectric gives each test a fresh
        // application, so the old instance is cleared here.
        Glide.tearDown();
    }

    /** Taps an item of the selection mode's menu, as its bar or overflow would. */
    private static void clickActionModeItem(MainActivity a, int id) {
        // performIdentifierAction returns false when no item has the id, so the assert fails on a
        // missing menu entry.
        assertTrue(findModeMenu(a.getWindow().getDecorView()).getMenu().performIdentifierAction(id, 0));
    }

    private static ActionMenuView findModeMenu(View v) {
        // The selection mode's menu is the ActionMenuView whose parent is the contextual bar,
        // which tells it apart from any other ActionMenuView in the window.
        if (v instanceof ActionMenuView && v.getParent() instanceof ActionBarContextView) return (ActionMenuView) v;
        // Depth-first search over children; for a view that is not a ViewGroup the loop ends at
        // once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuView found = findModeMenu(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        // Returns null when no action mode is showing; the caller then fails with a
        // NullPointerException.
        return null;
    }

    private static RecyclerView list(MainActivity a) {
        return a.getMainFragment().getCyverioFragment().getView().findViewById(R.id.recyclerView);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // visible positions can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstWithTheCodeFromTheName() throws IOException {
        // The two files are 900 seconds apart, so B is newer and must come first. The row shows
        // the part of the name after the second underscore, without .jpg:
        // 20240101_100000_F100001.jpg gives F100001.
        jpg("20240101_100000_F100001.jpg", 1_700_000_000_000L, null, null);
        jpg("20240102_100000_B200002.jpg", 1_700_000_900_000L, 52.5, 13.4);
        // A file that is not a JPG in the same folder must be left out of the count of two.
        new File(Environment.getExternalStorageDirectory(), "CrookCatcher/notes.txt").createNewFile();
        MainActivity a = launchOnPictures();

        RecyclerView list = list(a);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("B200002", rowText(list, 0, R.id.tv_file));
        assertEquals("F100001", rowText(list, 1, R.id.tv_file));
        assertFalse(rowText(list, 0, R.id.tv_date).isEmpty());
        assertFalse(rowText(list, 0, R.id.tv_time).isEmpty());
        // With rows present, the empty view is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.crook_list_empty_view).getVisibility());
    }

    @Test
    public void noPicturesShowsTheEmptyViewAndResumeReloads() throws IOException {
        MainActivity a = launchOnPictures();
        assertEquals(View.VISIBLE, a.findViewById(R.id.crook_list_empty_view).getVisibility());

        jpg("20240101_100000_F100001.jpg", 1_700_000_000_000L, null, null);
        jpg("20240102_100000_B200002.jpg", 1_700_000_900_000L, null, null);
        // Calling onResume directly, with no lifecycle pass, is enough to make the tab reload from
        // disk.
        a.getMainFragment().getCyverioFragment().onResume();
        idle();
        assertEquals(2, list(a).getAdapter().getItemCount());
        // Each row gets its own adapter item id.
        assertNotEquals(list(a).getAdapter().getItemId(0), list(a).getAdapter().getItemId(1));
        assertEquals(View.GONE, a.findViewById(R.id.crook_list_empty_view).getVisibility());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesFileAndRowAfterConfirmation() throws IOException {
        File older = jpg("20240101_100000_F100001.jpg", 1_700_000_000_000L, null, null);
        File newer = jpg("20240102_100000_B200002.jpg", 1_700_000_900_000L, null, null);
        MainActivity a = launchOnPictures();
        RecyclerView list = list(a);

        // The long press starts selection mode with row 0, the newer file.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        // A selected row's check mark is fully opaque.
        assertEquals(1f, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_checked).getAlpha(), 0f);
clickActionModeItem(a, R.id.action_delete);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the delete, so the file must still exist.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue(newer.exists());

        // The row is long-pressed again before the delete that is confirmed.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        clickActionModeItem(a, R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // Only the selected file and row are removed, and the older file moves up to position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("F100001", rowText(list, 0, R.id.tv_file));
    }

    @Test
    public void deleteAllAsksWithTheCountAndEmptiesTheList() throws IOException {
        File one = jpg("20240101_100000_F100001.jpg", 1_700_000_000_000L, null, null);
        File two = jpg("20240102_100000_B200002.jpg", 1_700_000_900_000L, null, null);
        MainActivity a = launchOnPictures();
        // Selecting any single row opens the mode; delete all then acts on every picture, not just
        // the selected one.
        list(a).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle();
        clickActionModeItem(a, R.id.action_delete_all);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title joins the delete label, the file count and the pictures label; with two files
        // the middle part reads 2.
        assertEquals(a.getString(R.string.action_delete) + " 2 " + a.getString(R.string.pictures), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(one.exists() || two.exists());
        // Once the folder is emptied, the empty view shows again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.crook_list_empty_view).getVisibility());
    }
}
