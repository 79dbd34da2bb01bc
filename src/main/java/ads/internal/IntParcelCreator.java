package ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbhk;

import parcels.ParcelReader;

public final class IntParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Only field 2 is kept. Other fields are skipped, so a parcel without field 2 yields
        // zzbhk(0). A repeated field 2 keeps the last value.
        int n = ParcelReader.validateHeader(parcel);
        int n2 = 0;
        while (parcel.dataPosition() < n) {
            int n3 = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(n3) != 2) {
                ParcelReader.skipField(parcel, n3);
                continue;
            }
            n2 = ParcelReader.readInt(parcel, n3);
        }
        // Runs after the loop so a field that overruns the declared end fails here instead of
        // being read as the next object.
        ParcelReader.ensureAtEnd(parcel, n);
        return new zzbhk(n2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new zzbhk[n];
    }
}
