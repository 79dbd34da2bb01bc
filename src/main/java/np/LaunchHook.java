package np;

/**
 * Called first in the pattern activities' onCreate: a hook that does no work and shows nothing.
 */
public class LaunchHook {

    public static void show() {
    }
}
