// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbdd;

public interface IMediationAdapterListener extends IInterface {
    void onAdFailedToLoadWithError(zzbdd error) throws RemoteException;

    void onAdFailedToLoadWithMessage(int code, String message) throws RemoteException;

    void onAdFailedToLoadWithCode(int code) throws RemoteException;
}
