/*
 * Carries a won pin between components, either as a Parcelable or through Java serialization. It
 * holds a message object and a map from picture size to picture text. The parcel constructor must
 * read the two fields in exactly the order writeToParcel writes them.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A pin won at check-in: its texts and its pictures by size (AchievementMessage.PICTURE_*).
 */
public class Achievement implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private AchievementMessage messages;
	/**
	 * Starts empty rather than null, so a fresh instance can be written without a null check.
	 */
	private HashMap<Integer, String> pictures = new HashMap<Integer, String>();

	public Achievement() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Achievement(Parcel in) {
		messages = in.readParcelable(getClass().getClassLoader());
		// The cast depends on writeToParcel having written a HashMap of Integer to String.
		pictures = (HashMap<Integer, String>) in.readSerializable();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(messages, flags);
		// The map is written whole through Java serialization, not entry by entry.
		dest.writeSerializable(pictures);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {
		public Achievement createFromParcel(Parcel in) {
			return new Achievement(in);
		}

		public Achievement[] newArray(int size) {
			return new Achievement[size];
		}
	};
}
