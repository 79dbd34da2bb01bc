/*
 * Tests SimChangeReceiver on a stored subscriber id that differs from the SIM serial the telephony
 * shadow reports. The GmailLoopback rule names the preference file and collects outgoing mail, and
 * the recipients checked come from it, since setUp writes none. The receiver's work finishes
 * asynchronously, so both tests wait with timeouts rather than checking at once.
 */
package com.melterex.crookcatches.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.melterex.crookcatches.utilities.GmailLoopback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.mail.internet.MimeMessage;

/** SIM change: a new SIM is stored and reported by email; without READ_PHONE_STATE the feature goes off. */
@RunWith(RobolectricTestRunner.class)
public class SimChangeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(GmailLoopback.PREFS, Context.MODE_PRIVATE);
    @Rule
    public final GmailLoopback gmail = new GmailLoopback();

    @Before
    public void setUp() {
        // The stored id ends in 1 while the SIM reports one ending in 2, so the first call sees a
        // change.
        prefs.edit().putBoolean("key_detect_sim_card_change", true).putString("key_subscriber_id", "8900000000000000001").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8900000000000000002");
    }

    private void simStateChanged() {
        new SimChangeReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
    }

    @Test
    public void newSimIsStoredAndEmailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        simStateChanged();

        // Waits up to the given timeout for a mail; null means none arrived.
        MimeMessage mail = gmail.next(10000);
        assertNotNull("no SIM change email", mail);
        assertEquals("a@example.com, b@example.org", GmailLoopback.recipients(mail));
        assertTrue(GmailLoopback.text(mail).contains("SIM"));
        // The new serial replaces the stored id, so it becomes the base for the next check.
        assertEquals("8900000000000000002", prefs.getString("key_subscriber_id", null));

        // The same SIM again is no change.
        simStateChanged();
        // The stored id now equals the SIM serial, so no second mail is sent.
        assertNull(gmail.next(1000));
    }

    @Test
    public void withoutPhoneStatePermissionTheFeatureIsSwitchedOff() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        simStateChanged();

        // Polls up to 100 times, 50 ms apart, about 5 seconds, for the feature flag to be cleared.
        for (int i = 0; i < 100 && prefs.getBoolean("key_detect_sim_card_change", true); i++) Thread.sleep(50);
        assertFalse(prefs.getBoolean("key_detect_sim_card_change", true));
        // Without the permission, the stored id is left as it was.
        assertEquals("8900000000000000001", prefs.getString("key_subscriber_id", null));
        assertNull(gmail.next(1000));
    }
}
