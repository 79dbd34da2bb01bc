package np;

/**
 * Called first in SetupActivity.onCreate. Nothing in the app says what it did, so it does nothing.
 */
public class StartupNotice {

    public static void show() {
    }
}
