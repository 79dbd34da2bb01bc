/*
 * Converts an IBinder to IPlayStorePurchaseListener. A null binder gives null. A binder whose
 * local interface under the descriptor matches is returned directly. Any other binder is wrapped
 * in a PlayStorePurchaseListenerProxy.
 */
package ads.internal;

import android.os.IBinder;
import android.os.IInterface;

public final class PlayStorePurchaseListenerStub extends BaseBinderStub implements IPlayStorePurchaseListener {
    public static IPlayStorePurchaseListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns non-null only for an object in this process registered under
        // this descriptor.
        IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.purchase.client.IPlayStorePurchaseListener");
        if (iInterface instanceof IPlayStorePurchaseListener) {
            return (IPlayStorePurchaseListener) iInterface;
        }
        return new PlayStorePurchaseListenerProxy(iBinder);
    }

    protected PlayStorePurchaseListenerStub() {
        super(null);
    }
}
