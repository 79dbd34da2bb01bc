/*
 * Forwards ad lifecycle callbacks that arrive through the AdListenerStub base to an
 * AdEventListener. Each forwarding method checks that a listener was supplied before calling it. A
 * load failure arrives as a zzbdd error parcel and is converted with toAdFailure before the
 * listener sees it.
 */
package ads.internal;

import com.google.android.gms.internal.ads.zzbdd;

import adcore.AdEventListener;

public final class AdListenerAdapter
extends AdListenerStub {
    /**
     * May be null; in that case every forwarding method below returns without doing anything.
     */
    private final AdEventListener listener;

    public AdListenerAdapter(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public final void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public final void onAdFailedToLoadCode(int code) {
    }

    @Override
    public final void onAdImpression() {
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    @Override
    public final void onAdLeftApplication() {
        if (listener != null) {
            listener.onAdLeftApplication();
        }
    }

    @Override
    public final void onAdFailedToLoadWithError(zzbdd errorParcel) {
        if (listener != null) {
            listener.onAdFailedToLoad(errorParcel.toAdFailure());
        }
    }

    @Override
    public final void onAdOpened() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
