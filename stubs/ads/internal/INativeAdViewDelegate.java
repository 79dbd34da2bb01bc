// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import android.os.IInterface;

import wrappers.IWrappedObject;

public interface INativeAdViewDelegate extends IInterface {
    void setAsset(String name, IWrappedObject view);

    IWrappedObject getAsset(String name);

    void setPriceView(IWrappedObject view);

    void setChoicesPlacement(IWrappedObject view, int placement);

    void reportClick(IWrappedObject view);

    void setOverlay(IWrappedObject view);

    void setNativeAd(INativeAd nativeAd);

    void setMediaView(IWrappedObject view);
}
