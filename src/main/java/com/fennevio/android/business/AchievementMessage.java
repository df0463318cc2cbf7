/*
 * Holds the text of an achievement message: a short form, a sharing text, a description, a reward,
 * a pin value and a nested Parameter object. It can be passed between Android components as a
 * Parcelable or written out with Java serialization. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, so any field that is added must go into both
 * methods at the same position.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AchievementMessage implements Parcelable, Serializable{

	private static final long serialVersionUID = 1L;

	public static final int PICTURE_80 = 80;
	public static final int PICTURE_140 = 140;
	public static final int PICTURE_230 = 230;
	
	private String achievementShort;
	private Parameter parameters;
	private String achievementSharing;
	private String description;
	private String reward;
	private String getPin;

	/**
	 * The order is string, Parcelable, then four strings, matching writeToParcel; parameters is
	 * read with this class's class loader so that the Parameter class can be found.
	 */
	public AchievementMessage(Parcel in) {
		achievementShort = in.readString();
		parameters = in.readParcelable(getClass().getClassLoader());
		achievementSharing = in.readString();
		description = in.readString();
		reward = in.readString();
		getPin = in.readString();
	}

	/**
	 * Android looks up this static field by name when it rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator<AchievementMessage> CREATOR = new Parcelable.Creator<AchievementMessage>() {
		public AchievementMessage createFromParcel(Parcel in) {
			return new AchievementMessage(in);
		}

		public AchievementMessage[] newArray(int size) {
			return new AchievementMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(achievementShort);
		out.writeParcelable(parameters, flags);
		out.writeString(achievementSharing);
		out.writeString(description);
		out.writeString(reward);
		out.writeString(getPin);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAchievementShort() {
		return achievementShort;
	}

	public String getAchievementSharing() {
		return achievementSharing;
	}

	public String getDescription() {
		return description;
	}

	public Parameter getParameters() {
		return parameters;
	}

	public String getGetPin() {
		return getPin;
	}

	public String getReward() {
		return reward;
	}
}
