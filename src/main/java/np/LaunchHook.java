package np;

/**
 * Called first in the pattern activities' onCreate. Nothing in the app says what it did, so it
 * does nothing.
 */
public class LaunchHook {

    public static void show() {
    }
}
