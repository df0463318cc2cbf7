/*
 * Holds the result of a check-in game round: messages, achievement pictures keyed by an Integer,
 * the house DJ user, the pins won, whether the house DJ is new, and three achievement message
 * strings. It can be sent as a Parcelable or written with Java serialization. The Parcel
 * constructor reads fields in the order writeToParcel writes them: messages, pictures, house DJ,
 * pins, flag, then the detail, popup and share messages.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CheckinGameStatus implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public static int LOGO_50_DIP_SIZE = 33;
	public static int LOGO_140_DIP_SIZE = 94;
	public static int LOGO_230_DIP_SIZE = 154;

	public static final int PICTURE_50 = 50;
	public static final int PICTURE_140 = 140;
	public static final int PICTURE_230 = 230;

	private Message messages;
	/**
	 * getAchievementPictures returns this map itself, so changes a caller makes show up in this
	 * object.
	 */
	private HashMap<Integer, String> achievementPictures = new HashMap<Integer, String>();
	private User houseDj;
	/**
	 * Starts as an empty list so that readTypedList has a list to fill and getPinsWon is not null
	 * unless setPinsWon is given null.
	 */
	private ArrayList<Achievement> pinsWon = new ArrayList<Achievement>();
	private boolean isNewHouseDj = false;
	private String achievementDetailMessage;
	private String achievementPopupMessage;
	private String achievementShareMessage;

	public CheckinGameStatus() {
		super();
	}

	/**
	 * Ignores its argument; every field keeps its default, the same as with the no-argument
	 * constructor.
	 */
	public CheckinGameStatus(int inValue) {
	}

	public CheckinGameStatus(Parcel in) {
		messages = in.readParcelable(getClass().getClassLoader());
		achievementPictures = (HashMap<Integer, String>)in.readSerializable();
		houseDj = in.readParcelable(getClass().getClassLoader());
		// Fills the existing pinsWon list with Achievement objects built by Achievement.CREATOR,
		// up to the count that writeTypedList wrote.
		in.readTypedList(pinsWon, Achievement.CREATOR);
		// Must have length 1 to match the one-element array written in writeToParcel.
		boolean[] bool = new boolean[1];
		in.readBooleanArray(bool);
		isNewHouseDj = bool[0];
		achievementDetailMessage = in.readString();
		achievementPopupMessage = in.readString();
		achievementShareMessage = in.readString();
	}

	public static final Parcelable.Creator<CheckinGameStatus> CREATOR = new Parcelable.Creator<CheckinGameStatus>() {
		public CheckinGameStatus createFromParcel(Parcel in) {
			return new CheckinGameStatus(in);
		}

		public CheckinGameStatus[] newArray(int size) {
			return new CheckinGameStatus[size];
		}
	};

	public boolean isNewHouseDj() {
		return isNewHouseDj;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(messages, flags);
		out.writeSerializable(achievementPictures);
		out.writeParcelable(houseDj, flags);
		out.writeTypedList(pinsWon);
		out.writeBooleanArray(new boolean[] { isNewHouseDj });
		out.writeString(achievementDetailMessage);
		out.writeString(achievementPopupMessage);
		out.writeString(achievementShareMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Message getMessages() {
		return messages;
	}

	public HashMap<Integer, String> getAchievementPictures() {
		return achievementPictures;
	}

	public User getHouseDj() {
		return houseDj;
	}

	public ArrayList<Achievement> getPinsWon() {
		return pinsWon;
	}

	public void setPinsWon(ArrayList<Achievement> pinsWon) {
		this.pinsWon = pinsWon;
	}

	public String getAchievementShareMessage() {
		return achievementShareMessage;
	}

	public String getAchievementDetailMessage() {
		return achievementDetailMessage;
	}

	public String getAchievementPopupMessage() {
		return achievementPopupMessage;
	}
}
