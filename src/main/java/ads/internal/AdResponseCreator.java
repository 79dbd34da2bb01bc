/*
 * Rebuilds a zzbdd error object from a SafeParcel-encoded Parcel. createFromParcel reads the
 * object header to learn where the object ends, then reads field headers until it reaches that
 * position. It dispatches on field id: 1 is the code, 2 the message, 3 the domain, 4 a nested
 * zzbdd cause and 5 a response-info binder. Unknown ids are skipped rather than rejected.
 */
package ads.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.ads.zzbdd;

public final class AdResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the absolute parcel position where this object's fields stop; ensureAtEnd after
        // the loop checks that reading stopped exactly there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder responseInfo = null;
        zzbdd cause = null;
        String message = null;
        String domain = null;
        // Any field missing from the parcel keeps its default: code 0, and the message, domain,
        // cause and binder all null.
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 5) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                                continue;
                            }
                            responseInfo = SafeParcelReader.readIBinder(parcel, header);
                            continue;
                        }
                        // The nested cause is decoded with zzbdd.CREATOR rather than read inline.
                        cause = SafeParcelReader.createParcelable(parcel, header, zzbdd.CREATOR);
                        continue;
                    }
                    domain = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                message = SafeParcelReader.createString(parcel, header);
                continue;
            }
            code = SafeParcelReader.readInt(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzbdd(code, message, domain, cause, responseInfo);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbdd[size];
    }
}
