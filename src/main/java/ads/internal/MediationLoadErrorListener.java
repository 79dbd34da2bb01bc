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
            String string5 = this.mediationHolder.adapter.getClass().getCanonicalName();
            int n = adError.getCode();
            String string6 = adError.getMessage();
            String string7 = adError.getDomain();
            // The capacity hint of 87 is the 76 characters of fixed text plus 11 for the longest
            // int, "-2147483648". String.valueOf counts a null message or domain as "null".
            AdLog.info(new StringBuilder(String.valueOf(string5).length() + 87 + String.valueOf(string6).length() + String.valueOf(string7).length()).append(string5).append("failed to loaded mediation ad: ErrorCode = ").append(n).append(". ErrorMessage = ").append(string6).append(". ErrorDomain = ").append(string7).toString());
            // The listener is told in three forms, the full error first. If one call throws
            // RemoteException, the calls after it are not made.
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
