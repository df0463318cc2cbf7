/*
 * Holds one name/value text pair of a location's extras so it can travel in a parcel or a
 * serialized object. Both values are plain strings and may be null.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One name/value entry of a location's "extras".
 */
public class LocationExtraInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public LocationExtraInfo() {
	}

	/**
	 * Reads name then value, the order writeToParcel uses.
	 */
	public LocationExtraInfo(Parcel in) {
		name = in.readString();
		value = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<LocationExtraInfo> CREATOR = new Parcelable.Creator<LocationExtraInfo>() {
		public LocationExtraInfo createFromParcel(Parcel in) {
			return new LocationExtraInfo(in);
		}

		public LocationExtraInfo[] newArray(int size) {
			return new LocationExtraInfo[size];
		}
	};
}
