/*
 * Checks how premium status, read from BillingClient's configurable product and purchase lists,
 * drives the UI. Free users see the banner AdView and a mock unlock ad, and the premium gates in
 * settings refuse to switch on and offer the purchase. Owned purchases hide ads, the unlock tab
 * and the restore entry, and they open the gates. The lists are static, so tests set them before
 * or after launch to choose whether the activity starts free, and tearDown clears both. A premium
 * answer can replace the activity, so those tests keep the ActivityController and read the current
 * activity from it.
 */
package app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.MainConfigFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;


/** Premium status from the billing stand-in, the ads of free users, the premium gates and restore. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * An acknowledged purchase of unlock_ads with purchaseState 0; PRODUCT_UNLOCK_ADS gives the
     * same product at €2.99.
     */
    static final String OWNED_UNLOCK_ADS =
            "{\"productIds\":[\"unlock_ads\"],\"purchaseState\":0,\"purchaseToken\":\"test-token\",\"acknowledged\":true}";
    static final String PRODUCT_UNLOCK_ADS = "{\"productId\":\"unlock_ads\",\"type\":\"inapp\",\"price\":\"€2.99\"}";

    static MainActivity launch() {
        return launchController().get();
    }

    /** A premium answer remakes the activity: its controller hands out the one shown. */
    static ActivityController<MainActivity> launchController() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void ownUnlockAdsForTest() throws Exception {
        // Both lists are needed: product details so the store knows unlock_ads, and the owned
        // purchase so queries report it.
        BillingClient.setProductsForTest(Collections.singletonList(new SkuDetails(PRODUCT_UNLOCK_ADS)));
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(OWNED_UNLOCK_ADS, "")));
    }

    @After
    public void tearDown() {
        BillingClient.setProductsForTest(Collections.emptyList());
        BillingClient.setOwnedPurchasesForTest(Collections.emptyList());
    }

    private static MainConfigFragment configFragment(MainActivity activity) {
        // The settings fragment is found by type among the main fragment's children; the test
        // fails if it is not there.
        for (Fragment f : activity.getMainFragment().getChildFragmentManager().getFragments())
            if (f instanceof MainConfigFragment)
                return (MainConfigFragment) f;
        throw new AssertionError("no settings tab");
    }

    private static boolean stored(MainActivity activity, String key) {
        // Missing keys read as false, so a gate that never wrote its value counts as off.
        return activity.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    @Test
    public void freeUserGetsTheNoAdPathAndTheUnlockAd() {
        MainActivity activity = launch();

        assertFalse(activity.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());
        ViewGroup container = activity.findViewById(R.id.ad_container);
        // The AdView is expected as the last child of the container, after any other children.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        View premiumAd = activity.findViewById(R.id.ad_premium);
        assertEquals(View.VISIBLE, premiumAd.getVisibility());

        // The unlock button of the mock ad offers the purchase, which the store does not know.
        premiumAd.findViewById(R.id.btn_adView_premium_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedPurchaseReportsPremiumHidesAdsAndUnlockTab() throws Exception {
        ownUnlockAdsForTest();
        MainActivity activity = launch();

        assertTrue(activity.isPremium());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner).getVisibility());
        // Only VISIBLE fails here, so GONE and INVISIBLE both pass.
        assertTrue(activity.findViewById(R.id.ad_premium).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, activity.getMainFragment().getUnlockFragment().getView().getVisibility());
        // For premium users the restore preference is removed, so findPreference returns null.
        assertNull(configFragment(activity).findPreference("pref_restore_premium"));
    }

    @Test
    public void freeUserGatesOfferThePurchaseAndStayOff() {
        MainActivity activity = launch();
        MainConfigFragment config = configFragment(activity);

        for (String key : new String[]{"key_detect_break_in", "key_app_lock", "key_disguise_app"}) {
            // Resetting per key makes each assertion see the toast from that key's click, not one
            // left from the previous key.
            ShadowToast.reset();
            config.findPreference(key).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(key, "Product not found", ShadowToast.getTextOfLatestToast());
            assertFalse(key, stored(activity, key));
            // callChangeListener(true) returning false shows the listener itself vetoes switching
            // on, not only the click path.
            assertFalse(key, config.findPreference(key).callChangeListener(true));
        }
    }

    @Test
    public void premiumUserGatesOpen() throws Exception {
        ownUnlockAdsForTest();
        MainActivity activity = launch();

        configFragment(activity).findPreference("key_detect_break_in").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored(activity, "key_detect_break_in"));
    }

    @Test
    public void purchaseOnTheUnlockTabOpensTheGatesWithoutANewLaunch() throws Exception {
        BillingClient.setProductsForTest(Collections.singletonList(new SkuDetails(PRODUCT_UNLOCK_ADS)));
        // The activity starts free because no purchase is owned yet; setting the purchase
        // afterwards makes the store answer "already owned" to the buy click.
        ActivityController<MainActivity> controller = launchController();
        ownUnlockAdsForTest(); // the store answers "already owned"
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().getMainFragment().getUnlockFragment().getView().findViewById(R.id.btnUnlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is fetched again after the click because a premium answer can replace it,
        // leaving the earlier reference stale.
        MainActivity activity = controller.get();
        assertTrue(activity.isPremium());
        configFragment(activity).findPreference("key_detect_break_in").performClick();
        // No idle between click and check: once premium, the gate writes its value during the
        // click.
        assertTrue(stored(activity, "key_detect_break_in"));
    }

    @Test
    public void restoreWithNothingOwnedSaysNoPurchaseFound() {
        MainActivity activity = launch();

        configFragment(activity).findPreference("pref_restore_premium").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreOfAPurchaseMadeElsewhereRestartsTheApp() throws Exception {
        // The purchase is set after launch, so this activity starts free and only the restore
        // query finds it.
        MainActivity activity = launch();
        ownUnlockAdsForTest();

        configFragment(activity).findPreference("pref_restore_premium").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store answers "already owned": the app restarts and the new start finds the purchase.
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // A fresh launch queries the store again and comes up premium.
        assertTrue(launch().isPremium());
        // The premium token stays unset: premium comes from the store's answer only.
        SharedPreferences prefs = activity.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        assertFalse(BillingHelper.isPremiumTokenSet(activity));
        assertFalse(prefs.contains("key_ads_temp_token"));
    }
}
