/*
 * Describes one jukebox at a location: id, description, two feature flags and the credits a
 * karaoke play costs. It can be parcelled or serialized. The parcel form writes the two booleans
 * as separate one-element arrays, so reading must follow the same five-step order.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A jukebox device at a location. The id is numeric text.
 */
public class Device implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String description;
	private boolean karaokeEnabled;
	private boolean mobileEnabled;
	private int karaokePlayCredits;

	public Device() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Device(Parcel in) {
		id = in.readString();
		description = in.readString();
		// readBooleanArray requires an array of the length that was written, here 1, or the read
		// fails.
		boolean[] bool = new boolean[1];
		in.readBooleanArray(bool);
		karaokeEnabled = bool[0];
		// The second flag is read separately into its own one-element array, in write order after
		// karaokeEnabled.
		bool = new boolean[1];
		in.readBooleanArray(bool);
		mobileEnabled = bool[0];
		karaokePlayCredits = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(description);
		// Each flag goes out as its own one-element array, matching the two separate reads in the
		// parcel constructor.
		dest.writeBooleanArray(new boolean[] { karaokeEnabled });
		dest.writeBooleanArray(new boolean[] { mobileEnabled });
		dest.writeInt(karaokePlayCredits);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public boolean getKaraokeEnabled() {
		return karaokeEnabled;
	}

	public boolean getMobileEnabled() {
		return mobileEnabled;
	}

	public int getKaraokePlayCredits() {
		return karaokePlayCredits;
	}
}
