/*
 * Holds one performance entry and carries it between screens as a Parcelable or a Serializable.
 * The parcel constructor reads back every field in writeToParcel's order, including the
 * client-only visibility flag. The likes array is the basis of the applause count. getLikes guards
 * it so readers always get an array. Nested User, Song and Location objects travel as their own
 * parcelables and may be null.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One performance in a location's karaoke line-up or in a user's history. eta holds seconds as
 * text: negative is past, "0" is performing now, positive is upcoming.
 */
public class Queue implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String eta;
	private String performer;
	private User user;
	private Song song;
	private String songKey;
	/**
	 * Starts as an empty array rather than null.
	 */
	private String[] likes = new String[0];
	private String queuedTime;
	private Location location;
	/**
	 * Client-side only: false hides the row.
	 */
	private boolean hasToShow = true;

	public Queue() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Queue(Parcel in) {
		id = in.readLong();
		eta = in.readString();
		performer = in.readString();
		user = in.readParcelable(getClass().getClassLoader());
		song = in.readParcelable(getClass().getClassLoader());
		songKey = in.readString();
		// createStringArray rebuilds whatever array was written. Because writeToParcel writes
		// getLikes, a parcelled entry never comes back with null likes.
		likes = in.createStringArray();
		queuedTime = in.readString();
		location = in.readParcelable(getClass().getClassLoader());
		// The flag is read through a one-element array, matching the single-element array written
		// last.
		boolean[] bool = new boolean[1];
		in.readBooleanArray(bool);
		hasToShow = bool[0];
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(eta);
		dest.writeString(performer);
		dest.writeParcelable(user, flags);
		dest.writeParcelable(song, flags);
		dest.writeString(songKey);
		// getLikes rather than the field is written, so a null field goes out as an empty array.
		dest.writeStringArray(getLikes());
		dest.writeString(queuedTime);
		dest.writeParcelable(location, flags);
		// hasToShow travels with the entry, so a hidden row stays hidden on the receiving screen.
		dest.writeBooleanArray(new boolean[] { hasToShow });
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Queue> CREATOR = new Parcelable.Creator<Queue>() {
		public Queue createFromParcel(Parcel in) {
			return new Queue(in);
		}

		public Queue[] newArray(int size) {
			return new Queue[size];
		}
	};

	public long getId() {
		return id;
	}

	public String getEta() {
		return eta;
	}

	/**
	 * User ids as text; never null, so callers can read length directly.
	 */
	public String[] getLikes() {
		// When the field is null, each call returns a new empty array, whose length is 0.
		return likes != null ? likes : new String[0];
	}

	public Location getLocation() {
		return location;
	}

	public String getPerformer() {
		return performer;
	}

	/**
	 * Unix seconds as text.
	 */
	public String getQueuedTime() {
		return queuedTime;
	}

	public Song getSong() {
		return song;
	}

	public String getSongKey() {
		return songKey;
	}

	/**
	 * May be null: a performer without an account.
	 */
	public User getUser() {
		return user;
	}

	public boolean isHasToShow() {
		return hasToShow;
	}

	public void setHasToShow(boolean hasToShow) {
		this.hasToShow = hasToShow;
	}
}
