/*
 * Fragment that pages through photo files and shows where a photo was taken on a map. Its
 * PhotoPagerAdapter builds one SyneZaPageFragment for each entry of filePaths, takes the page
 * count from the static pageCount, and sets the geo_loading flag on pages whose file appears in an
 * alert. Deletion runs through confirmDelete and then deletePhoto, which removes the file and its
 * list entry, updates pageCount and makes the adapter rebuild every page. updateLocation adds the
 * map marker and accuracy circle, and animateCircleFade fades them out. onAlertFile and
 * onPhotoRemoved are empty methods that this class calls and subclasses can override.
 */
package app.syneza;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.feature.AdsManager;
import app.feature.ImageShareHelper;
import app.feature.Utils;
import app.setup.BaseFragment;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.alert.AlertService;
import com.melterex.crookcatches.alert.AlertInfo;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.afollestad.materialdialogs.MaterialDialog;

public class PhotoDetailFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. getCount returns this value rather than
     * filePaths.size(), so the two agree only after deletePhoto or other code syncs them. It
     * starts at 1, which gives the pager one page before any list is loaded.
     */
    public static int pageCount = 1;

    // File handling
    public List<String> filePaths = new ArrayList<String>();
    public int startPosition = 0;
    public String selectedFile = null;
    /**
     * Used only by the adapter, to reload filePaths when the list is null or empty at the moment a
     * page is built.
     */
    public Utils fileStore = new Utils();

    /**
     * Stays null until setAlerts, applyAlertService or loadAlertsFromActivity assigns it.
     * containsAlertFile treats null as no alerts.
     */
    public List<AlertInfo> alerts;

    // Geo marker
    public Marker marker;
    /**
     * updateLocation checks this for null, but the map-type menu action calls it directly, so it
     * must be set before that menu item is used.
     */
    public GoogleMap map;
    /**
     * Holds the position from the most recent updateLocation call that reached the map.
     */
    public LatLng latLng;

    /**
     * Either view may be null, in which case the show and hide methods do nothing for it.
     */
    public View noLocationView, locationLoadingView;

    // Animating the marker
    public Circle accuracyCircle;
    /**
     * Replaced by a new Handler, bound to the calling thread's Looper, on every animateCircleFade
     * call.
     */
    public Handler handler;
    /**
     * Fade state for animateCircleFade: the marker alpha, then two-digit alpha values for the
     * circle's stroke and fill. These are fields, so the running Runnable reads and decrements the
     * same values that each new call resets to 1.0, 90 and 30.
     */
    public float fadeAlpha = 1.0f;
    public int strokeAlpha = 90;
    public int fillAlpha = 30;
    /**
     * Six hex RGB digits placed after the two alpha digits to form an #AARRGGBB color string.
     */
    public String colorHex = "0F9D58";

    public ActionBar actionBar;
    public Toolbar toolbar;

    public ViewGroup container;

    /**
     * Both must be set before the share, delete and page lookup paths run, because those paths
     * dereference them directly.
     */
    public PhotoPagerAdapter adapter;
    public ViewPager pager;
    /**
     * Handed to each page when the adapter builds it; pages built earlier keep the provider they
     * were given.
     */
    private SyneZaPageFragment.PanelProvider panelProvider;
    /**
     * Set by confirmDelete when the page being deleted is neither the only one nor the first. In
     * that case the pager scrolls back one page and the position is recorded here instead of being
     * deleted at once.
     */
    public boolean removePending = false;
    public int pendingPosition;
    public boolean photoHasLocation = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes the host is a MainActivity. An interstitial is requested every time this view is
        // torn down, provided the activity has an ad manager.
        AdsManager adManager = ((MainActivity) getActivity()).getAdManager();
        if (adManager != null) {
            adManager.showInterstitial();
        }
    }

    /**
     * Adds a new marker on each call and only replaces the marker reference, so earlier markers
     * stay on the map. A null location is ignored silently; a null map shows a toast instead.
     */
    public void updateLocation(Location location) {

        if (location == null) {
            return;
        }

        if (map == null) {
            Toast.makeText(getActivity(), "An error occurred. Map is null", Toast.LENGTH_SHORT).show();
            return;
        }

        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        marker = map.addMarker(new MarkerOptions().position(latLng).icon(Utils.getMarkerIcon(getActivity(), R.drawable.ic_place_green_48dp)).title("Photo"));

        // Accuracy is Location's radius in metres. Below 3 no circle is drawn and any earlier
        // circle is removed. Otherwise a circle of that radius is added; for example, accuracy
        // 12.5 gives a circle of radius 12.5 with a translucent fill and a more opaque stroke of
        // the same color.
        if (location.getAccuracy() < 3) {
            if (accuracyCircle != null) accuracyCircle.remove();
        } else {
            accuracyCircle = map.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(location.getAccuracy())
                    .fillColor(Color.parseColor("#305ba374"))
                    .strokeColor(Color.parseColor("#905ba374"))
                    .strokeWidth(5));
        }

    }

    /**
     * Deletes the file at a pager position. Only if the delete succeeds does it remove the entry
     * from filePaths, set pageCount to the new size and refresh the adapter. position must index
     * filePaths; -1 and a null list are reported with a toast, and a failed delete leaves the list
     * unchanged.
     */
    public void deletePhoto(int position) {

        String path;

        if (position == -1) {
            Log.v("BaseFragment", "Failed to delete file: Position == -1");
            Toast.makeText(getActivity(), getString(R.string.error_failedToDeleteFile), Toast.LENGTH_SHORT).show();
            return;
        }

        if (filePaths == null) {
            Toast.makeText(getActivity(), getString(R.string.error_failedToDeleteFile), Toast.LENGTH_SHORT).show();
            return;
        } else {
            path = filePaths.get(position).replace("file://", "");
        }

        if (new File(path).delete()) {
            Log.v("BaseFragment", "File successfully deleted");
            // The list entry is removed before pageCount is updated, and pageCount is updated
            // before notifyDataSetChanged. This way getCount already reports the new size when the
            // pager queries it again.
            filePaths.remove(position);
            pageCount = filePaths.size();
            adapter.notifyDataSetChanged();
        } else {
            Log.v("BaseFragment", "Failed to delete file");
            Toast.makeText(getActivity(), getString(R.string.error_failedToDeleteFile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades the marker and optional circle one step every 10 ms on the calling thread's Looper,
     * then removes both from the map. A null marker does nothing; a null overlay fades only the
     * marker.
     */
    public void animateCircleFade(final Marker marker, final Circle overlay) {

        if (marker == null) return;

        fadeAlpha = 1.0f;
        strokeAlpha = 90;
        fillAlpha = 30;

        handler = new Handler();
        final int FADE_INTERVAL = 10;

        final Runnable r = new Runnable() {

            public void run() {

                if (overlay != null) {
                    // Fade fill & stroke
                    if (fillAlpha >= 0) {
                        // Zero-pads to two characters. parseColor reads these decimal digits as
                        // hex, so fill values 30, 24, 18, 12, 6, 0 give alpha bytes 0x30, 0x24,
                        // 0x18, 0x12, 0x06, 0x00. The >= 0 check stops before a minus sign could
                        // enter the color string.
                        String s = (String.valueOf(fillAlpha).length() == 1) ? "0" + String.valueOf(fillAlpha) : String.valueOf(fillAlpha);
                        overlay.setFillColor(Color.parseColor("#" + s + colorHex));
                        fillAlpha = fillAlpha - 6;
                    }

                    if (strokeAlpha >= 0) {
                        // Same padding for the stroke, which steps 90, 72, 54, 36, 18, 0.
                        String s = (String.valueOf(strokeAlpha).length() == 1) ? "0" + String.valueOf(strokeAlpha) : String.valueOf(strokeAlpha);
                        overlay.setStrokeColor(Color.parseColor("#" + s + colorHex));
                        strokeAlpha = strokeAlpha - 18;
                    }
                }

                // Fade centre marker
                marker.setAlpha(fadeAlpha);
                // fadeAlpha drops by 0.2 per tick from 1.0. On the tick where it reaches zero or
                // below, the marker and overlay are removed instead of the Runnable being
                // rescheduled.
                fadeAlpha = fadeAlpha - 0.2F;

                if (fadeAlpha > 0F) {
                    handler.postDelayed(this, FADE_INTERVAL);
                } else {
                    marker.remove();
                    if (overlay != null) {
                        overlay.remove();
                    }
                }
            }
        };

        // The first step runs with no delay; later steps reschedule themselves through
        // postDelayed.
        handler.post(r);
    }

    // Returns true if any alert in the list contains the file
    public boolean containsAlertFile(List<AlertInfo> items, String file) {
        // Matches whole strings with equals, so the path must be written in the same form as the
        // alert's file entries. A null list gives false.
        if (items != null) {
            for (AlertInfo info : items) {
                for (String alertFile : info.getFiles()) {
                    if (alertFile.equals(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called by applyAlertService and loadAlertsFromActivity once for each file of each alert, so
     * a file listed in two alerts is reported twice.
     */
    public void onAlertFile(String file) {
        // Override
    }

    /**
     * Returns 0 both for a match at index 0 and when filename is absent, so callers cannot tell
     * the two apart. files must not be null.
     */
    public int indexOfFile(List<String> files, String filename) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).equals(filename)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fades to transparent over 350 ms and only then sets GONE, so the view keeps its layout space
     * during the fade. A null or already transparent view is left as it is.
     */
    public void hideLocationLoading() {
        if (locationLoadingView != null && locationLoadingView.getAlpha() != 0F) {
            locationLoadingView.animate().alpha(0.0f).setDuration(350).withEndAction(new Runnable() {
                @Override
                public void run() {
                    locationLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same fade-out as hideLocationLoading, applied to the no-location view.
     */
    public void hideNoLocation() {
        if (noLocationView != null && noLocationView.getAlpha() != 0F) {
            noLocationView.animate().alpha(0.0f).setDuration(350).withEndAction(new Runnable() {
                @Override
                public void run() {
                    noLocationView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Replaces alerts with the service's queue and reports each alert file through onAlertFile. A
     * null service leaves alerts unchanged.
     */
    public void applyAlertService(AlertService alertService) {
        if (alertService == null) {
            return;
        }
        alerts = alertService.getQueue();

        for (AlertInfo alert : alerts) {
            for (String file : alert.getFiles()) {
                onAlertFile(file);
            }
        }
    }

    /**
     * Unlike applyAlertService, this assigns the list without calling onAlertFile.
     */
    public void setAlerts(List<AlertInfo> alerts) {
        this.alerts = alerts;
    }

    /**
     * Does the same as applyAlertService, but takes the service from the host, assumed to be a
     * MainActivity. Does nothing when the fragment is detached or the host has no alert service.
     */
    public void loadAlertsFromActivity() {
        if (getActivity() != null) {
            AlertService alertService = ((MainActivity) getActivity()).getAlertService();
            if (alertService != null) {
                alerts = alertService.getQueue();

                for (AlertInfo alert : alerts) {
                    for (String file : alert.getFiles()) {
                        onAlertFile(file);
                    }
                }
            }
        }
    }

    /**
     * Only pages built after this call receive the new provider.
     */
    public void setPanelProvider(SyneZaPageFragment.PanelProvider panelProvider) {
        this.panelProvider = panelProvider;
    }

    /**
     * Asks for confirmation, then takes one of three routes on the positive button. With a single
     * child view in the pager, it deletes the photo and pops the parent back stack. On page 0 it
     * deletes at once. Otherwise it scrolls back one page and records the deletion in
     * removePending and pendingPosition; for example, deleting page 3 of 5 sets pendingPosition to
     * 3 and moves the pager to page 2.
     */
    public void confirmDelete(final int position) {
        Log.v("BaseFragment", "showDeletePrompt for position " + position);

        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_delete_image_content)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_delete)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // getChildCount counts the page views attached to the pager, not the
                        // adapter's entries.
                        if (pager.getChildCount() == 1) {
                            // Delete last item
                            deletePhoto(position);
                            getParentFragmentManager().popBackStack();
                            // Returning here skips onPhotoRemoved for this route.
                            return;
                        } else if (pager.getCurrentItem() == 0) {
                            // Delete first item
                            deletePhoto(position);
                        } else {
                            removePending = true;
                            pendingPosition = position;
                            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                        }

                        // Runs after both the immediate route and the deferred route, whether or
                        // not deletePhoto succeeded.
                        onPhotoRemoved();
                    }
                })
                .show();


    }


    public void onPhotoRemoved() {
        // Override
    }

    /**
     * Makes the view visible before fading it in over 350 ms, so the fade can be seen. No
     * animation starts if the view is already fully opaque.
     */
    public void showLocationLoading() {
        if (locationLoadingView != null) {
            this.locationLoadingView.setVisibility(View.VISIBLE);
            if (locationLoadingView.getAlpha() != 1F) {
                this.locationLoadingView.animate().alpha(1.0f).setDuration(350);
            }
        }
    }

    /**
     * Same fade-in as showLocationLoading, applied to the no-location view.
     */
    public void showNoLocation() {
        if (noLocationView != null) {
            this.noLocationView.setVisibility(View.VISIBLE);
            if (noLocationView.getAlpha() != 1F) {
                this.noLocationView.animate().alpha(1.0f).setDuration(350);
            }
        }
    }

    /* START MENU */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.cyverio_detail_options, menu);
    }

    private void shareCurrentPhoto() {
        // Looks only at pages the adapter still holds. A null result shows an error toast instead
        // of sharing.
        SyneZaPageFragment page = adapter.getFragment(pager.getCurrentItem());
        if (page != null) {
            new ImageShareHelper(getActivity(), page.getFilePath()).share();
            AnalyticsUtils.logEvent(getActivity().getApplication(), "Default", "Shared Image");
        } else {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item returns true to consume the event; all other items go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_switch_layer:
                // Change map type
                if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                return true;
            case R.id.send:
                shareCurrentPhoto();
                return true;
            // Both share items run the same action.
            case R.id.send_2:
                shareCurrentPhoto();
                return true;
            // Uses the pager's current item as the position to delete.
            case R.id.delete:
                // remove current photo
                confirmDelete(pager.getCurrentItem());
                return true;
            case android.R.id.home:
                // Pops the activity's back stack, whereas the delete and adapter paths pop the
                // parent fragment manager's stack.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inner class, so it reads the outer filePaths, alerts, panelProvider and static pageCount
     * directly.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds only pages that are alive. Entries are added when a page is built and removed in
         * destroyItem(), so getFragment can return null.
         */
        HashMap<Integer, SyneZaPageFragment> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged discard and rebuild every page. After a
         * deletion, each position therefore shows the file now at that index rather than a stale
         * page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // getItem calls filePaths.get(position), so a pageCount larger than the list makes
            // that call throw.
            return pageCount;
        }

        /**
         * Builds a fresh page for a position and registers it in fragments before setting its
         * arguments. If filePaths is null or empty it reloads the list; if the list is still empty
         * it shows a toast, pops the parent back stack and returns the page with no arguments. For
         * example, position 2 with paths a, b, c gets file c and position 2, and geo_loading is
         * true only if some alert lists c.
         */
        @Override
        public Fragment getItem(int position) {

            SyneZaPageFragment fragment = new SyneZaPageFragment();
            fragments.put(position, fragment);

            // If file paths have not been initialized, try reloading:
            if (filePaths == null || filePaths.size() == 0) {
                filePaths = fileStore.getJpgFiles("CrookCatcher");
                if (filePaths == null || filePaths.size() == 0) {
                    Toast.makeText(getActivity(), "No data found in the adapter", Toast.LENGTH_SHORT).show();
                    getParentFragmentManager().popBackStack();
                    return fragment;
                }
            }

            Bundle args = new Bundle();
            args.putString("file", filePaths.get(position));
            args.putInt("position", position);
            args.putBoolean("geo_loading", containsAlertFile(alerts, filePaths.get(position)));
            fragment.setArguments(args);
            fragment.setPanelProvider(panelProvider);

            return fragment;
        }

        public SyneZaPageFragment getFragment(int position) {
            // Returns null for any position the pager has not built yet or has already destroyed.
            return fragments.get(position);
        }

    }

}
