/*
 * Handles a tap on the home rate card. It thanks the user, opens the app's store listing through a
 * market: URI, sets the prompt count to 100 so shouldShowRatePrompt's limit of 3 is exceeded for
 * good, and logs the click. After a 1 second delay, FadeOutRunnable fades the card and
 * AnimateRunnable slides the content up.
 */
package app.cyverio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

class RateClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;
    final CardView cardView;
    final FrameLayout contentLayout;

    RateClickListener(HomeFragment homeFragment, CardView cardView, FrameLayout contentLayout) {
        this.homeFragment = homeFragment;
        this.cardView = cardView;
        this.contentLayout = contentLayout;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this.homeFragment.getActivity(), this.homeFragment.getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.melterex.crookcatches"));
        try {
            this.homeFragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = this.homeFragment.getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
        sp.edit().putInt("key_number_of_rate_prompts", 100).apply();
        AnalyticsUtils.logEvent(this.homeFragment.getActivity().getApplication(), "Default", "Clicked rate from home prompt");
        // The Handler uses the looper of the thread running onClick, so the fade starts on that
        // same UI thread.
        new Handler().postDelayed(new FadeOutRunnable(this), 1000);
    }
}
