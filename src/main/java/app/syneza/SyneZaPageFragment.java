/*
 * Shows one pager page: a photo file scaled to the screen type, its last-modified time and date,
 * and a location button shown only when EXIF holds coordinates. updateLocationButton reads the
 * EXIF location into a field; it runs when the view is built and again when the host reloads after
 * an alert. showLocationInfo uses that field to build a dialog with the address, coordinates,
 * accuracy and a directions link. The address is resolved by a background task and cached per
 * fragment. Tapping the photo expands the host's panel when it is anchored, through the provider
 * the host sets.
 */
package app.syneza;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.feature.Utils;
import app.setup.BaseFragment;
import app.setup.GlideHelper;

import com.melterex.crookcatches.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;

public class SyneZaPageFragment extends BaseFragment {

    /**
     * Set by the host; it is null-checked on each tap, and the panel is fetched at tap time.
     */
    PanelProvider panelProvider;
    /**
     * The EXIF location, refreshed by updateLocationButton; null means the file holds no
     * coordinates.
     */
    private Location location;
    private String filePath;
    /**
     * Cached address from the first completed lookup; later tasks return it without a lookup. The
     * value "error" is cached the same way.
     */
    private String address;
    private ViewGroup rootView;

    public interface PanelProvider {
        SlidingUpPanelLayout getSlidingPanel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the page view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_crooksdetail_page, container, false);

        // get file path
        Bundle args = getArguments();
        // The path is used for the image, the date text and EXIF reads.
        if (args != null && args.containsKey("file")) {
            filePath = args.getString("file");
        }

        // The button is optional in the layout; without it no listener is set.
        if (rootView.findViewById(R.id.btnShowLocationInfo) != null) {
            rootView.findViewById(R.id.btnShowLocationInfo).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLocationInfo();
                }
            });

        }

        PhotoView photoView = rootView.findViewById(R.id.cyverio_detail_image);

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expand the panel when it is anchored
                if (panelProvider != null && panelProvider.getSlidingPanel() != null) {
                    if (panelProvider.getSlidingPanel().getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        panelProvider.getSlidingPanel().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
            }
        });

        // alter scaletype according to screen type
        photoView.setScaleType(getString(R.string.screen_type).equals("phone") ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        GlideHelper.withActivity(getActivity())
                .load("file://" + filePath)
                .placeholder(R.color.material_grey_900)
                .error(R.color.material_red_500)
                .into(photoView);

        // setup date
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

        // The time shown comes from the file's modification time, not from EXIF; for a missing
        // file, File.lastModified returns 0, which gives the epoch.
        Date lastModified = new Date(new File(filePath).lastModified());
        String dateText = dateFormat.format(lastModified);
        String timeText = timeFormat.format(lastModified);

        TextView tvDate = rootView.findViewById(R.id.tv_date);
        if (tvDate != null) {
            tvDate.setText(timeText + " - " + dateText);
        }

        // show or hide location button
        updateLocationButton();

        return rootView;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setPanelProvider(PanelProvider panelProvider) {
        this.panelProvider = panelProvider;
    }

    /**
     * Needs location from updateLocationButton; without it, only a toast is shown.
     */
    public void showLocationInfo() {
        // show alert
        if (location == null) {
            Toast.makeText(getActivity(), "Failed to read location data", Toast.LENGTH_SHORT).show();
            return;
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_crooksdetail_location, true)
                .positiveText(R.string.dismiss)
                .title(R.string.location)
                .show();

        TextView tvAddress = (TextView) dialog.findViewById(R.id.tv_address);
        TextView tvCords = (TextView) dialog.findViewById(R.id.tv_cords);
        TextView tvAccuracy = (TextView) dialog.findViewById(R.id.tv_accuracy);

        // The task starts before the label is set, but onPostExecute runs on the UI thread after
        // this method returns, so "loading" is replaced rather than overwriting the result.
        new AddressTask(getActivity(), location, tvAddress).execute();

        String text = getString(R.string.map_estimatedAddress) + ": ";
        tvAddress.setText(Html.fromHtml("<b>" + text + "</b>" + "loading"));

        text = getString(R.string.map_latitude) + ": ";
        String longitudeLabel = getString(R.string.map_longitude) + ": ";
        tvCords.setText(Html.fromHtml("<b>" + text + "</b>" + location.getLatitude() + "<br/>"
                + "<b>" + longitudeLabel + "</b>" + location.getLongitude()));

        text = getString(R.string.map_accuracy) + ": ";
        tvAccuracy.setText(Html.fromHtml("<b>" + text + "</b>" + Math.round(location.getAccuracy()) + " meters"));

        // add click listener to button
        Button button = (Button) dialog.findViewById(R.id.btnOpenMaps);
        // Installation is checked when the dialog is built and again on each click.
        if (new Utils().isGoogleMapsInstalled(getActivity())) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (new Utils().isGoogleMapsInstalled(getActivity())) {
                        try {
                            // The directions URL carries latitude and longitude, for example
                            // "daddr=48.2,16.37". The explicit component targets the maps
                            // activity, and if that activity is not found, the same URI is sent
                            // without a component so any handler can open it.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + location.getLatitude() + "," + location.getLongitude()));
                            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + location.getLatitude() + "," + location.getLongitude()));
                            startActivity(intent);
                        }
                    }
                }
            });

        } else {
            // Google Maps is not installed: hide the button
            button.setVisibility(View.GONE);
        }


    }

    /**
     * EXIF is re-read on each call, so the button appears once a file gains coordinates.
     */
    public void updateLocationButton() {
        location = Utils.getLocationFromExif(filePath);

        View view = rootView.findViewById(R.id.btnShowLocationInfo);
        if (view != null) {
            view.setVisibility(location != null ? View.VISIBLE : View.GONE);
        }
    }

    /***
     * Fetches location address and sets it in the textview.
     */
    private class AddressTask extends AsyncTask<Void, Void, String> {
        Context context;
        Location location;
        TextView textView;

        public AddressTask(Context context, Location location, TextView textView) {
            this.context = context;
            this.location = location;
            this.textView = textView;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The cached address skips the lookup.
            if (address == null) {
                return new Utils().getAddressFromLocation(context, location);
            } else {
                return address;
            }
        }

        @Override
        protected void onPostExecute(String addressResult) {
            // If the fragment is detached, nothing is shown or cached, since getString needs an
            // attached fragment.
            if (textView != null && getActivity() != null) {
                address = addressResult;
                Log.i("CyverioDetailPageFrag", "onPostExecute: addressResult = " + addressResult);
                // A null or empty result is stored and shown as "error".
                if (address == null) {
                    address = "error";
                } else if (address.equals("")) {
                    address = "error";
                }

                String text = getString(R.string.map_estimatedAddress) + ": ";
                textView.setText(Html.fromHtml("<b>" + text + "</b>" + address));
            }
        }
    }
}
