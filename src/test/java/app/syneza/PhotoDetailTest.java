/*
 * Exercises the phone picture detail, SyneZaFragment, opened by tapping a row of the pictures
 * list. Two pictures are written before each test, one without and one with EXIF coordinates, and
 * AsyncTask work runs inline so loading finishes within idle(). Tests check the pager and action
 * bar title, the map marker and accuracy circle, the overlays for no location and for an alert
 * still waiting for one, the layer toggle, the location dialog and its maps intent, and deletion.
 * Robolectric's Geocoder is replaced by StreetGeocoder so the address line is fixed, and Glide is
 * torn down after each test.
 */
package app.syneza;

import static app.cyverio.CyverioFragmentTest.idle;
import static app.cyverio.CyverioFragmentTest.jpg;
import static app.cyverio.CyverioFragmentTest.launchOnPictures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.feature.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.alert.AlertInfo;
import com.melterex.crookcatches.alert.AlertService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The picture detail (phone): pager, map with the EXIF location, location dialog, layer switch, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoDetailTest.StreetGeocoder.class)
public class PhotoDetailTest {

    /** The device's geocoder answers one street for any place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation; coordinates and maxResults
         * are ignored, so every lookup yields the same single address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Unter den Linden, Berlin");
            return Collections.singletonList(address);
        }
    }

    /**
     * As the title checks show, noGps sits at row 0 with title F100001 and withGps at row 1 with
     * title B200002.
     */
    private File noGps, withGps;

    @Before
    public void pictures() throws Exception {
        noGps = jpg("20240102_100000_F100001.jpg", 1_700_000_900_000L, null, null);
        // Latitude 52.52 and longitude 13.405 are written into EXIF; the map assertions read them
        // back to 1e-5.
        withGps = jpg("20240101_100000_B200002.jpg", 1_700_000_000_000L, 52.52, 13.405);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Taps the row, idles, then fetches the detail by its tag; the cast yields null if no detail
     * was added.
     */
    private static SyneZaFragment open(MainActivity a, int row) {
        RecyclerView list = a.getMainFragment().getCyverioFragment().getView().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        return (SyneZaFragment) a.getSupportFragmentManager().findFragmentByTag("CyverioDetailFragment");
    }

    private static int visibility(SyneZaFragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    @Test
    public void detailOpensOnTheTappedPictureAndPagesThroughTheList() {
        MainActivity a = launchOnPictures();
        SyneZaFragment f = open(a, 1);
        ViewPager pager = f.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager starts on the tapped row, and the title is the last name segment, e.g.
        // "20240101_100000_B200002.jpg" shows "B200002".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("B200002", a.getSupportActionBar().getTitle().toString());

        pager.setCurrentItem(0);
        idle();
        assertEquals("F100001", a.getSupportActionBar().getTitle().toString());
        // selectedFile follows the page shown, not the row first tapped.
        assertEquals(noGps.getAbsolutePath(), f.selectedFile);
    }

    @Test
    public void mapShowsMarkerAndAccuracyCircleAtTheExifLocationElseNoLocation() {
        SyneZaFragment f = open(launchOnPictures(), 1);
        assertEquals(52.52, f.marker.getPosition().latitude, 1e-5);
        assertEquals(13.405, f.marker.getPosition().longitude, 1e-5);
        assertEquals(52.52, f.accuracyCircle.getCenter().latitude, 1e-5);
        // The 25 m radius matches the accuracy the location dialog reports as "25 meters".
        assertEquals(25, f.accuracyCircle.getRadius(), 1e-6);
        assertEquals(View.GONE, visibility(f, R.id.mapOverlay_nolocation));
        assertEquals(View.GONE, visibility(f, R.id.mapOverlay_locationLoading));

        ((ViewPager) f.getView().findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        // Page 0 has no EXIF location, so only the no-location overlay shows.
        assertEquals(View.VISIBLE, visibility(f, R.id.mapOverlay_nolocation));
        assertEquals(View.GONE, visibility(f, R.id.mapOverlay_locationLoading));
    }

    @Test
    public void pictureOfAnAlertWaitingForItsLocationShowsLocationLoading() {
        Application app = RuntimeEnvironment.getApplication();
        AlertService service = Robolectric.buildService(AlertService.class).create().get();
        // Putting an alert whose file list holds noGps into the service queue makes that picture
        // one whose alert is still collecting a location.
        service.getQueue().add(new AlertInfo(1, 0, 10).addFile(noGps.getAbsolutePath()));
        // bindService for AlertService then hands back this service's binder, so the detail reads
        // this very queue.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlertService.class), service.onBind(null));

        SyneZaFragment f = open(launchOnPictures(), 0);
        assertEquals(View.VISIBLE, visibility(f, R.id.mapOverlay_locationLoading));
        assertEquals(View.GONE, visibility(f, R.id.mapOverlay_nolocation));
    }

    @Test
    public void layerSwitchTogglesNormalAndSatellite() {
        MainActivity a = launchOnPictures();
        SyneZaFragment f = open(a, 1);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, f.map.getMapType());
        shadowOf(a).clickMenuItem(R.id.action_switch_layer);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, f.map.getMapType());
        shadowOf(a).clickMenuItem(R.id.action_switch_layer);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, f.map.getMapType());
    }

    @Test
    public void locationDialogShowsAddressCoordinatesAccuracyAndOpensMaps() {
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package of this name lets the maps intent be addressed to it, which the
        // last assertion checks.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        MainActivity a = launchOnPictures();
        SyneZaFragment f = open(a, 1);

        // The location button belongs to the page fragment at index 1 inside the pager, not to the
        // detail fragment.
        View page = f.adapter.getFragment(1).getView();
        page.findViewById(R.id.btnShowLocationInfo).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.tv_address).endsWith("1 Unter den Linden, Berlin"));
        Location exif = Utils.getLocationFromExif(withGps.getPath());
        // The expected text is built from the coordinates Utils reads back from EXIF, so double
        // formatting matches exactly.
        assertEquals("Latitude: " + exif.getLatitude() + "\nLongitude: " + exif.getLongitude(), text(dialog, R.id.tv_cords));
        assertTrue(text(dialog, R.id.tv_accuracy).contains("25 meters"));

        dialog.findViewById(R.id.btnOpenMaps).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent is a directions URL whose daddr is "latitude,longitude".
        assertEquals("http://maps.google.com/maps?f=d&daddr=" + exif.getLatitude() + "," + exif.getLongitude(), intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());
    }

    @Test
    public void noExifLocationHidesTheLocationButton() {
        SyneZaFragment f = open(launchOnPictures(), 0);
        assertEquals(View.GONE, f.adapter.getFragment(0).getView().findViewById(R.id.btnShowLocationInfo).getVisibility());
    }

    @Test
    public void deleteAsksThenMovesToTheNextPictureAndClosesWhenNoneIsLeft() {
        MainActivity a = launchOnPictures();
        SyneZaFragment f = open(a, 0);

        shadowOf(a).clickMenuItem(R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue(noGps.exists());

        shadowOf(a).clickMenuItem(R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(noGps.exists());
        // After noGps is deleted the pager shrinks to one page and the title moves to the
        // remaining picture.
        assertEquals(1, ((ViewPager) f.getView().findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("B200002", a.getSupportActionBar().getTitle().toString());

        shadowOf(a).clickMenuItem(R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(withGps.exists());
        // Deleting the last picture removes the detail fragment from the manager.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("CyverioDetailFragment"));
    }

    private static String text(MaterialDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
