/*
 * Builds the credits tab. It reads parallel string arrays from resources and turns each entry into
 * an inflated license card, stacked into one of three holders: translations, code or other
 * credits. onCreateView stores the inflater and root view that addCredit relies on, so cards can
 * only be built after that method has set them. Code and other cards get a website button that
 * opens their link, while translation cards hide it. Screen padding is applied at creation and
 * again on each configuration change.
 */
package app.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import app.feature.Utils;
import app.setup.BaseFragment;

public class AboutCreditsFragment extends BaseFragment {

	private ViewGroup rootView;
	private LayoutInflater inflater;

	/**
	 * Inflates one card with rootView supplying only layout parameters, since it is not attached.
	 * Fills whichever of source and license are non-null and appends the card to layout. A null
	 * link hides the website button instead of wiring it.
	 */
	private void addCredit(ViewGroup layout, String source, String license, final String link) {

		ViewGroup licenseLayout = (ViewGroup) inflater.inflate(R.layout.license_card, rootView, false);

		TextView tBtnWebsite = licenseLayout.findViewById(R.id.tbtn_website);
		if (link != null) {
			tBtnWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openUrl(link);
				}
			});
		} else {
			tBtnWebsite.setVisibility(View.GONE);
		}

		if (source != null) {
			TextView tvSource = licenseLayout.findViewById(R.id.tvSource);
			if (tvSource != null) tvSource.setText(source);
		}

		if (license != null) {
			// The license text goes into the view with the tvAuthor id.
			TextView tvLicense = licenseLayout.findViewById(R.id.tvAuthor);
			if (tvLicense != null) tvLicense.setText(license);
		}

		layout.addView(licenseLayout);
	}

	private void addSimpleCredit(ViewGroup layout, String source, String license) {

		// Passing a null link is what hides the website button on these cards.
		addCredit(layout, source, license, null);

	}

	private void openUrl(String link) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		startActivity(i);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.content), newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about_credits, container, false);

		if (getActivity() != null && getActivity().getApplication() != null)
			AnalyticsUtils.trackScreen(getActivity().getApplication(), getActivity(), "About/Credits");

		Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.content), ((MainActivity) getActivity()).getConfiguration());

		// Add licences
		LinearLayout transHolder = rootView.findViewById(R.id.about_credits_translations_holder);
		LinearLayout codeHolder = rootView.findViewById(R.id.about_credits_code_holder);
		LinearLayout otherHolder = rootView.findViewById(R.id.about_credits_other_holder);

		String[] translations = getActivity().getResources().getStringArray(R.array.licensesTranslations);
		String[] translationsAuthors = getActivity().getResources().getStringArray(R.array.licensesTranslationsAuthors);

		// Entry i of each array describes the same card, so the authors array must have at least
		// as many entries as translations or the indexing throws.
		for (int i = 0; i < translations.length; i++) {
			addSimpleCredit(transHolder, translations[i], translationsAuthors[i]);
		}

		String[] code = getActivity().getResources().getStringArray(R.array.licensesCodeSources);
		String[] codeAuthors = getActivity().getResources().getStringArray(R.array.licensesCodeAuthors);
		String[] codeLinks = getActivity().getResources().getStringArray(R.array.licensesCodeLinks);

		// The same pairing rule holds across three arrays: codeAuthors[i] and codeLinks[i]
		// describe code[i].
		for (int i = 0; i < code.length; i++) {
			addCredit(codeHolder, code[i], codeAuthors[i], codeLinks[i]);
		}

		String[] other = getActivity().getResources().getStringArray(R.array.licensesOther);
		String[] otherAuthors = getActivity().getResources().getStringArray(R.array.licensesOtherAuthors);
		String[] otherLinks = getActivity().getResources().getStringArray(R.array.licensesOtherLinks);

		for (int i = 0; i < other.length; i++) {
			addCredit(otherHolder, other[i], otherAuthors[i], otherLinks[i]);
		}

		return rootView;
	}

}
