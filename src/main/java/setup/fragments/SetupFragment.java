/*
 * Base for setup pages that sets the horizontal padding of a page's contentView from the
 * orientation and screen class. Subclasses assign rootView in onCreateView. onViewCreated and
 * onConfigurationChanged both go through updateLayoutForConfig, which acts only when rootView is
 * set, a contentView exists and the host is SetupActivity.
 */
package setup.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.setup.BaseFragment;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;

public class SetupFragment extends BaseFragment {

    /**
     * Public so subclasses can assign it in onCreateView. It stays null until then, which
     * updateLayoutForConfig treats as nothing to do.
     */
    public ViewGroup rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Apply the horizontal padding matching the current configuration
        if (getActivity() != null && getActivity().getResources() != null && getActivity().getResources().getConfiguration() != null) {
            updateLayoutForConfig(getActivity().getResources().getConfiguration());
        }
    }

    public void updateLayoutForConfig(Configuration newConfig) {
        // Also guards against a configuration change that arrives before onCreateView has run.
        if (rootView == null) return;

        final View contentView = rootView.findViewById(R.id.contentView);
        if (contentView != null) {
            if (getActivity() instanceof SetupActivity) {
                applyHorizontalPadding(newConfig, contentView);
            }
        }

    }

    public void applyHorizontalPadding(Configuration newConfig, View contentView) {
        float padding;
        switch (newConfig.orientation) {

            case Configuration.ORIENTATION_PORTRAIT: {
                // screen_type is a resource string chosen per device class; any unrecognised value
                // gives zero padding.
                switch (getResources().getString(R.string.screen_type)) {
                    case "phone":
                        padding = getResources().getDimension(R.dimen.horizontal_margin_phone);
                        break;
                    case "7-inch-tablet":
                        padding = getResources().getDimension(R.dimen.horizontal_margin_600);
                        break;
                    case "10-inch-tablet":
                        padding = getResources().getDimension(R.dimen.horizontal_margin_720);
                        break;
                    default:
                        padding = 0;
                        break;
                }
                break;
            }

            // every other orientation uses the landscape margins
            default: {
                switch (getResources().getString(R.string.screen_type)) {
                    case "phone":
                        padding = getResources().getDimension(R.dimen.horizontal_margin_phone_land);
                        break;
                    case "7-inch-tablet":
                        padding = getResources().getDimension(R.dimen.horizontal_margin_600_land);
                        break;
                    case "10-inch-tablet":
                        padding = getResources().getDimension(R.dimen.horizontal_margin_720_land);
                        break;
                    default:
                        padding = 0;
                        break;
                }
                break;
            }
        }

        // getDimension returns pixels as a float and the cast truncates, so 24.75 becomes 24. Top
        // and bottom padding stay unchanged.
        int px = (int) padding;
        contentView.setPadding(px, contentView.getPaddingTop(), px, contentView.getPaddingBottom());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the padding when the activity handles a rotation itself instead of being
        // recreated.
        updateLayoutForConfig(newConfig);
    }
}
