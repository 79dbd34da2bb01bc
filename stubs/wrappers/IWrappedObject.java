// Stand-in for Play services' IObjectWrapper (com.google.android.gms.dynamic, in play-services-basement; not served).
package wrappers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IWrappedObject extends IInterface {
    abstract class Stub extends Binder implements IWrappedObject {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public static IWrappedObject asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWrappedObject) {
                return (IWrappedObject) local;
            }
            return () -> binder;
        }
    }
}
