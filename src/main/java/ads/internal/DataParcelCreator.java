/*
 * Decodes a zzbry object from SafeParcel form. Fields are read in whatever order they appear until
 * the object's end position. Ids 1 and 3 are integers, 2 is a string and 1000 is a version code.
 * Unknown ids are skipped.
 */
package ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.ads.zzbry;

public final class DataParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each field left absent keeps its default here: 0 for the integers, null for the text.
        int versionCode = 0;
        int first = 0;
        int second = 0;
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Field id 1000 carries the version code, kept separate from data fields 1
                        // to 3.
                        if (fieldId != 1000) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        versionCode = SafeParcelReader.readInt(parcel, header);
                        continue;
                    }
                    second = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                text = SafeParcelReader.createString(parcel, header);
                continue;
            }
            first = SafeParcelReader.readInt(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order differs from field-id order: version code, field 1, field 2 text, then
        // field 3.
        return new zzbry(versionCode, first, text, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbry[size];
    }
}
