/*
 * Raw-typed creator behind AudioItem.CREATOR: it rebuilds items through AudioItem(Parcel), and
 * newArray returns AudioItem[] so typed array reads work.
 */
package net.mivorio.dev446828.app530265;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an AudioItem from a Parcel and allocates arrays for Parcelable arrays.
 */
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
