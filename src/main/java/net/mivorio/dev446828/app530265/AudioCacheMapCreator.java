/*
 * Parcelable creator for AudioCacheMap: createFromParcel leaves all field reading to the
 * AudioCacheMap(Parcel) constructor, and newArray allocates an empty typed array.
 */
package net.mivorio.dev446828.app530265;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an AudioCacheMap from a Parcel.
 */
final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

	@Override
	public final AudioCacheMap createFromParcel(Parcel in) {
		return new AudioCacheMap(in);
	}

	@Override
	public final AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}

}
