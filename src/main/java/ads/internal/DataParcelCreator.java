package ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbry;

import parcels.ParcelReader;

public final class DataParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are matched by id, not by position, so unknown ids are skipped and absent ones
        // keep their defaults of 0 or null.
        int n = ParcelReader.validateHeader(parcel);
        int n2 = 0;
        int n3 = 0;
        int n6 = 0;
        String string2 = null;
        while (parcel.dataPosition() < n) {
            int n4 = ParcelReader.readHeader(parcel);
            int n5 = ParcelReader.getFieldId(n4);
            if (n5 != 1) {
                if (n5 != 2) {
                    if (n5 != 3) {
                        if (n5 != 1000) {
                            ParcelReader.skipField(parcel, n4);
                            continue;
                        }
                        n2 = ParcelReader.readInt(parcel, n4);
                        continue;
                    }
                    n6 = ParcelReader.readInt(parcel, n4);
                    continue;
                }
                string2 = ParcelReader.readString(parcel, n4);
                continue;
            }
            n3 = ParcelReader.readInt(parcel, n4);
        }
        ParcelReader.ensureAtEnd(parcel, n);
        // The constructor order differs from the id order: field 1000 comes first, then fields 1,
        // 2 and 3.
        return new zzbry(n2, n3, string2, n6);
    }

    @Override
    public final Object[] newArray(int n) {
        return new zzbry[n];
    }
}
