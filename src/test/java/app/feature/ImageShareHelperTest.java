/*
 * Checks sharing from the picture detail. A picture is written with CyverioFragmentTest's jpg
 * helper, the app is launched on the pictures tab, the first row is tapped and the send menu item
 * clicked. The resulting ACTION_SEND intent must carry a content URI from the app's FileProvider
 * authority with read permission granted, and the file behind it must be a marked copy in
 * CrookCatcher/temp/shared. Native graphics mode gives the decoded bitmaps real pixels to inspect,
 * and Glide is torn down after each test so its caches and threads do not carry over.
 */
package app.feature;

import static app.cyverio.CyverioFragmentTest.idle;
import static app.cyverio.CyverioFragmentTest.jpg;
import static app.cyverio.CyverioFragmentTest.launchOnPictures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Share from the picture detail: a watermarked copy goes out through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShareHelperTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Opens the first picture's detail and taps share. */
    private static MainActivity shareFirstPicture() {
        // Running AsyncTask work inline makes the copy and watermark finish before idle() returns,
        // so the started intent can be read right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity a = launchOnPictures();
        ((RecyclerView) a.getMainFragment().getCyverioFragment().getView().findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        // The menu is clicked only after idling, once the detail fragment and its options menu
        // exist.
        shadowOf(a).clickMenuItem(R.id.send);
        idle();
        return a;
    }

    @Test
    public void shareSendsAWatermarkedCopyThroughTheFileProvider() throws Exception {
        File original = jpg("20240101_100000_B200002.jpg", 1_700_000_000_000L, null, null);
        MainActivity a = shareFirstPicture();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.melterex.fileprovides", uri.getAuthority());

        // The copy lies in CrookCatcher/temp/shared; the original picture is left as it was.
        File[] shared = new File(Environment.getExternalStorageDirectory(), "CrookCatcher/temp/shared").listFiles();
        // Exactly one file shows a single copy was written for one share.
        assertEquals(1, shared.length);
        assertTrue(uri.getPath().endsWith(shared[0].getName()));
        Bitmap copy = BitmapFactory.decodeFile(shared[0].getPath());
        assertEquals(120, copy.getWidth());
        assertEquals(90, copy.getHeight());
        // The watermark runs the full width along the bottom, one sixth of the width high (20 px).
        assertTrue(Color.red(copy.getPixel(5, 88)) > 150);
        assertTrue(Color.red(copy.getPixel(115, 73)) > 150);
        assertTrue(Color.red(copy.getPixel(60, 66)) < 60);
        assertTrue(Color.red(BitmapFactory.decodeFile(original.getPath()).getPixel(60, 88)) < 60);
    }

    @Test
    public void aPictureThatCannotBeReadIsNotSharedAndSaysSo() throws Exception {
        File broken = jpg("20240101_100000_B200002.jpg", 1_700_000_000_000L, null, null);
        // Three bytes cannot decode as an image, so the share must fail.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        MainActivity a = shareFirstPicture();
        // No intent is started; the failure shows only as the something_went_wrong toast.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
