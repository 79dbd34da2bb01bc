/*
 * Client proxy for a remote INativeAdViewDelegate. Each method obtains a data parcel from the base
 * class, writes its arguments in a fixed order and sends a fixed transaction code. The codes are 1
 * setAsset, 2 getAsset, 3 setPriceView, 5 setChoicesPlacement, 6 reportClick, 7 setOverlay, 8
 * setNativeAd and 9 setMediaView. Only getAsset waits for and reads a reply.
 */
package ads.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class NativeAdViewDelegateProxy extends BaseBinderProxy implements INativeAdViewDelegate {
    NativeAdViewDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate");
    }

    @Override
    public final void reportClick(IObjectWrapper view) {
        // The receiver reads arguments in the order they were written, so the write order in each
        // method is part of the transaction's layout.
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, view);
        transactOneWay(6, data);
    }

    @Override
    public final void setAsset(String name, IObjectWrapper view) {
        Parcel data = obtainData();
        data.writeString(name);
        ParcelWriter.writeInterface(data, view);
        transactOneWay(1, data);
    }

    @Override
    public final IObjectWrapper getAsset(String name) {
        Parcel data = obtainData();
        data.writeString(name);
        // Reads the returned binder and wraps it; a null binder gives a null asset.
        Parcel reply = transactForReply(2, data);
        IObjectWrapper asset = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // Recycled only after the binder is read, since recycling releases the reply's data.
        reply.recycle();
        return asset;
    }

    @Override
    public final void setMediaView(IObjectWrapper view) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, view);
        transactOneWay(9, data);
    }

    @Override
    public final void setNativeAd(INativeAd nativeAd) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, nativeAd);
        transactOneWay(8, data);
    }

    @Override
    public final void setOverlay(IObjectWrapper view) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, view);
        transactOneWay(7, data);
    }

    @Override
    public final void setChoicesPlacement(IObjectWrapper view, int placement) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, view);
        // The placement int must follow the view to match the layout of transaction 5.
        data.writeInt(placement);
        transactOneWay(5, data);
    }

    @Override
    public final void setPriceView(IObjectWrapper view) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, view);
        transactOneWay(3, data);
    }
}
