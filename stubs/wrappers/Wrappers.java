// Stand-in for Play services' ObjectWrapper (com.google.android.gms.dynamic, in play-services-basement; not served).
package wrappers;

public final class Wrappers {
    private Wrappers() {
    }

    // Only objects wrapped in this process could be unwrapped; with no Play services host nothing here wraps one.
    public static Object unwrap(IWrappedObject wrapped) {
        return null;
    }
}
