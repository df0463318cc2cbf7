/*
 * Records one song play in a user's history, with the song, its location, a group id and a
 * date-time string, and passes it between components as a Parcelable. The only constructor is the
 * private Parcel one, so instances are created through CREATOR. Unlike the other business types
 * here it is not Serializable.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSongHistoryEntry implements Parcelable
{

	private Song song;

	private Location location;

	private int groupId;

	/**
	 * Has only a getter, so it is filled only when an entry is read from a Parcel.
	 */
	private String dateTime;

	public String getDateTime()
	{
		return dateTime;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(song, flags);
		dest.writeParcelable(location, flags);
		dest.writeInt(groupId);
		dest.writeString(dateTime);
	}

	public static final Parcelable.Creator<UserSongHistoryEntry> CREATOR = new Parcelable.Creator<UserSongHistoryEntry>()
	{
		public UserSongHistoryEntry createFromParcel(Parcel in)
		{
			return new UserSongHistoryEntry(in);
		}

		public UserSongHistoryEntry[] newArray(int size)
		{
			return new UserSongHistoryEntry[size];
		}
	};

	/**
	 * Reads song, location, group id and date-time in the order writeToParcel writes them; the
	 * nested parcelables use this class's class loader.
	 */
	private UserSongHistoryEntry(Parcel in)
	{
		song = in.readParcelable(getClass().getClassLoader());
		location = in.readParcelable(getClass().getClassLoader());
		groupId = in.readInt();
		dateTime = in.readString();
	}

	public Song getSong()
	{
		return song;
	}

	public void setSong(Song song)
	{
		this.song = song;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}
}
