// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
// Error parcel: code, message, domain, cause and response info binder.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcelable;

import adcore.AdFailure;
import ads.internal.AdResponseCreator;

public final class zzbdd {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zzbdd> CREATOR = new AdResponseCreator();

    public final int code;
    public final String message;
    public final String domain;
    public final zzbdd cause;
    public final IBinder responseInfo;

    public zzbdd(int code, String message, String domain, zzbdd cause, IBinder responseInfo) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
        this.responseInfo = responseInfo;
    }

    public AdFailure f0() {
        return new AdFailure(code, message, domain);
    }
}
