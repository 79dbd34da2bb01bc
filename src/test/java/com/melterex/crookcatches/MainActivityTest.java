/*
 * Checks MainActivity's start-up routing and lifecycle under Robolectric. Each test starts it
 * through the package's launch intent plus extras, then idles the main looper 200 ms so posted and
 * short-delayed work settles. Tests cover the five-tab pager and which indices it refuses, page
 * choice from launch extras, premium gates after rotation, restart with a single MainFragment,
 * opening a picture by path, and the app-lock pattern check. Only owned purchases are set on
 * BillingClient here, so tearDown clears just that list.
 */
package com.melterex.crookcatches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.melterex.crookcatches.config.MainConfigFragment;
import com.melterex.crookcatches.config.MyConfirmPatternActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import app.cyverio.MainFragment;
import app.syneza.SyneZaFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Intent launcher() {
        // Resolving the launch intent from the package manager starts MainActivity as the launcher
        // would, with the manifest's action and category.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melterex.crookcatches");
    }

    static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return c;
    }

    static void idle() {
        // idleFor advances the paused looper clock by 200 ms, running tasks delayed up to that
        // point, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @After
    public void tearDown() {
        BillingClient.setOwnedPurchasesForTest(Collections.emptyList());
    }

    @Test
    public void launcherShowsFiveTabsOnHomeAndThePlaceholderBouncesToSettings() {
        MainActivity a = start(launcher()).get();
        assertSame(a.getMainFragment(), a.getSupportFragmentManager().findFragmentById(R.id.container));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(5, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        // The pager opens on index 2 of five tabs.
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0);
        idle();
        // Selecting index 0 ends on index 1.
        assertEquals(1, pager.getCurrentItem());
        // Unpaid: the unlock tab stays.
        pager.setCurrentItem(4);
        idle();
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void premiumSkipsTheUnlockTab() throws Exception { // owned through the billing stand-in
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"unlock_ads\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        MainActivity a = start(launcher()).get();
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        idle();
        // For a premium user, selecting index 4 ends on index 3.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void launchExtrasPickListOrSettings() {
        // Each row is {showListPage, showConfigPage, expected page}: list alone gives 3, config
        // alone 1, and both 3, so the list page wins when both are set.
        for (int[] c : new int[][]{{1, 0, 3}, {0, 1, 1}, {1, 1, 3}}) {
            Intent intent = launcher().putExtra("showListPage", c[0] == 1).putExtra("showConfigPage", c[1] == 1);
            assertEquals(c[2], ((ViewPager) start(intent).get().findViewById(R.id.pager)).getCurrentItem());
        }
    }

    private static MainConfigFragment settings(MainActivity a) {
        for (Fragment f : a.getMainFragment().getChildFragmentManager().getFragments())
            if (f instanceof MainConfigFragment) return (MainConfigFragment) f;
        throw new AssertionError("no settings tab");
    }

    @Test
    public void afterRotationTheGatesStillFollowThePurchase() throws Exception {
        ActivityController<MainActivity> c = start(launcher());
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity in landscape; c.get() afterwards returns the
        // new instance.
        c.configurationChange();
        idle();
        // Opening action_message and flipping switchBar reaches a gate inside a settings screen; a
        // free user gets "Product not found".
        settings(c.get()).findPreference("action_message").performClick();
        idle();
        c.get().findViewById(R.id.switchBar).performClick();
        idle();
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());

        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"unlock_ads\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        // A new controller launched after the purchase is set starts premium; rotating back to
        // portrait checks the gate still opens in the recreated activity.
        c = start(launcher());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        idle();
        SwitchPreference breakIn = settings(c.get()).findPreference("key_detect_break_in");
        breakIn.performClick();
        assertTrue(breakIn.isChecked());
    }

    @Test
    public void restartRecreatesWithOneMainFragment() {
        ActivityController<MainActivity> c = start(launcher());
        MainActivity first = c.get();
        first.restartActivity();
        idle();
        assertTrue(c.get() != first);
        // Exactly one MainFragment means the recreated activity did not add a second one beside a
        // restored one.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
    }

    @Test
    public void openFilePathOpensThatPicture() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CrookCatcher");
        dir.mkdirs();
        // The picture lies in CrookCatcher on external storage and must exist for the path to be
        // opened.
        File jpg = new File(dir, "20240101_AAAAAAA.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity a = start(launcher().putExtra("openFilePath", jpg.getAbsolutePath())).get();
        Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The detail replaces the main fragment in the container with the path as its "file"
        // argument, and back returns to the main fragment.
        assertEquals(jpg.getAbsolutePath(), ((SyneZaFragment) shown).getArguments().getString("file"));
        a.onBackPressed();
        idle();
        assertSame(a.getMainFragment(), a.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void openFilePathOfADeletedPictureShowsTheMainScreen() {
        // This file is never created, so the missing picture falls back to the main screen.
        MainActivity a = start(launcher().putExtra("openFilePath",
                new File(Environment.getExternalStorageDirectory(), "CrookCatcher/20240101_AAAAAAA.jpg").getAbsolutePath())).get();
        assertSame(a.getMainFragment(), a.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void appLockAsksForThePatternAndOnlyAConfirmedPatternLetsIn() {
        // commit() stores the app-lock flag before the activity reads it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("key_app_lock", true).commit();
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            MainActivity a = start(launcher()).get();
            // The pattern screen is started for a result; feeding that result back decides whether
            // the activity finishes: canceled finishes it, OK keeps it.
            ShadowActivity.IntentForResult lock = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MyConfirmPatternActivity.class.getName(), lock.intent.getComponent().getClassName());
            shadowOf(a).receiveResult(lock.intent, result, null);
            assertEquals(result != Activity.RESULT_OK, a.isFinishing());
        }
    }
}
