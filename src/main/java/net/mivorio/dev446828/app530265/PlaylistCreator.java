/*
 * Rebuilds Playlist objects from a Parcel and makes Playlist arrays of a given size for Android
 * parceling.
 */
package net.mivorio.dev446828.app530265;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new Playlist(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Playlist[size];
	}

}
