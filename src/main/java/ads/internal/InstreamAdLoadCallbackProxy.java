/*
 * Wraps an IBinder as an IInstreamAdLoadCallback proxy under that interface's descriptor, adding
 * no calls of its own.
 */
package ads.internal;

import android.os.IBinder;

public final class InstreamAdLoadCallbackProxy
extends BaseBinderProxy
implements IInstreamAdLoadCallback {
    InstreamAdLoadCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.instream.client.IInstreamAdLoadCallback");
    }
}
