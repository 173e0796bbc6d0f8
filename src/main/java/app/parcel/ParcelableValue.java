package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A value that a Bundle can carry. */
public final class ParcelableValue implements Parcelable {

  public static final Creator<ParcelableValue> CREATOR =
      new Creator<ParcelableValue>() {
        @Override
        public ParcelableValue createFromParcel(Parcel source) {
          return new ParcelableValue();
        }

        @Override
        public ParcelableValue[] newArray(int size) {
          return new ParcelableValue[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {}
}
