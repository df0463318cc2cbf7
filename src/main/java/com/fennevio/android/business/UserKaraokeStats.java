/*
 * Keeps two karaoke counters for a user, songs sung and the number of locations performed at,
 * which can be sent through a Parcel or stored by Java serialization. Both counters start at 0.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserKaraokeStats implements Parcelable,Serializable
{
	private static final long serialVersionUID = 1L;

	private int songsSang = 0;

	private int nbLocationPerformed = 0;

	public UserKaraokeStats()
	{

	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Written as two ints in a fixed order that the Parcel constructor reads back in the same
	 * order.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(songsSang);
		dest.writeInt(nbLocationPerformed);
	}

	public static final Parcelable.Creator<UserKaraokeStats> CREATOR = new Parcelable.Creator<UserKaraokeStats>()
	{
		public UserKaraokeStats createFromParcel(Parcel in)
		{
			return new UserKaraokeStats(in);
		}

		public UserKaraokeStats[] newArray(int size)
		{
			return new UserKaraokeStats[size];
		}
	};

	private UserKaraokeStats(Parcel in)
	{
		songsSang = in.readInt();
		nbLocationPerformed = in.readInt();
	}

	public int getSongsSang()
	{
		return songsSang;
	}

	public void setSongsSang(int songsSang)
	{
		this.songsSang = songsSang;
	}

	public int getNbLocationPerformed()
	{
		return nbLocationPerformed;
	}

	public void setNbLocationPerformed(int nbLocationPerformed)
	{
		this.nbLocationPerformed = nbLocationPerformed;
	}
}
