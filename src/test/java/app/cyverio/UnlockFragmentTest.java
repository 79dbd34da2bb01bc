/*
 * Drives the unlock tab of MainActivity under Robolectric, with the product list on BillingClient
 * set per test. It checks the feature list, and what Buy does in three cases: no product is
 * configured, the device has no network, or a product exists but the purchase flow ends without
 * payment. Each test launches the activity, moves the pager to index 4 and drains the main looper
 * before touching views, because fragment creation and billing callbacks are posted there.
 * tearDown clears the static product list so products set in one test do not leak into the next.
 */
package app.cyverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.feature.BillingHelper;

/** The unlock tab: feature list, Buy without product, offline, and a purchase flow that ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UnlockFragmentTest {

    @After
    public void tearDown() {
        // The product list lives in a static on BillingClient, so it outlives the test instance
        // and must be emptied here.
        BillingClient.setProductsForTest(Collections.emptyList());
    }

    private static View openUnlockTab(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getMainFragment().getUnlockFragment().getView();
    }

    private static MainActivity launch() {
        // setup() runs create, start, resume and visible; the idle after it drains posted work
        // such as the billing connection result.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyWithoutProductSaysProductNotFound() {
        MainActivity activity = launch();
        View tab = openUnlockTab(activity);

        assertEquals(View.VISIBLE, tab.getVisibility());
        ListView features = tab.findViewById(R.id.listView);
        int count = activity.getResources().getStringArray(R.array.premium_features).length;
        // The adapter holds one header row plus one row per premium_features entry, so five
        // features would give six rows.
        assertEquals(count + 1, features.getAdapter().getCount()); // header + features

        tab.findViewById(R.id.btnUnlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyOfflineShowsNoNetworkDialog() {
        MainActivity activity = launch();
        View tab = openUnlockTab(activity);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network sends the click down the offline branch instead of a store query.
        shadowOf(cm).setActiveNetworkInfo(null);

        tab.findViewById(R.id.btnUnlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_network_message),
                ((MaterialDialog) dialog).getContentView().getText().toString());
        // Offline shows only the dialog; no "Product not found" toast is raised as well.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void givenProductShowsPriceAndPurchaseEndsUnpaid() throws Exception {
        // With this product set before launch, the button label becomes the unlock_premium string
        // followed by " / €2.99".
        BillingClient.setProductsForTest(Collections.singletonList(
                new SkuDetails("{\"productId\":\"unlock_ads\",\"type\":\"inapp\",\"price\":\"€2.99\"}")));
        MainActivity activity = launch();
        View tab = openUnlockTab(activity);

        TextView buyText = tab.findViewById(R.id.btnUnlockText);
        assertEquals(activity.getString(R.string.unlock_premium) + " / €2.99", buyText.getText().toString());

        tab.findViewById(R.id.btnUnlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The flow ends without payment (user canceled): no message, nothing stored, still free.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isPremium());
        assertFalse(activity.isFinishing());
        // Neither the premium token nor the temporary key is written when the flow ends unpaid.
        assertFalse(BillingHelper.isPremiumTokenSet(activity));
        assertFalse(activity.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .contains("key_ads_temp_token"));
    }
}
