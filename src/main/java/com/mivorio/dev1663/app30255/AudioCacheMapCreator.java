/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates AudioCacheMap
 * arrays during unparceling.
 */
package com.mivorio.dev1663.app30255;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioCacheMap(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
