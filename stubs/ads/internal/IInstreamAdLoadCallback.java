// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import android.os.IInterface;

public interface IInstreamAdLoadCallback extends IInterface {
}
