package np;

/**
 * Called first in SetupActivity.onCreate: it shows no notice and does no work.
 */
public class StartupNotice {

    public static void show() {
    }
}
