package diagnostics.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = f5.a_2.M(parcel);
    String text = null;
    int firstInt = 0;
    int secondInt = 0;
    // Field ids 1, 2 and 3 fill firstInt, text and secondInt. A field missing from the parcel
    // keeps its null or 0 default.
    while (parcel.dataPosition() < end) {
      int header = f5.a_2.C(parcel);
      switch (f5.a_2.u(header)) {
        case 1:
          firstInt = f5.a_2.E(parcel, header);
          continue;
        case 2:
          text = f5.a_2.o(parcel, header);
          continue;
        case 3:
          secondInt = f5.a_2.E(parcel, header);
          continue;
        default:
          f5.a_2.L(parcel, header);
          continue;
      }
    }
    f5.a_2.t(parcel, end);
    return new FavaDiagnosticsEntity(firstInt, text, secondInt);
  }

  @Override
  public final Object[] newArray(int size) {
    // Typed array, so callers can cast the result to FavaDiagnosticsEntity[].
    return new FavaDiagnosticsEntity[size];
  }
}
