/*
 * Shows a pager of saved photos beside a map, keeping the map camera, the action bar title and
 * subtitle, the map overlays and the location menu item in step with whichever photo is selected.
 * onCreateView builds the layout, loads the file list and the optional "file" argument, then calls
 * setupMap and setupPager. Once the map is ready, the starting photo is shown after a short delay,
 * and each later page change goes through showPage to showCrook. showCrook reads the photo's EXIF
 * location and either moves the camera or shows a loading or no-location overlay. showCrook and
 * onCreateOptionsMenu share photoHasLocation and locationMenuItem, so the menu item's visibility
 * is right whichever of the two runs first.
 */
package app.syneza;

import com.google.android.gms.maps.model.Marker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;

import app.feature.Utils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class CyverioDetailFragment extends PhotoDetailFragment {
    /**
     * Holds the "file" argument from onCreateView until the delayed first showCrook runs after the
     * map is ready.
     */
    private String pendingFile;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why showCrook
     * checks it before changing visibility.
     */
    private MenuItem locationMenuItem;

    private void setupMap() {

        // Looks the map up among this fragment's child fragments, so it only works after
        // onCreateView has inflated the layout that holds it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        if (mapFragment == null) {
            Toast.makeText(getActivity(), "Error inflating map", Toast.LENGTH_SHORT).show();
            return;
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (map == null) {
                    return;
                }

                // Padding is set before the first camera move, so the first centering already uses
                // the padded area.
                setMapPadding();
                if (map.getUiSettings() != null) {
                    map.getUiSettings().setZoomControlsEnabled(true);
                }

                // Load the selected crook shortly after the map is ready
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // animate is false here, so the first camera move to the photo's location
                        // is not animated; pendingFile and startPosition come from the "file" argument
                        // read in onCreateView.
                        showCrook(startPosition, pendingFile, false);
                    }
                }, 50);

                // Returning true consumes the tap, so the map skips its default marker handling
                // and the current page's location info is shown instead.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        SyneZaPageFragment fragment = adapter.getFragment(pager.getCurrentItem());

                        if (fragment != null) {
                            fragment.showLocationInfo();
                        }

                        return true;
                    }
                });

                // If the style resource cannot be found, the exception is swallowed and the map
                // keeps its default style.
                try {
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_dark));
                } catch(Resources.NotFoundException e) {

                }
            }
        });
    }

    private void setupPager() {
        // container is the root view assigned in onCreateView, so setupPager must run after that
        // assignment.
        pager = container.findViewById(R.id.pager);

        adapter = new PhotoPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(final int position) {
                showPage(position);

                // A pending removal runs 300 ms after the page change, on pendingPosition. The
                // reset to -1 and false afterwards makes it run once.
                if (removePending) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deletePhoto(pendingPosition);
                            pendingPosition = -1;
                            removePending = false;
                        }
                    }, 300);
                }
            }

        });
    }

    private void showPage(int position) {
        // The file path comes from the page fragment at the pager's current item, while position
        // is passed on for the title. If the adapter has no fragment for that page, nothing
        // changes.
        SyneZaPageFragment fragment = adapter.getFragment(pager.getCurrentItem());

        if (fragment == null) {
            return;
        }

        // Load crook
        showCrook(position, fragment.getFilePath(), true);
    }

    private void showCrook(int position, String filePath, boolean animate) {

        // Recorded before any check, so onAlertFile and onConfigurationChanged see this path even
        // when the file turns out to be missing.
        selectedFile = filePath;

        if (filePaths == null) {
            filePaths = fileStore.getFiles("CrookCatcher");
        }

        // A file deleted from disk closes the detail view. The title, map and menu are then left
        // untouched.
        if (!new File(filePath).exists()) {

            // Close detail view
            getActivity().getSupportFragmentManager().popBackStack();

            Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (actionBar != null) {
            String path = filePaths.get(position);
            // Takes the seven characters that end four before the end of the path, so paths need
            // at least 11 characters. For example, a path ending in "1234567.jpg" gives the title
            // "1234567".
            actionBar.setTitle(path.substring(path.length() - 11, path.length() - 4));

            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

            // The subtitle is the file's last-modified time, shown in the device's medium date
            // format and time format, joined by " - ".
            Date date = new Date(new File(path).lastModified());
            String dateFormatted = dateFormat.format(date);
            String timeFormatted = timeFormat.format(date);

            actionBar.setSubtitle(dateFormatted+" - "+timeFormatted);
        }

        // Hide circles from previously selected crook
        if (marker != null) {
            // Fades out the previous photo's marker and accuracy circle before the new photo is
            // shown.
            animateCircleFade(marker, accuracyCircle);
        }

        // Reset the map overlays
        hideNoLocation();
        // Both overlays are cleared first, so at most one of them is shown again below.
        hideLocationLoading();

        // Show crook on map
        if (filePath != null) {

            // Returns null when the photo carries no usable location, which leads to the else
            // branch.
            Location location = Utils.getLocationFromExif(filePath);

            if (location != null) {
                // photoHasLocation is read by onCreateOptionsMenu, so a menu created later still shows the location item.
                photoHasLocation = true;
                hideNoLocation();
                hideLocationLoading();
                updateLocation(location);
                moveCamera(animate);
                if (locationMenuItem != null) {
                    locationMenuItem.setVisible(true);
                }

            } else {
                photoHasLocation = false;
                if (locationMenuItem != null) {
                    locationMenuItem.setVisible(false);
                }

                // No location yet: alert files get the loading overlay, all others get the
                // no-location overlay.
                if (containsAlertFile(alerts, filePath)) {
                    showLocationLoading();
                } else {
                    showNoLocation();
                }
            }
        }
    }

    private void moveCamera(boolean animate) {
        if (animate) {
            // Both branches zoom to level 15 on the latLng field. animate only picks a smooth pan
            // over an instant jump.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));
        }
    }

    private void setMapPadding() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Half the screen is padded off: the top half in portrait and the right half in landscape.
        // The camera then centers within the rest. For example, a portrait screen 1920 px tall
        // gets 960 px of top padding. Any other orientation leaves the padding as it was.
        if (((MainActivity)getActivity()).getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int pxToShow = dm.heightPixels / 2;
            map.setPadding(0, pxToShow, 0, 0);
        } else if (((MainActivity)getActivity()).getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int pxToShow = dm.widthPixels / 2;
            map.setPadding(0, 0, pxToShow, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the location info item is handled here. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_location_info:
                SyneZaPageFragment fragment = adapter.getFragment(pager.getCurrentItem());
                if (fragment != null) {
                    fragment.showLocationInfo();
                } else {
                    Toast.makeText(getActivity(), "Error - fragment could not be found", Toast.LENGTH_SHORT).show();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAlertFile(final String alertFile) {
        super.onAlertFile(alertFile);

        // Only an alert about the file on screen matters. After 250 ms that file is shown again,
        // so showCrook reads its location afresh.
        if (alertFile.equals(selectedFile)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Load file
                    showCrook(pager.getCurrentItem(), alertFile, true);
                    locationMenuItem.setVisible(true);
                }
            }, 250);
        }
    }

    @Override
    public void onPhotoRemoved() {
        // After a removal the current index may hold a different file, so that page is shown
        // again.
        showPage(pager.getCurrentItem());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The fragment is not adjusted in place. A new instance gets the selected file as its
        // "file" argument, so its onCreateView reopens the pager on the same photo, with padding
        // for the new orientation.
        Fragment newFragment = new CyverioDetailFragment();

        // Insert arguments
        Bundle args = new Bundle();
        args.putString("file", selectedFile);
        newFragment.setArguments(args);

        // Close detail view
        getActivity().getSupportFragmentManager().popBackStack();

        // Recreate detail fragment
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, newFragment, "CyverioDetailFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cyverio_detail_options_tablet, menu);
        locationMenuItem = menu.findItem(R.id.action_location_info);
        // Follows photoHasLocation from the most recent showCrook, because the menu may be created
        // after the first photo is shown.
        locationMenuItem.setVisible(photoHasLocation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_crooksdetail_tablet, container, false);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be used.
        setHasOptionsMenu(true);

        MyApplication.setNewPictureCount(0);

        // setElevation needs API 21, so older devices get no status bar strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusHeight = new Utils().getStatusBarHeight(getActivity());

            View shadeView = new View(getActivity());

            shadeView.setElevation(Utils.dpToPx(getActivity(), 5.0F));
            // ARGB color: black at alpha 0xAA (170 of 255), so partly see-through.
            shadeView.setBackgroundColor(0xAA000000);
            shadeView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusHeight
            ));
            // Inserted at index 0 so it comes first among the container's children, sized to the
            // status bar's height.
            this.container.addView(shadeView, 0);
        }

        noLocationView = this.container.findViewById(R.id.mapOverlay_nolocation);
        locationLoadingView = this.container.findViewById(R.id.mapOverlay_locationLoading);

        toolbar = this.container.findViewById(R.id.intruders_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Alerts must be loaded before any showCrook call, since showCrook checks them to choose
        // the loading overlay.
        loadAlertsFromActivity();

        filePaths = fileStore.getFiles("CrookCatcher");

        // popBackStack is asynchronous, so the rest of onCreateView still runs after this.
        if (filePaths == null || filePaths.size() == 0) {
            Toast.makeText(getActivity(), "Data not found", Toast.LENGTH_SHORT).show();
            this.getParentFragmentManager().popBackStack();
        }

        // pageCount is static, so every PhotoDetailFragment instance sees the count set here.
        PhotoDetailFragment.pageCount = filePaths.size();

        // The map callback runs later, after pendingFile and startPosition below are set, and then
        // the delayed first showCrook uses them.
        setupMap();

        Bundle bundle = getArguments();

        // Without a "file" argument, pendingFile stays null and startPosition keeps whatever value
        // it already held.
        if (bundle != null && bundle.containsKey("file")) {
            pendingFile = bundle.getString("file");
            // Must run before setupPager, which opens the pager at startPosition.
            startPosition = indexOfFile(filePaths, pendingFile);
        }

        setupPager();

        return this.container;
    }
}
