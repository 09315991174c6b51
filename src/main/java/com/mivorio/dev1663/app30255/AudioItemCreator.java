/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates AudioItem arrays
 * for unparceling.
 */
package com.mivorio.dev1663.app30255;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioItem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
