/*
 * Base for local IOnPublisherAdViewLoadedListener implementations. Its static asInterface returns
 * null for a null binder and the local object when the binder lives in this process under the
 * descriptor. Otherwise it returns a PublisherAdViewLoadedListenerProxy.
 */
package ads.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PublisherAdViewLoadedListenerStub extends BaseBinderStub implements IOnPublisherAdViewLoadedListener {
    public static IOnPublisherAdViewLoadedListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
        // A local object found under the descriptor but of another type fails this check, so the
        // caller gets a proxy instead.
        if (queryLocalInterface instanceof IOnPublisherAdViewLoadedListener) {
            return (IOnPublisherAdViewLoadedListener) queryLocalInterface;
        }
        return new PublisherAdViewLoadedListenerProxy(binder);
    }

    protected PublisherAdViewLoadedListenerStub() {
        super(null);
    }
}
