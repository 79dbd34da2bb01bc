/*
 * Shows a pager of stored photos above a map inside a sliding panel, and marks each photo's EXIF
 * location on the map. onCreateView reads the file list, configures the panel, starts the
 * asynchronous map load and then builds the pager at the requested start page. The first layout
 * pass measures the map overlay and opens the panel; from then on, slide offsets become bottom
 * padding on the map. loadFile is the shared step: the map-ready callback, page selection, photo
 * removal and alerts all call it. It reads the file's EXIF location and shows either the map
 * position, a loading overlay or a no-location overlay.
 */
package app.syneza;

import com.google.android.gms.maps.model.Marker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.feature.Utils;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.PageTransformer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/***
 * performs the following:
 *  - displays map header/footer
 *  - instantiates map
 *  - loads display data
 */

public class SyneZaFragment extends PhotoDetailFragment {

    /**
     * Path from the "file" argument; the map-ready callback passes it to loadFile once the map
     * exists.
     */
    private String pendingFile;
    /**
     * Pixel height of the map overlay view, measured in the first global layout pass; until then
     * it is 0, so any padding derived from it is 0.
     */
    int mapOverlayHeight;
    public SlidingUpPanelLayout slidingLayout;
    /**
     * Gates the panel listeners. In non-anchored mode the first layout pass sets it; in anchored
     * mode it is set when the panel first reaches ANCHORED.
     */
    public boolean mapReady = false;
    /**
     * True only when the screen_type resource is "phone" and the orientation is not landscape; it
     * is recomputed on every configuration change.
     */
    public boolean anchorPanelEnabled = false;

    /**
     * Returns slidingLayout as it is at call time, so page fragments reach the current layout;
     * this is null before setupSlidingPanel runs.
     */
    public SyneZaPageFragment.PanelProvider slidingPanelProvider = new SyneZaPageFragment.PanelProvider() {
        @Override
        public SlidingUpPanelLayout getSlidingPanel() {
            return slidingLayout;
        }
    };

    /**
     * Recomputes anchoring, then on the next layout pass either restores the halfway anchor or,
     * 100 ms later, turns anchoring off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        anchorPanelEnabled = getString(R.string.screen_type).equals("phone") && ((MainActivity) getActivity()).getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (anchorPanelEnabled) {
                            slidingLayout.setAnchorPoint(0.5f);
                        } else {
                            // apply after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // An anchored panel is moved to EXPANDED before the anchor
                                    // point becomes 1, the top, where anchored and expanded
                                    // coincide.
                                    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                    }

                                    // disable anchored state
                                    slidingLayout.setAnchorPoint(1f);
                                }
                            }, 100);
                        }

                        slidingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A container from an earlier call is detached first; if the inflate below throws
        // InflateException, the catch keeps that previous view and it is returned again.
        if (container != null) {
            ViewGroup oldParent = (ViewGroup) container.getParent();
            if (oldParent != null) {
                oldParent.removeView(container);
            }
        }

        try {
            container = (ViewGroup) inflater.inflate(R.layout.fragment_crooksdetail, parent, false);
        } catch (InflateException e) {}

        setHasOptionsMenu(true);

        MyApplication.setNewPictureCount(0);

        // check if we should anchor sliding panel
        anchorPanelEnabled = getString(R.string.screen_type).equals("phone") && ((MainActivity) getActivity()).getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        noLocationView = container.findViewById(R.id.mapOverlay_nolocation);
        locationLoadingView = container.findViewById(R.id.mapOverlay_locationLoading);

        toolbar = container.findViewById(R.id.intruders_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadAlertsFromActivity();

        // The file list from the store; pageCount is its size.
        filePaths = fileStore.getFiles("CrookCatcher");

        // popBackStack is asynchronous, so the rest of this method still runs after the toast.
        if (filePaths == null || filePaths.size() == 0) {
            Toast.makeText(getActivity(), "Data not found", Toast.LENGTH_SHORT).show();
            getParentFragmentManager().popBackStack();
        }

        pageCount = filePaths.size();

        setPanelProvider(slidingPanelProvider);

        // The panel comes before the map because the map callback's loadFile and the panel
        // provider read slidingLayout.
        setupSlidingPanel();
        initMap();

        // get file to load
        Bundle args = getArguments();
        // The map callback loads pendingFile, and the pager starts at startPosition. Both must be set
        // before setupPager runs and before the map callback fires.
        if (args != null && args.containsKey("file")) {
            pendingFile = args.getString("file");
            startPosition = indexOfFile(filePaths, pendingFile);
        }

        // setup pager
        setupPager();

        return container;
    }

    /***
     * Initializes the map asynchronously. Once the map is ready,
     * the pending file is loaded.
     */
    private void initMap() {

        // The map fragment is declared in the inflated layout; if it is missing, map stays null
        // and no file is loaded by this path.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        if (mapFragment == null) {
            Toast.makeText(getActivity(), "Error inflating map", Toast.LENGTH_SHORT).show();
            return;
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                if (map != null) {
                    if (anchorPanelEnabled) {
                        // 50% of map is visible at start
                        map.setPadding(0, 0, 0, Math.round(mapOverlayHeight * 0.5f));
                    } else {
                        map.setPadding(0, 0, 0, 0);
                    }

                    if (map.getUiSettings() != null) {
                        map.getUiSettings().setZoomControlsEnabled(true);
                    }

                    // Returning true consumes the click, so the map's default marker behaviour
                    // (info window, camera centring) does not run; the current page's location
                    // dialog opens instead.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // marker was clicked. show the popup.
                            SyneZaPageFragment fragment = adapter.getFragment(pager.getCurrentItem());

                            if (fragment != null) {
                                fragment.showLocationInfo();
                            }
                            return true;
                        }
                    });


                    // loadRawResourceStyle throws NotFoundException when the raw resource is
                    // absent; the map then keeps its default style.
                    try {
                        // apply dark map style
                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_dark));
                    } catch (Resources.NotFoundException e) {
                        // Failed to find style json
                    }

                    // finished initializing map - load the file
                    loadFile(pendingFile, false);
                }
            }


        });

    }

    /**
     * Configures the panel and registers three listeners: slide offsets become map padding, state
     * changes recentre the camera, and a one-shot layout listener measures the overlay and opens
     * the panel.
     */
    private void setupSlidingPanel() {
        slidingLayout = container.findViewById(R.id.sliding_layout);

        // disable default overlay
        slidingLayout.setOverlayed(false);

        // removes black transparency on top of map when sliding up
        slidingLayout.setCoveredFadeColor(Color.TRANSPARENT);

        // phones in portrait mode only
        if (anchorPanelEnabled) {
            // anchor the panel halfway
            slidingLayout.setAnchorPoint(0.5f);
        }

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // Slide offsets are ignored until the map is marked ready and the map callback has
                // set map. mapOverlayHeight may still be 0 before then.
                if (!mapReady || map == null)
                    return;

                // Padding is the overlay height times the offset, capped at half. With 800 px,
                // offset 0.3 gives 240 px, and offset 0.8 gives 400 px.
                if (slideOffset > 0.5f) {
                    map.setPadding(0, 0, 0, Math.round(mapOverlayHeight * 0.5f));
                } else {
                    map.setPadding(0, 0, 0, Math.round(mapOverlayHeight * slideOffset));
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Collapsing recentres only once the map is ready. Reaching ANCHORED always
                // recentres, and in anchored mode it also marks the map ready, because this is the
                // state the layout listener requests first.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (!mapReady)
                        return;

                    moveMapCamera(true);

                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    if (anchorPanelEnabled) {
                        mapReady = true;
                    }

                    moveMapCamera(true);
                }
            }
        });

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Height is read here because the view has no size before layout.
                mapOverlayHeight = container.findViewById(R.id.mapOverlay).getHeight();

                if (anchorPanelEnabled) {
                    // The ANCHORED request is posted to the next message-loop turn instead of
                    // being made inside the layout callback; mapReady follows from the state
                    // listener.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        }
                    });
                } else {
                    // Without anchoring, the map counts as ready at once, and the panel expands
                    // fully after 250 ms.
                    mapReady = true;

                    // expand after a short delay
                    new Handler().postDelayed(() -> expandPanel(), 250);
                }

                // One-shot: later layout passes do not re-open the panel.
                slidingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            private void expandPanel() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        };

        slidingLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /***
     * Initalizes the cyverio pager view.
     */
    private void setupPager() {

        // setCurrentItem runs before the change listener is added, so the start page does not
        // trigger onPageSelected; the map callback loads the first file instead.
        pager = container.findViewById(R.id.pager);

        adapter = new PhotoPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        // set custom scroll animation
        pager.setPageTransformer(true, new PageTransformer());

        // start at the selected photo
        pager.setCurrentItem(startPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPageFile(position);

                // A pending removal runs 300 ms after the new page is selected, and the flags are
                // then cleared so it runs once.
                if (removePending) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    deletePhoto(pendingPosition);
                                    pendingPosition = -1;
                                    removePending = false;
                                }
                            }, 300);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * After 250 ms, reloads the file with a smooth camera move, then refreshes the current page's
     * location button, because the file's EXIF may now hold a location.
     */
    private void scheduleFileLoad(String filePath) {

        // schedule file load
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadFile(filePath, true);

                        SyneZaPageFragment fragment = adapter.getFragment(pager.getCurrentItem());
                        if (fragment != null)
                            fragment.updateLocationButton();
                    }
                }, 250);
    }

    /***
     * Loads the location info for the currently selected file.
     */
    private void loadPageFile(int position) {
        // The page is taken from pager.getCurrentItem(), and position is not read; if the adapter
        // has not yet created that fragment, nothing loads.
        SyneZaPageFragment fragment = adapter.getFragment(pager.getCurrentItem());

        if (fragment == null)
            return;

        // load intruder location
        loadFile(fragment.getFilePath(), true);
    }

    /***
     * Display data from a file.
     */
    private void loadFile(String filePath, boolean moveCamera) {

        // selectedFile is set before the existence check, so onAlertFile compares against the last
        // requested path.
        selectedFile = filePath;

        // refresh file list
        if (filePaths == null) {
            filePaths = fileStore.getFiles("CrookCatcher");
        }

        // A vanished file closes the screen, shows a toast and stops before any map work.
        if (!new File(filePath).exists()) {
            getActivity().getSupportFragmentManager().popBackStack();
            Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (actionBar != null) {
            // The title is the seven characters before the last four, so a path ending in
            // "1234567.jpg" gives "1234567"; the path must have at least 11 characters.
            actionBar.setTitle(filePath.substring(filePath.length() - 11, filePath.length() - 4));
        }

        // fade out the current marker
        if (marker != null) {
            // The previous marker and its accuracy circle are handed to animateCircleFade before
            // the new location is shown.
            animateCircleFade(marker, accuracyCircle);
        }

        // There are three outcomes: an EXIF location updates the map; a file with an alert entry
        // shows the loading overlay until onAlertFile reloads it; otherwise the no-location
        // overlay appears.
        Location location = Utils.getLocationFromExif(filePath);

        if (location != null) {
            photoHasLocation = true;
            hideNoLocation();
            hideLocationLoading();
            updateLocation(location);
            // While the panel is anchored the camera is not moved here; the ANCHORED state change
            // recentres it instead.
            if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
                moveMapCamera(moveCamera);
            }
        } else if (containsAlertFile(alerts, filePath)) {
            hideNoLocation();
            showLocationLoading();
        } else {
            hideLocationLoading();
            showNoLocation();
        }
    }

    /**
     * May arrive off the UI thread. runOnUiThread makes sure scheduleFileLoad creates its Handler
     * on the main looper, and only the file currently shown is reloaded.
     */
    @Override
    public void onAlertFile(String filePath) {
        super.onAlertFile(filePath);

        if (filePath.equals(selectedFile)) {
            // reload the selected file on the UI thread
            getActivity().runOnUiThread(() -> scheduleFileLoad(filePath));
        }
    }

    /**
     * After a removal, the page now current is loaded so the map matches it.
     */
    @Override
    public void onPhotoRemoved() {
        loadPageFile(pager.getCurrentItem());
    }

    /**
     * Does nothing without latLng, and expects map to be set. A smooth move keeps the current
     * zoom, while a jump sets zoom 14.
     */
    public void moveMapCamera(boolean smooth) {
        if (latLng == null) return;

        if (smooth) {
            // Move camera using old zoom
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        } else {
            // Move camera with zoom = 14 (streets)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
        }
    }

}
