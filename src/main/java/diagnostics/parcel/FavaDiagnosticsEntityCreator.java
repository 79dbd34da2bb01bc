/*
 * Rebuilds a FavaDiagnosticsEntity from a parcel in the SafeParcel field format. The object header
 * gives the end offset, and the loop reads tagged fields up to it: ids 1 and 3 are ints, id 2 is a
 * string, and any other id is skipped. Fields that never appear keep 0 or null, and a repeated id
 * keeps its last value.
 */
package diagnostics.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String text = null;
    int firstInt = 0;
    int secondInt = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          firstInt = SafeParcelReader.readInt(parcel, header);
          continue;
        case 2:
          text = SafeParcelReader.createString(parcel, header);
          continue;
        case 3:
          secondInt = SafeParcelReader.readInt(parcel, header);
          continue;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          continue;
      }
    }
    // Checks that reading stopped exactly at the end offset.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new FavaDiagnosticsEntity(firstInt, text, secondInt);
  }

  @Override
  public final Object[] newArray(int size) {
    return new FavaDiagnosticsEntity[size];
  }
}
