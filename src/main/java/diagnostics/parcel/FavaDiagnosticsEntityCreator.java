package diagnostics.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import parcels.ParcelReader;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateHeader(parcel);
    String text = null;
    int firstInt = 0;
    int secondInt = 0;
    // Field ids 1, 2 and 3 fill firstInt, text and secondInt. A field missing from the parcel
    // keeps its null or 0 default.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          firstInt = ParcelReader.readInt(parcel, header);
          continue;
        case 2:
          text = ParcelReader.readString(parcel, header);
          continue;
        case 3:
          secondInt = ParcelReader.readInt(parcel, header);
          continue;
        default:
          ParcelReader.skipField(parcel, header);
          continue;
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new FavaDiagnosticsEntity(firstInt, text, secondInt);
  }

  @Override
  public final Object[] newArray(int size) {
    // Typed array, so callers can cast the result to FavaDiagnosticsEntity[].
    return new FavaDiagnosticsEntity[size];
  }
}
