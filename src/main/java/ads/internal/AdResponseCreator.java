package ads.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbdd;

import parcels.ParcelReader;

public final class AdResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads up to five tagged fields. Unknown ids are skipped, and a field that is absent
        // stays 0 or null.
        int n = ParcelReader.validateHeader(parcel);
        IBinder iBinder = null;
        zzbdd cause = null;
        String string2 = null;
        String string3 = null;
        int n2 = 0;
        while (parcel.dataPosition() < n) {
            int n3 = ParcelReader.readHeader(parcel);
            int n4 = ParcelReader.getFieldId(n3);
            if (n4 != 1) {
                if (n4 != 2) {
                    if (n4 != 3) {
                        if (n4 != 4) {
                            if (n4 != 5) {
                                ParcelReader.skipField(parcel, n3);
                                continue;
                            }
                            iBinder = ParcelReader.readBinder(parcel, n3);
                            continue;
                        }
                        // Field 4 is another zzbdd read through the same CREATOR, so nested values
                        // are parsed by this same method.
                        cause = ParcelReader.readParcelable(parcel, n3, zzbdd.CREATOR);
                        continue;
                    }
                    string3 = ParcelReader.readString(parcel, n3);
                    continue;
                }
                string2 = ParcelReader.readString(parcel, n3);
                continue;
            }
            n2 = ParcelReader.readInt(parcel, n3);
        }
        ParcelReader.ensureAtEnd(parcel, n);
        // The arguments go in field-id order: 1, 2, 3, 4 and then the binder from field 5.
        return new zzbdd(n2, string2, string3, cause, iBinder);
    }

    @Override
    public final Object[] newArray(int n) {
        return new zzbdd[n];
    }
}
