/*
 * Wraps Firebase Analytics and Crashlytics calls. initUserProperties copies a fixed set of stored
 * settings into analytics user properties once, then records a flag in the same preferences so
 * later calls return early. logEventWithLabel builds an event bundle from category, action, an
 * optional label and a value, and logEvent supplies the marker that means no value. Exceptions are
 * recorded through recordExceptionWithKey, and RelocatedException lets a caller make a reported
 * exception point at a chosen source location.
 */
package com.melterex.crookcatches.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.setup.PreferenceDefaults;

public class AnalyticsUtils {

    /**
     * Preference flag that is stored as true after the one-time property upload; while it is true,
     * initUserProperties does nothing.
     */
    private static final String INIT_USER_PROPERTIES_KEY = "key_init_user_properties_2";

    /**
     * Each setting is read with its default and sent as a string, so boolean settings become
     * "true" or "false" through String.valueOf.
     */
    public static void initUserProperties(Context context) {
        // The defaults passed below are used only when a setting was never stored.
        SharedPreferences prefs = context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        boolean hasRun = prefs.getBoolean(INIT_USER_PROPERTIES_KEY,false);
        if (hasRun) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // General app settings
        firebaseAnalytics.setUserProperty("key_failsnum", prefs.getString("key_failsnum", "3"));
        firebaseAnalytics.setUserProperty("key_picturerotation", prefs.getString("key_picturerotation", "Auto"));
        firebaseAnalytics.setUserProperty("key_cameraShutterDelay", prefs.getString("key_cameraShutterDelay", "500"));
        firebaseAnalytics.setUserProperty("key_picture_config", prefs.getString("key_picture_config", "1"));
        // Property names do not always match the preference key that is read, as here and in
        // several settings below.
        firebaseAnalytics.setUserProperty("key_record_sound_duratio", prefs.getString("key_record_sound_duration", "15"));
        firebaseAnalytics.setUserProperty("key_sound_alarm", prefs.getString("key_sound_alarm", PreferenceDefaults.DEFAULT_ALARM_SOUND));
        firebaseAnalytics.setUserProperty("key_alarm_silence_after", prefs.getString("key_alarm_silence_after", "60"));

        String emailSender = prefs.getString("key_email_sender_account", PreferenceDefaults.DEFAULT_EMAIL_ACCOUNT);
        if (emailSender != null && emailSender.contains("@")) {
            firebaseAnalytics.setUserProperty("email_provider", emailSender.substring(emailSender.indexOf("@")));
        }

        // Sends whether a subject is present, not its text; the result is "false" only when no
        // subject is stored and the default is null.
        if (prefs.getString("key_email_subject", PreferenceDefaults.DEFAULT_EMAIL_SUBJECT) != null) {
            firebaseAnalytics.setUserProperty("key_email_subject", "true");
        } else {
            firebaseAnalytics.setUserProperty("key_email_subject", "false");
        }

        // General user settings
        firebaseAnalytics.setUserProperty("key_picture_enabled", String.valueOf(prefs.getBoolean("key_picture_enabled", true)));
        firebaseAnalytics.setUserProperty("key_geotag", String.valueOf(prefs.getBoolean("key_geotag", false)));
        firebaseAnalytics.setUserProperty("key_detect_break_in", String.valueOf(prefs.getBoolean("key_detect_break_in", false)));
        firebaseAnalytics.setUserProperty("key_analytics", String.valueOf(prefs.getBoolean("key_analytics", true)));

        // Trigger handler settings
        firebaseAnalytics.setUserProperty("key_show_alert_dialog", String.valueOf(prefs.getBoolean("key_show_alert_dialog", false)));
        firebaseAnalytics.setUserProperty("key_send_email", String.valueOf(prefs.getBoolean("key_send_email", false)));
        firebaseAnalytics.setUserProperty("key_enable_retry_email", String.valueOf(prefs.getBoolean("key_enable_retry_email", false)));
        firebaseAnalytics.setUserProperty("key_detect_sim_change", String.valueOf(prefs.getBoolean("key_detect_sim_card_change", false)));

        // Alert setting
        firebaseAnalytics.setUserProperty("key_show_alert_notificat", String.valueOf(prefs.getBoolean("key_show_alert_notification", true)));
        firebaseAnalytics.setUserProperty("key_hide_notis_on_lock", String.valueOf(prefs.getBoolean("key_hide_notifications_on_lock_screen", false)));
        firebaseAnalytics.setUserProperty("key_record_sound", String.valueOf(prefs.getBoolean("key_record_sound", false)));
        firebaseAnalytics.setUserProperty("key_alarm_sound_enabled", String.valueOf(prefs.getBoolean("key_alarm_sound_enabled", false)));

        // Security
        firebaseAnalytics.setUserProperty("key_app_lock", String.valueOf(prefs.getBoolean("key_app_lock", false)));
        firebaseAnalytics.setUserProperty("key_disguise_app", String.valueOf(prefs.getBoolean("key_disguise_app", false)));

        // The flag is set only after every property call, so an exception earlier leaves it unset
        // and the next call repeats the upload; apply writes it asynchronously.
        prefs.edit().putBoolean(INIT_USER_PROPERTIES_KEY, true).apply();
    }

    /**
     * Spaces in category, action and label become underscores, so "Alarm On" becomes "Alarm_On";
     * the action is also the Firebase event name, and both category and action are repeated as
     * bundle parameters.
     */
    public static void logEventWithLabel(Application application, String category, String action, String label, long value) {
        if (application == null) {
            return;
        }

        // A missing category or action drops the event after a verbose log, while a null
        // application returns without logging.
        if (category == null || action == null) {
            Log.v("AnalyticsUtils", "Category and action is required. category = " + category + "action = " + action);
            return;
        }

        category = category.replace(" ", "_");
        action = action.replace(" ", "_");

        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);

        if (label != null) {
            label = label.replace(" ", "_");
            params.putString("label", label);
        }

        // 124125121 marks "no value"
        if (value != 124125121) {
            // Any other value, including 0 or a negative number, is sent as the "value" parameter.
            params.putLong("value", value);
        }

        FirebaseAnalytics.getInstance(application).logEvent(action, params);
    }

    /**
     * Passes the marker, so the event carries neither a value nor a label.
     */
    public static void logEvent(Application application, String category, String action) {
        logEventWithLabel(application, category, action, null, 124125121);
    }

    /**
     * crashlytics.log adds the key as a log message sent with the next report, not as a custom
     * key.
     */
    public static void recordExceptionWithKey(String key, Throwable throwable) {
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        // The key is applied first, only when it is non-null, so the report carries it.
        if (key != null) {
            crashlytics.log(key);
        }
        crashlytics.recordException(throwable);
    }

    public static void recordException(Throwable throwable) {
        recordExceptionWithKey(null, throwable);
    }

    /**
     * Passing null as the screen class override lets Firebase use the activity's class name.
     */
    public static void trackScreen(Application application, Activity activity, String name) {
        FirebaseAnalytics.getInstance(application).setCurrentScreen(activity, name, null);
    }

    /**
     * Builds an exception whose top stack frame is the given class, method, file and line, placed
     * ahead of the frames captured where the exception was constructed.
     */
    public static class RelocatedException extends Exception {
        public RelocatedException(String message, String fileName, String methodName, String className, int lineNumber) {
            super(message);

            // Prepend a synthetic frame pointing at the given location
            StackTraceElement[] oldStackTrace = getStackTrace();
            // The new array is one element longer and the captured frames shift to index 1 onward,
            // which leaves slot 0 for the synthetic frame; 5 captured frames give 6.
            StackTraceElement[] stackTrace = new StackTraceElement[oldStackTrace.length + 1];
            System.arraycopy(oldStackTrace, 0, stackTrace, 1, oldStackTrace.length);
            stackTrace[0] = new StackTraceElement(className,methodName,fileName,lineNumber);
            setStackTrace(stackTrace);

        }
    }
}
