package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Album implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	public static final int JACKET_25 = 25;
	public static final int JACKET_50 = 50;
	public static final int JACKET_100 = 100;
	public static final int JACKET_200 = 200;
	public static final int JACKET_290 = 290;

	/** Jacket display sizes in dip. */

	public static final int JACKET_60_DIP_SIZE = 60;
	public static final int JACKET_67_DIP_SIZE = 67;
	public static final int JACKET_100_SIZE = 100;
	public static final int JACKET_90_DIP_SIZE = 87;

	private int id;
	private String title;
	private Artist artist;
	/**
	 * Maps a jacket size such as JACKET_50 to its URL; a size that was never set makes
	 * getJacketUrl return null.
	 */
	private HashMap<Integer, String> jackets = new HashMap<Integer, String>();
	@SerializedName("copyright_year")
	private String copyrightYear;

	public Album(int id) {
		this.id = id;
	}

	/**
	 * The cast is unchecked; it relies on writeToParcel having written a HashMap<Integer, String>
	 * at this position.
	 */
	private Album(Parcel in) {
		id = in.readInt();
		title = in.readString();
		jackets = (HashMap<Integer, String>)in.readSerializable();
		copyrightYear = in.readString();
		artist = in.readParcelable(getClass().getClassLoader());
	}

	public void setArtist(Artist pArtist) {
		artist = pArtist;
	}

	public void setTitle(String pTitle) {
		title = pTitle;
	}

	/**
	 * Putting a size that is already present replaces its URL.
	 */
	public void setJacket(int pSize, String pJacket) {
		jackets.put(pSize, pJacket);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getJacketUrl(int pSize){
		return jackets.get(pSize);
	}
	public Artist getArtist() {
		return artist;
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		public Album createFromParcel(Parcel in) {
			return new Album(in);
		}

		public Album[] newArray(int size) {
			return new Album[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	public String getCopyrightYear() {
		return copyrightYear;
	}

	public void setCopyrightYear(String copyrightYear) {
		this.copyrightYear = copyrightYear;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeSerializable(jackets);
		out.writeString(copyrightYear);
		out.writeParcelable(artist, flags);
	}
}
