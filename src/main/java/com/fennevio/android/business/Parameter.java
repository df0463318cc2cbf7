/*
 * An empty Parcelable and Serializable, so messages that hold one can still be parcelled.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The parameters of a level-up or achievement message. No field of it is read yet, so it carries
 * none.
 */
public class Parameter implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public Parameter() {
	}

	/**
	 * Reads nothing because writeToParcel writes nothing. A field added later must be written and
	 * read in both places in the same order.
	 */
	public Parameter(Parcel in) {
	}

	public void writeToParcel(Parcel dest, int flags) {
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
		public Parameter createFromParcel(Parcel in) {
			return new Parameter(in);
		}

		public Parameter[] newArray(int size) {
			return new Parameter[size];
		}
	};
}
