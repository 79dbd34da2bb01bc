// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import android.os.IBinder;

final class PublisherAdViewLoadedListenerProxy extends BaseBinderProxy implements IOnPublisherAdViewLoadedListener {
    PublisherAdViewLoadedListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
    }
}
