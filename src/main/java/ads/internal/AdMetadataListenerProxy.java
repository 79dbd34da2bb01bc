/*
 * Binds an IBinder to the IAdMetadataListener interface descriptor as a proxy that adds no calls
 * of its own.
 */
package ads.internal;

import android.os.IBinder;

public final class AdMetadataListenerProxy
extends BaseBinderProxy
implements IAdMetadataListener {
    AdMetadataListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }
}
