/*
 * Holds the payload of an activity: a location, a song or a comment. When parceled only one of
 * them survives, chosen in that order, marked by a leading tag of 1, 2 or 3, with 0 when none is
 * set. The Parcel constructor reads the tag and restores only the matching field.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserActivityContent implements Parcelable,Serializable
{
	private static final long serialVersionUID = 1L;
	private int contentType = 0;

	private Location location;

	private Song song;

	private Comment comment;

	public UserActivityContent()
	{

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Precedence check: if both location and song are set, only the location is written, and
		// after unparceling getSong returns null.
		if(location != null)
		{

			dest.writeInt(1);
			dest.writeParcelable(location, flags);
		}
		else if(song != null)
		{
			dest.writeInt(2);
			dest.writeParcelable(song, flags);
		}
		else if(comment != null)
		{
			dest.writeInt(3);
			dest.writeParcelable(comment, flags);
		}
		else
			dest.writeInt(0);

	}

	public static final Parcelable.Creator<UserActivityContent> CREATOR = new Parcelable.Creator<UserActivityContent>()
	{
		public UserActivityContent createFromParcel(Parcel in)
		{
			return new UserActivityContent(in);
		}

		public UserActivityContent[] newArray(int size)
		{
			return new UserActivityContent[size];
		}
	};

	private UserActivityContent(Parcel in)
	{
		contentType = in.readInt();
		switch(contentType)
		{
			case 1:
			{

				location = in.readParcelable(getClass().getClassLoader());
				break;
			}
			case 2:
			{

				song = in.readParcelable(getClass().getClassLoader());
				break;
			}
			case 3:
			{

				comment = in.readParcelable(getClass().getClassLoader());
				break;
			}
			default:
			{
				break;
			}
		}
	}

	public Location getLocation()
	{
		return location;
	}

	public Song getSong()
	{
		return song;
	}

	public Comment getComment()
	{
		return comment;
	}

	/**
	 * contentType is set only by the Parcel constructor, so an object built with the public
	 * constructor always reports false here.
	 */
	public boolean isRecognizedActivity()
	{
		return contentType != 0;
	}
}
