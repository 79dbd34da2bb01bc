package app.setup;

/**
 * Defaults of the preferences that are read in more than one place. Each preference has one name
 * here: a null default means that nothing has been set yet.
 */
public class PreferenceDefaults {

    /** key_sound_alarm: a file under assets/sounds, or a content:// uri the user picked. */
    public static final String DEFAULT_ALARM_SOUND = "alarm.wav";

    /** key_email_sender_account: the signed-in Gmail account. */
    public static final String DEFAULT_EMAIL_ACCOUNT = null;

    /** key_email_subject. */
    public static final String DEFAULT_EMAIL_SUBJECT = null;

    /** key_email_sender_recipient: a comma separated list of addresses. */
    public static final String DEFAULT_EMAIL_RECIPIENT = null;
}
