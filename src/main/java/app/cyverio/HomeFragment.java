/*
 * Builds the home page: a switch that turns device admin on or off, a status label, a version
 * label, and optional cards for rating, location, email setup and a message fetched from the web.
 * onCreateView wires the views and reads shared preferences to decide which cards appear. Whenever
 * a rate, location or email card is shown, it pushes the content holder down by a 104 dp top
 * margin. onResume re-syncs the switch with the system admin state and can remove the email card,
 * and onConfigurationChanged redoes the padding and the logo. The web message is downloaded on a
 * worker thread and applied on the UI thread.
 */
package app.cyverio;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.about.AboutFragment;
import com.afollestad.materialdialogs.MaterialDialog;
import app.feature.Utils;
import app.setup.BaseFragment;
import app.setup.PreferenceDefaults;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.MainConfigFragment;
import com.melterex.crookcatches.receivers.AdminReceiver;
import com.melterex.crookcatches.setup.SetupActivity;
import com.melterex.crookcatches.utilities.AnalyticsUtils;
import com.melterex.crookcatches.utilities.EmailUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    /**
     * Its checked state mirrors the system admin state. It is disabled while an admin request is
     * pending and re-enabled by the dialog's cancel listener or by refreshSwitch.
     */
    private SwitchCompat activateSwitch;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Identifies AdminReceiver as the admin to query, add or remove; onCreateView sets it before
     * any switch logic runs.
     */
    private ComponentName adminComponent;

    /**
     * Every view lookup in this class goes through this inflated layout, so it must be set before
     * updateContentLayout, updateHomeGraphic or any card method runs.
     */
    private ViewGroup rootView;
    /**
     * True only between showEmailCard and the onResume that hides the card again.
     */
    private boolean emailCardShown = false;

    /**
     * Builds an animation that slides v up by shrinking its top margin from the 104 dp card offset
     * to zero over 350 ms. The rate card's fade chain starts it on the content holder once the
     * card is GONE.
     */
    final Animation createSlideAnimation(final View v) {
        final int margin = Utils.dpToPx(getActivity(), 104.0F);
        final Animation slideUp = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets the top margin to exactly zero, and every other frame
                // interpolates. For example, with margin 312 and interpolatedTime 0.25, the top
                // margin is 312 - 78 = 234.
                if (interpolatedTime == 1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    // Changing LayoutParams alone does not lay the view out again, so each frame
                    // requests a layout pass.
                    v.requestLayout();
                } else {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.setMargins(0, margin - (int) (margin * interpolatedTime), 0, 0);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that this animation alters layout bounds rather than
                // only a drawing transform.
                return true;
            }
        };
        slideUp.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        slideUp.setDuration(350);
        // Keeps the final transformation applied after the animation ends.
        slideUp.setFillAfter(true);
        return slideUp;
    }

    private boolean isAdminActive() {
        // Queried live on each call rather than cached, so it reflects a grant or removal made
        // elsewhere.
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Only phones swap the logo: portrait gets the large logo and landscape the one-line logo,
     * each in its premium variant when MainActivity reports premium. Other screen types and
     * undefined orientations leave the image as the layout set it.
     */
    private void updateHomeGraphic(Configuration newConfig) {

        String screenType = getResources().getString(R.string.screen_type);
        boolean premium = ((MainActivity) getActivity()).isPremium();

        if (screenType.equals("phone")) {

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ImageView iv = rootView.findViewById(R.id.iv_home_graphic);
                iv.setImageResource(premium ? R.drawable.logo_large_premium : R.drawable.logo_large);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ImageView iv = rootView.findViewById(R.id.iv_home_graphic);
                iv.setImageResource(premium ? R.drawable.logo_one_line_premium : R.drawable.logo_one_line);
            }
        }
    }

    private void updateContentLayout(Configuration newConfig) {
        Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.contentView), newConfig);
    }

    /**
     * Shows the email card only when sending email is on and setup looks incomplete. That is the
     * case when the sender account is outside both Google mail domains, when EmailUtils says mail
     * cannot be sent, or when the Gmail scope flag is unset. A null account skips the domain test
     * and falls through to the later checks.
     */
    private boolean shouldShowEmailCard() {

        SharedPreferences sp = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
        boolean sendEmail = sp.getBoolean("key_send_email", false);
        if (!sendEmail) {
            return false;
        }
        String acc = sp.getString("key_email_sender_account", PreferenceDefaults.DEFAULT_EMAIL_ACCOUNT);
        if (acc != null && !acc.contains("@gmail.com") && !acc.contains("@googlemail.com")) {
            return true;
        }
        if (!EmailUtils.canSendEmail(getActivity())) {
            return true;
        }
        // Reached only for a Google mail account that can send; the card stays until
        // key_gmail_scope_updated becomes true.
        return !sp.getBoolean("key_gmail_scope_updated", false);
    }

    private boolean shouldShowRatePrompt() {

        // the rate prompt is not shown on Android 11 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }

        SharedPreferences sp = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
        int filesCount = sp.getInt("key_filenumber", 0);
        int numberOfPrompts = sp.getInt("key_number_of_rate_prompts", 0);
        // For example, 6 files and 2 earlier prompts gives true. showRateCard then raises the
        // count to 3, so the card shows at most three times, and a click in RateClickListener sets
        // the count to 100.
        return filesCount > 5 && numberOfPrompts < 3;
    }

    /**
     * Makes the email card visible and offsets the content holder by 104 dp so the card is not
     * covered. A click turns off email sending and opens SetupActivity on its email page.
     */
    private void showEmailCard(ViewGroup root) {

        FrameLayout contentHolder = root.findViewById(R.id.contentHolder);
        CardView emailCard = root.findViewById(R.id.home_card_email);
        emailCard.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentHolder.getLayoutParams();
        int margin = Utils.dpToPx(getActivity(), 104.0F);
        layoutParams.setMargins(0, margin, 0, 0);

        // This lets onResume hide the card and reset the margin once shouldShowEmailCard turns false.
        emailCardShown = true;

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
                // Clearing key_send_email makes shouldShowEmailCard return false on the next onResume,
                // which removes the card.
                sp.edit().putBoolean("key_send_email", false).apply();

                Intent setupIntent = new Intent(getActivity(), SetupActivity.class);
                setupIntent.putExtra("goToEmailPage", true);
                getActivity().startActivity(setupIntent);
            }
        });
    }

    /**
     * Uses the same layout step as the email card, for the location card; a tap opens the picture
     * settings through MainConfigFragment. onCreateView calls it when geotagging is on but
     * location is off.
     */
    private void showLocationCard(ViewGroup root) {

        FrameLayout contentHolder = root.findViewById(R.id.contentHolder);
        CardView locationCard = root.findViewById(R.id.home_card_location);
        locationCard.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentHolder.getLayoutParams();
        int margin = Utils.dpToPx(getActivity(), 104.0F);
        layoutParams.setMargins(0, margin, 0, 0);

        locationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainConfigFragment.showPictureFragment((MainActivity) getActivity());
            }
        });
    }

    /**
     * Downloads a remote message file on a new thread and keeps the non-blank lines that do not
     * start with #. The first kept line is the text, the second a link or none, the third whether
     * a dismiss button shows, and the fourth an integer id used to remember dismissal.
     */
    private void fetchHomeMessage() {

        Thread thr = new Thread(new Runnable() {

            public void run() {

                ArrayList<String> lines = new ArrayList<>();

                try {

                    URL url = new URL("https://www.appvendor.example/cc_home_message.txt");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Uses a 60 second connect timeout. Any failure while connecting or reading is
                    // recorded through AnalyticsUtils and nothing is shown.
                    conn.setConnectTimeout(60000);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("#") || line.isEmpty()) {
                            continue;
                        }
                        lines.add(line);
                    }
                    reader.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsUtils.recordExceptionWithKey("Exception when parsing cc_home_message.txt from web", e);
                    return;
                }

                // An empty file, or one holding only comments and blank lines, leaves the card
                // hidden and records nothing.
                if (lines.isEmpty()) {
                    return;
                }

                // Fewer than four kept lines, or a non-integer id, throws here; the outer catch
                // below catches and records it.
                try {
                    final String messageText = lines.get(0);
                    final String messageLink = lines.get(1);
                    // Boolean.parseBoolean gives true only for the word true in any letter case;
                    // anything else means no button.
                    final boolean showButton = Boolean.parseBoolean(lines.get(2));
                    final int messageId = Integer.parseInt(lines.get(3));

                    // Checked again inside the posted runnable, because getActivity() can become null
                    // between posting and running.
                    if (HomeFragment.this.getActivity() != null) {
                        // Views may only be changed on the UI thread, so the card update is posted
                        // there.
                        HomeFragment.this.getActivity().runOnUiThread(new Runnable() {

                                                   // Opens the message link in whatever app handles
                                                   // ACTION_VIEW for it, then logs the click.
                                                   private void openLink(String link, View view) {
                                                       Intent intent = new Intent(Intent.ACTION_VIEW);
                                                       intent.setData(Uri.parse(link));
                                                       HomeFragment.this.startActivity(intent);
                                                       AnalyticsUtils.logEvent(HomeFragment.this.getActivity().getApplication(), "Default", "Clicked home_message from web");
                                                   }

                                                   // Hides the card and stores
                                                   // key_home_message_displayed_<id>, so a later fetch
                                                   // of the same id with a button skips the card.
                                                   private void markMessageDisplayed(int id, View view) {
                                                       rootView.findViewById(R.id.home_card_website_message).setVisibility(View.GONE);
                                                       SharedPreferences sp = HomeFragment.this.getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
                                                       String key = "key_home_message_displayed_" + id;
                                                       sp.edit().putBoolean(key, true).apply();
                                                   }

                                                   @Override
                                                   public void run() {

                                                       if (HomeFragment.this.getActivity() == null) {
                                                           return;
                                                       }

                                                       // The dismissed flag is consulted only for messages
                                                       // with a button; a message without one shows on
                                                       // every fetch.
                                                       if (showButton) {
                                                           SharedPreferences sp = HomeFragment.this.getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
                                                           String key = "key_home_message_displayed_" + messageId;
                                                           boolean hasDisplayed = sp.getBoolean(key, false);
                                                           if (hasDisplayed) {
                                                               return;
                                                           }
                                                       }

                                                       rootView.findViewById(R.id.home_card_website_message).setVisibility(View.VISIBLE);
                                                       TextView tv = rootView.findViewById(R.id.home_message_text);
                                                       tv.setText(messageText);

                                                       // The literal none means no link: the arrow is
                                                       // hidden and the card is made non-clickable.
                                                       if (!messageLink.equals("none")) {
                                                           rootView.findViewById(R.id.home_message_arrow).setVisibility(View.VISIBLE);
                                                           rootView.findViewById(R.id.home_card_website_message).setOnClickListener(view -> openLink(messageLink, view));
                                                       } else {
                                                           rootView.findViewById(R.id.home_message_arrow).setVisibility(View.GONE);
                                                           rootView.findViewById(R.id.home_card_website_message).setClickable(false);
                                                       }

                                                       if (showButton) {
                                                           rootView.findViewById(R.id.home_message_button).setVisibility(View.VISIBLE);
                                                           rootView.findViewById(R.id.home_message_button).setOnClickListener(view -> markMessageDisplayed(messageId, view));
                                                       }
                                                   }
                                               }
                        );
                    }
                } catch (Exception e) {
                    AnalyticsUtils.recordExceptionWithKey("Exception when showing cc_home_message.txt from web", e);
                    e.printStackTrace();
                }
            }
        });

        thr.start();
    }

    /**
     * Explains the admin request in a dialog. Continue opens the system add-admin screen with
     * request code 1, and refreshSwitch in onResume later resyncs the switch.
     */
    private void requestDeviceAdmin() {

        String adminSelectText = getString(R.string.add_admin_extra_app_text) +
                "\n\n" + getString(R.string.setup_activate_dialog_uninstall_note);

        new MaterialDialog.Builder(getActivity())
                .content(adminSelectText)
                .positiveText(R.string.action_continue)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.add_admin_extra_app_text));
                        startActivityForResult(intent, 1);
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // When the state changes, setChecked(false) also fires the checked-change
                // listener, which calls removeActiveAdmin and shows the deactivated label.
                activateSwitch.setChecked(false);
                activateSwitch.setEnabled(true);
            }
        })
                .show();
    }


    /**
     * When offline, nothing happens and the prompt count is left unchanged.
     */
    private void showRateCard(ViewGroup root) {

        if (!Utils.isNetworkConnected(getActivity())) {
            return;
        }

        SharedPreferences sp = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
        // The count rises each time the card is shown, not when it is clicked;
        // shouldShowRatePrompt stops showing it at 3.
        int numberOfPrompts = sp.getInt("key_number_of_rate_prompts", 0) + 1;
        sp.edit().putInt("key_number_of_rate_prompts", numberOfPrompts).apply();

        FrameLayout contentHolder = root.findViewById(R.id.contentHolder);
        CardView rateCard = root.findViewById(R.id.home_card_rate);
        rateCard.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentHolder.getLayoutParams();
        int margin = Utils.dpToPx(getActivity(), 104.0F);
        layoutParams.setMargins(0, margin, 0, 0);

        // The listener gets the card and the holder so it can fade the card and slide the holder
        // up after a click.
        rateCard.setOnClickListener(new RateClickListener(this, rateCard, contentHolder));
    }

    /**
     * Re-reads the admin state so the switch matches the system after returning from the add-admin
     * screen, and re-enables it after a pending request. When the state changes, setChecked fires
     * the checked-change listener.
     */
    private void refreshSwitch() {

        boolean isActive = isAdminActive();
        activateSwitch.setChecked(isActive);
        activateSwitch.setEnabled(true);
        updateSwitchStatus(isActive);
    }

    private void updateSwitchStatus(boolean isActive) {

        TextView switchStatusLabel = rootView.findViewById(R.id.tv_home_switch_status);

        if (isActive) {
            switchStatusLabel.setText(R.string.activated);
            switchStatusLabel.setTextColor(getResources().getColor(R.color.material_green_500));
        } else {
            switchStatusLabel.setText(R.string.deactivated);
            switchStatusLabel.setTextColor(getResources().getColor(R.color.material_red_500));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSwitch();

        // This only hides a card that was shown in this view. A card that becomes needed later
        // appears only when the view is created again. The margin stays while another card shows.
        boolean hide = !shouldShowEmailCard() && emailCardShown;
        if (hide) {
            CardView emailCard = rootView.findViewById(R.id.home_card_email);
            emailCard.setVisibility(View.GONE);
            FrameLayout mainContent = rootView.findViewById(R.id.contentHolder);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
            if (rootView.findViewById(R.id.home_card_rate).getVisibility() != View.VISIBLE
                    && rootView.findViewById(R.id.home_card_location).getVisibility() != View.VISIBLE)
                layoutParams.setMargins(0, 0, 0, 0);
            emailCardShown = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies padding and the logo for the new orientation; card margins are left as they
        // are.
        updateContentLayout(newConfig);
        updateHomeGraphic(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        // Initial layout comes from getConfiguration. Later changes arrive through
        // onConfigurationChanged.
        updateContentLayout(((MainActivity) getActivity()).getConfiguration());
        updateHomeGraphic(((MainActivity) getActivity()).getConfiguration());

        SharedPreferences sp = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);

        // Both values must be set before isAdminActive is called below.
        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getActivity(), AdminReceiver.class);

        activateSwitch = rootView.findViewById(R.id.switch_compat_activate);
        // The initial state is set before the listener is attached, so it triggers neither an
        // admin request nor a removal.
        activateSwitch.setChecked(isAdminActive());
        updateSwitchStatus(isAdminActive());

        activateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking while admin is already active does nothing. Otherwise the dialog opens
                // and the switch stays disabled until the dialog is cancelled or refreshSwitch
                // runs.
                if (isChecked) {
                    if (!isAdminActive()) {
                        requestDeviceAdmin();
                        activateSwitch.setEnabled(false);
                    }
                } else {
                    // Unchecking removes admin at once, with no confirmation.
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    updateSwitchStatus(false);
                }
            }
        });

        View infoButton = rootView.findViewById(R.id.ibtn_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).replaceFragment(new AboutFragment(), "fragment_about");
            }
        });

        View helpButton = rootView.findViewById(R.id.home_card_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new AboutFragment();
                Bundle args = new Bundle();
                args.putInt("page", 1); // start on help page
                fragment.setArguments(args);
                ((MainActivity) getActivity()).replaceFragment(fragment, "fragment_about");
            }
        });

        // display version name
        String version = new Utils().getAppVersionName(getActivity()).substring(0, 3);
        // The label shows only the first three characters of the version name, so a name shaped
        // d.d.d shows as d.d.
        TextView versionTextView = rootView.findViewById(R.id.tv_version);
        versionTextView.setText("CrookCatcher v" + version);

        // Runs asynchronously, so the web card may appear after this method returns.
        fetchHomeMessage();

        // Cards are decided once per view creation. Rate, location and email cards can be visible
        // together and share the same 104 dp offset.
        if (shouldShowRatePrompt()) {
            showRateCard(rootView);
        }
        if (sp.getBoolean("key_geotag", false) && !Utils.isLocationEnabled(getActivity())) {
            showLocationCard(rootView);
        }
        if (shouldShowEmailCard()) {
            showEmailCard(rootView);
        }

        return rootView;
    }
}
