/*
 * Declares the binder interface of an ad manager. It covers lifecycle control (pause, resume,
 * stopLoading, refresh, destroy), loading and showing ads, and setters for the ad unit, size, ad
 * and video options, mute and immersive mode. It also registers many kinds of listeners and
 * callbacks, and offers getters for loading state, adapter and mediator names, extras and response
 * details.
 */
package ads.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.internal.ads.zzbdk;
import com.google.android.gms.internal.ads.zzbdp;
import com.google.android.gms.internal.ads.zzbdv;
import com.google.android.gms.internal.ads.zzbhk;
import com.google.android.gms.internal.ads.zzbiv;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IAdManager
extends IInterface {
    void pause();

    void setUserId(String userId);

    void resume();

    boolean isReady();

    void stopLoading();

    void setOnPaidEventListener(IOnPaidEventListener listener);

    /**
     * Returns the same IMetadataListener type that setOnMetadataListener accepts.
     */
    IMetadataListener getMetadataListener();

    /**
     * Declared to return an IAdEventListener, the same type that setAdEventListener accepts.
     */
    IAdEventListener getVideoController();

    void setFullScreenCallback(IFullScreenCallback callback);

    void setAdListener(IAdStateListener listener);

    void setImmersiveMode(boolean immersive);

    boolean isLoading();

    void setVideoListener(IVideoListener listener);

    IObjectWrapper getViewWrapper();

    void showAd(IObjectWrapper view);

    void setAdSize(zzbhk adSize);

    /**
     * Returns a boolean directly, whereas loadAd returns nothing and takes an IAdLoadCallback
     * alongside the request.
     */
    boolean requestAd(zzbdk request);

    void setRewardedListener(IRewardedListener listener);

    void setInterstitialCallback(IInterstitialCallback callback);

    String getAdapterName();

    void loadAd(zzbdk request, IAdLoadCallback callback);

    void setEventCallback(IEventCallback callback);

    void setAdOptions(zzbiv options);

    IAdSizeInfo getAdSizeInfo();

    void destroy();

    void setAppEventListener(IAppEventListener listener);

    void refresh();

    void setMuted(boolean muted);

    void setAdUnitId(String adUnitId);

    zzbdp getAdRequestConfig();

    IAdInfo getAdInfo();

    void setOnMetadataListener(IMetadataListener listener);

    String getMediatorName();

    void setAdMetadataListener(IAdMetadataListener listener);

    void setAdEventListener(IAdEventListener listener);

    Bundle getExtras();

    void setVideoOptions(zzbdv options);

    String getCreativeId();

    /**
     * Registers the listener together with a product id string in a single call.
     */
    void setPurchaseListener(IPlayStorePurchaseListener listener, String productId);

    void setAdRequestConfig(zzbdp config);
}
