/*
 * Relays a mediation adapter's load failure to a remote IMediationAdapterListener.
 * onAdFailedToLoad first logs the adapter class with the error's code, message and domain. It then
 * reports the same failure three ways, in order: as an error parcel, as code plus message, and as
 * code alone.
 */
package ads.internal;

import android.os.RemoteException;

import adcore.AdFailure;
import mediation.MediationAd;
import mediation.MediationLoadCallback;

final class MediationLoadErrorListener
implements MediationLoadCallback<MediationAd, Object> {
    final IMediationAdapterListener errorSource;
    final MediationAdapterHolder mediationHolder;

    MediationLoadErrorListener(MediationAdapterHolder mediationAdapter, IMediationAdapterListener errorHandler) {
        this.mediationHolder = mediationAdapter;
        this.errorSource = errorHandler;
    }

    @Override
    public final void onAdFailedToLoad(AdFailure adError) {
        try {
            // getClass uses the runtime class, so the log names the concrete adapter;
            // getCanonicalName can be null, for example for an anonymous class.
            String adapterName = this.mediationHolder.adapter.getClass().getCanonicalName();
            int code = adError.getCode();
            String message = adError.getMessage();
            String domain = adError.getDomain();
            AdLog.info(adapterName + "failed to loaded mediation ad: ErrorCode = " + code + ". ErrorMessage = " + message + ". ErrorDomain = " + domain);
            this.errorSource.onAdFailedToLoadWithError(adError.toErrorParcel());
            this.errorSource.onAdFailedToLoadWithMessage(adError.getCode(), adError.getMessage());
            this.errorSource.onAdFailedToLoadWithCode(adError.getCode());
            return;
        }
        catch (RemoteException remoteException) {
            AdLog.error("", remoteException);
            return;
        }
    }
}
