/*
 * Holds one check-in as text fields plus a Location, moved between screens as a Parcelable or a
 * Serializable. The credits, date and device id are kept as strings exactly as received, with no
 * parsing. Reading from a parcel must mirror the write order: credits, date, device id, then
 * location.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The user's current check-in: the location, the device (numeric text) and the credits left
 * there (numeric text).
 */
public class CheckIn implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String credits;
	private String date;
	private String deviceId;
	private Location location;

	public CheckIn() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public CheckIn(Parcel in) {
		credits = in.readString();
		date = in.readString();
		deviceId = in.readString();
		// The class loader of this class is used to find the Location creator inside the parcel.
		location = in.readParcelable(getClass().getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(credits);
		dest.writeString(date);
		dest.writeString(deviceId);
		// A null location is written as a null marker and comes back as null.
		dest.writeParcelable(location, flags);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {
		public CheckIn createFromParcel(Parcel in) {
			return new CheckIn(in);
		}

		public CheckIn[] newArray(int size) {
			return new CheckIn[size];
		}
	};

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	/**
	 * Format yyyy-MM-dd'T'HH:mm:ssZ.
	 */
	public String getDate() {
		return date;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
