/*
 * Wraps an IBinder as an ISignalsCallback proxy under the rtb signals callback descriptor, adding
 * no calls of its own.
 */
package ads.internal;

import android.os.IBinder;

public final class SignalsCallbackProxy
extends BaseBinderProxy
implements ISignalsCallback {
    SignalsCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.rtb.ISignalsCallback");
    }
}
