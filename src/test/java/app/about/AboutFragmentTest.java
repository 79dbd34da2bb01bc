/*
 * Robolectric test that opens the About screen inside a real MainActivity and checks it through
 * its views. It sets up the activity, swaps AboutFragment into the container and drains the main
 * looper after each step so that fragment transactions and layout finish. It then reads tab titles
 * and the version label and clicks buttons. Each click is checked by taking the next started
 * intent from the activity's shadow, so clicks and their checks have to stay paired in order.
 */
package app.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About: three tabs, the main page's version and links, help rows, credit cards. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutTabsLinksHelpRowsAndCredits() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work so the setup's own fragment commits land before the
        // replace.
        shadowOf(Looper.getMainLooper()).idle();
        a.replaceFragment(new AboutFragment(), "fragment_about");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup about = (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.container).getView();

        TabLayout tabs = about.findViewById(R.id.tabs);
        String[] titles = a.getResources().getStringArray(R.array.about_tabs_titles);
        assertEquals(3, tabs.getTabCount());
        // Compares against the resource array rather than literal text, so the check holds in any
        // locale.
        for (int i = 0; i < 3; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        // The free build's label starts with v and lacks the premium suffix.
        assertTrue(version.startsWith("v") && !version.endsWith(" - Premium"));
        about.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.melterex.crookcatches", shadowOf(a).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, so the actual share intent is the one wrapped inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.melterex.crookcatches"));

        // Help: uninstall, restore premium and seven more rows; uninstall asks the system.
        ViewGroup help = about.findViewById(R.id.layout);
        assertEquals(9, help.getChildCount());
        help.getChildAt(0).findViewById(R.id.button).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(a).getNextStartedActivity().getAction());

        ((ViewPager) about.findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the pager build the third page before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup code = about.findViewById(R.id.about_credits_code_holder);
        // There is one card per entry of licensesCodeSources, and the first card's website button
        // opens the first entry of licensesCodeLinks.
        assertEquals(a.getResources().getStringArray(R.array.licensesCodeSources).length, code.getChildCount());
        code.getChildAt(0).findViewById(R.id.tbtn_website).performClick();
        assertEquals(a.getResources().getStringArray(R.array.licensesCodeLinks)[0], shadowOf(a).getNextStartedActivity().getDataString());
    }
}
