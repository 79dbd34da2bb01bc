// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
// Error parcel: code, message, domain, cause and response info binder.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import adcore.AdFailure;
import ads.internal.AdResponseCreator;

public final class zzbdd extends AbstractSafeParcelable {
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

    // Writes the fields under the ids that AdResponseCreator reads them from.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, code);
        SafeParcelWriter.writeString(parcel, 2, message, false);
        SafeParcelWriter.writeString(parcel, 3, domain, false);
        SafeParcelWriter.writeParcelable(parcel, 4, cause, flags, false);
        SafeParcelWriter.writeIBinder(parcel, 5, responseInfo, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public AdFailure toAdFailure() {
        return new AdFailure(code, message, domain);
    }
}
