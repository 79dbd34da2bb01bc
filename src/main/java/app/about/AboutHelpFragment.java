/*
 * Builds the help tab as a vertical list of rows inflated into one layout. Three rows carry an
 * action button: uninstall, restore premium purchases, and a link to an external web page. The
 * other rows show text with an icon. onCreateView stores the inflater that every row builder uses,
 * so rows can only be added after it runs, and the order of its calls fixes the on-screen order.
 * Button clicks go through method references to small handlers that open a browser, restore
 * purchases or uninstall the app.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import app.feature.BillingHelper;
import app.feature.Utils;
import app.setup.BaseFragment;

public class AboutHelpFragment extends BaseFragment {

	private ViewGroup rootView;
	private LayoutInflater inflater;

	/**
	 * Skipped entirely when getActivity() returns null, so the row is simply absent.
	 */
	private void addDontKillMyAppRow(ViewGroup layout) {

		if (getActivity() == null) return;

		// The layout is passed only to get matching layout parameters. attachToRoot is false, so
		// the row appears only through the explicit addView below.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.preference_help_with_button, layout, false);

		((TextView) v.findViewById(R.id.title)).setText(R.string.help_dontkillmyapp_title);
		((TextView) v.findViewById(R.id.summary)).setText(R.string.help_dontkillmyapp_content);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pictures_white_32dp);
		Button button = v.findViewById(R.id.button);
		button.setText(R.string.help_dontkillmyapp_btn);
		button.setOnClickListener(this::openDontKillMyApp);
		layout.addView(v);

	}

	/**
	 * A null title or summary hides that text view, and an icon of 0 hides the image. For example,
	 * addHelpRow(layout, null, text, icon) shows only the summary and the icon. Views missing from
	 * the inflated layout are skipped.
	 */
	private void addHelpRow(ViewGroup layout, String title, String summary, int icon) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.preference_help, layout, false);

		TextView tTitle = v.findViewById(R.id.title);
		if (tTitle != null) {
			if (title != null)
				tTitle.setText(title);
			else tTitle.setVisibility(View.GONE);
		}

		TextView tSummary = v.findViewById(R.id.summary);
		if (tSummary != null) {
			if (summary != null)
				tSummary.setText(summary);
			else tSummary.setVisibility(View.GONE);
		}


		ImageView iIcon = v.findViewById(R.id.icon);
		if (iIcon != null) {
			if (icon != 0)
				iIcon.setImageResource(icon);
			else iIcon.setVisibility(View.GONE);
		}
		layout.addView(v);
	}

	private void addRestorePremiumRow(ViewGroup layout) {

		// Like the other button rows, this returns before inflating when there is no activity, so
		// the row is absent.
		if (getActivity() == null) return;

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.preference_help_with_button, layout, false);

		((TextView) v.findViewById(R.id.title)).setText(R.string.help_restore_premium_q);
		((TextView) v.findViewById(R.id.summary)).setText(R.string.help_restore_premium_a);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_credit_card_white_32dp);
		Button button = v.findViewById(R.id.button);
		button.setText(R.string.menu_action_restore);
		// Clears any drawables that the shared button layout puts on the button's sides.
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		button.setOnClickListener(this::restorePurchases);
		layout.addView(v);

	}

	private void addUninstallRow(ViewGroup layout) {

		if (getActivity() == null) return;

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.preference_help_with_button, layout, false);

		((TextView) v.findViewById(R.id.title)).setText(R.string.help_uninstall_q);
		TextView tSummary = v.findViewById(R.id.summary);
		// The uninstall row has only a title, so its summary view is hidden.
		tSummary.setVisibility(View.GONE);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_delete_white_32px);
		Button btnUninstall = v.findViewById(R.id.button);
		btnUninstall.setText(R.string.action_click_here);
		btnUninstall.setOnClickListener(this::uninstallApp);
		layout.addView(v);

	}

	private void openDontKillMyApp(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://www.dontkillmyapp.com"));
		startActivity(i);
	}

	private void restorePurchases(View view) {
		// A fresh BillingHelper is created on each click and given the current activity.
		new BillingHelper().restorePurchases(getActivity());
	}

	private void uninstallApp(View v) {
		uninstall(getActivity());
	}

	private void uninstall(Context context) {

		// The analytics event is logged before the uninstall helper is invoked.
		FirebaseAnalytics.getInstance(context).logEvent("uninstalling_app_from_help", null);

		Utils.uninstallApp(context);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// At creation the same padding helper uses getConfiguration(). Here the incoming
		// configuration is used instead.
		Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.layout), newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about_help, container, false);

		if (getActivity() != null && getActivity().getApplication() != null)
			AnalyticsUtils.trackScreen(getActivity().getApplication(), getActivity(), "About/Help");

		Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.layout), ((MainActivity) getActivity()).getConfiguration());

		LinearLayout layout = rootView.findViewById(R.id.layout);
		// Rows appear in call order: uninstall, restore premium, a note row, the external link
		// row, another note row, then four question and answer pairs.
		addUninstallRow(layout);

		addRestorePremiumRow(layout);

		// Note rows pass a null title, so only their summary text and icon show.
		addHelpRow(layout, null, getString(R.string.android12_warning_message_pt1), R.drawable.ic_baseline_android_24);
		addDontKillMyAppRow(layout);
		addHelpRow(layout, null, getString(R.string.help_4_digits), R.drawable.ic_number_4_outline_white_32dp);

		addHelpRow(layout, getString(R.string.help_fingerprint_q), getString(R.string.help_fingerprint_a), R.drawable.ic_fingerprint_white_32dp);
		addHelpRow(layout, getString(R.string.help_forgot_password_q), getString(R.string.help_forgot_password_a), R.drawable.ic_screen_lock_white_32dp);
		addHelpRow(layout, getString(R.string.help_erase_data_q), getString(R.string.help_erase_data_a), R.drawable.ic_delete_forever_white_32dp);
		addHelpRow(layout, getString(R.string.help_gmail_q), getString(R.string.help_gmail_a), R.drawable.ic_email_white_32dp);

		return rootView;
	}
}
