// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface INativeAdViewDelegate extends IInterface {
    void setAsset(String name, IObjectWrapper view);

    IObjectWrapper getAsset(String name);

    void setPriceView(IObjectWrapper view);

    void setChoicesPlacement(IObjectWrapper view, int placement);

    void reportClick(IObjectWrapper view);

    void setOverlay(IObjectWrapper view);

    void setNativeAd(INativeAd nativeAd);

    void setMediaView(IObjectWrapper view);
}
