package app.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import app.feature.Utils;
import app.setup.BaseFragment;

public class AboutMainFragment extends BaseFragment implements View.OnClickListener {

	private ViewGroup rootView;
	private LayoutInflater inflater;

	private void loadPromotions() {

		// Network I/O runs on a separate thread because Android rejects it on the main thread. The
		// result is posted back with runOnUiThread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> promotionLines = new ArrayList<>();
				try {
					URL url = new URL("https://www.appmaker.example/cc_apps_promote.txt");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(1000 * 60 * 1); // 1 min
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

					String inputLine;
					while ((inputLine = reader.readLine()) != null) {
						// Comment lines starting with # and blank lines are dropped. A file of "#
						// note", "", "Title", "Text", "imageUrl", "pkg" yields the list [Title,
						// Text, imageUrl, pkg].
						if (!inputLine.startsWith("#") && !inputLine.isEmpty())
							promotionLines.add(inputLine);
					}
					reader.close();

				} catch (Exception e) {
					// Any failure, from connecting through reading, is only logged, and no
					// promotion is shown.
					Log.d("MyTag", e.toString());
					return;
				}

				// If promotion is available
				if (promotionLines.isEmpty()) return;
				// The fragment may have been detached while the download ran, leaving no activity
				// to post to.
				if(getActivity() == null) return;

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPromotion(promotionLines);
					}
				});
			}
		});
		t.start();

	}

	/**
	 * If no app handles the link, for example a market: link with no store app installed, the
	 * exception is printed instead of crashing.
	 */
	private void openUrl(String link) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the lines in this order: title, summary, image URL, package id. With fewer than four
	 * lines, get throws before the card is added, and the catch records the exception, so neither
	 * the card nor the header appears.
	 */
	private void showPromotion(final ArrayList<String> promotionLines) {

		try {
			if(getActivity() == null) return;
			LinearLayout holder = rootView.findViewById(R.id.app_promotion_holder);
			ViewGroup cv = (ViewGroup) inflater.inflate(R.layout.app_promotion_layout, holder, false);

			((TextView) cv.findViewById(R.id.title)).setText(promotionLines.get(0));
			((TextView) cv.findViewById(R.id.summary)).setText(promotionLines.get(1));
			((ImageView) cv.findViewById(R.id.image)).setImageResource(R.drawable.ic_pictures_white_32dp);
			// The drawable set just above stays as a placeholder until Glide loads the image URL,
			// which then fades in center-cropped.
			Glide.with(this)
				.load(promotionLines.get(2))
				.transition(GenericTransitionOptions.with(R.anim.fade_in))
				.centerCrop()
				.into((ImageView)cv.findViewById(R.id.image));

			final String packageId = promotionLines.get(3);
			cv.findViewById(R.id.view_clickable_overlay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The fourth line of the file becomes the package id in a store
							// details link.
							openUrl("market://details?id=" + packageId);
						}
					});

			holder.addView(cv);
			// The section header is revealed only after a card has been added.
			rootView.findViewById(R.id.app_promotion_title).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AnalyticsUtils.recordExceptionWithKey("Exception in about app promotion", e);
			e.printStackTrace();
		}
	}

	private void shareApp() {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.melterex.crookcatches");
		String title = "Share";
		Intent chooser = Intent.createChooser(sendIntent, title);
		startActivity(chooser);
	}

	@Override
	public void onClick(View view) {
		// Each handled button opens its destination and then logs a click event. Ids not listed
		// fall through to default and do nothing.
		switch (view.getId()) {
			case R.id.btnPrivacy: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.appmaker.example/crookcatcher/privacy"));
				startActivity(intent);

				AnalyticsUtils.logEvent(getActivity().getApplication(), "Default", "Clicked privacy policy from About_Main");

			}
			break;
			case R.id.btnRate:
				openUrl("market://details?id=com.melterex.crookcatches");

				AnalyticsUtils.logEvent(getActivity().getApplication(), "Default", "Clicked rate app from About_Main");
				break;
			case R.id.btnShare:
				shareApp();
				AnalyticsUtils.logEvent(getActivity().getApplication(), "Default", "Clicked share app from About_Main");
				break;
			case R.id.btnTerms: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.appmaker.example/crookcatcher/terms"));
				startActivity(intent);

				AnalyticsUtils.logEvent(getActivity().getApplication(), "Default", "Clicked terms from About_Main");

			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.content), newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about_main, container, false);

		Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.content), ((MainActivity) getActivity()).getConfiguration());

		rootView.findViewById(R.id.btnRate).setOnClickListener(this);
		rootView.findViewById(R.id.btnShare).setOnClickListener(this);
		rootView.findViewById(R.id.btnTerms).setOnClickListener(this);
		rootView.findViewById(R.id.btnPrivacy).setOnClickListener(this);
		rootView.findViewById(R.id.about_card_change_history).setOnClickListener(this);

		TextView tVersion = rootView.findViewById(R.id.tv_version);

		// Gives, for example, "v1.2", or "v1.2 - Premium" when the activity reports premium.
		String version = "v" + new Utils().getAppVersionName(getActivity());
		boolean isPremium = false;
		// The suffix needs both a non-null getActivity() and a MainActivity that reports premium.
		if (getActivity() != null && ((MainActivity) getActivity()).isPremium()) isPremium = true;

		if (isPremium)
			version += " - Premium";
		tVersion.setText(version);

		TextView tMadeBy = rootView.findViewById(R.id.tv_about_madeBy);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		String strMadeBy = tMadeBy.getText().toString();
		// Swaps the fixed year written in the layout text for the current year. If the text lacks
		// that year, it stays as it is.
		strMadeBy = strMadeBy.replace("2021", String.valueOf(year));
		tMadeBy.setText(strMadeBy);

		// Started last, once the views it fills are in place. The card arrives later, and only if
		// the download succeeds.
		loadPromotions();

		return rootView;
	}

}
