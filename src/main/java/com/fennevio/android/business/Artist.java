/*
 * Describes a music artist with an id, name, popularity, picture URL and jacket URLs stored by
 * size. The same type also serves as a footer marker in artist lists: isFooter is set and
 * footerType selects one of the FOOTER_TYPE constants. Parcel order is id, name, popularity,
 * picture, jackets, footer flag and footer type, and the constructor and writeToParcel must both
 * keep it.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Artist implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final int JACKET_25 = 25;
	public static final int JACKET_50 = 50;
	public static final int JACKET_100 = 100;
	public static final int JACKET_200 = 200;
	public static final int JACKET_290 = 290;

	/** Jacket display size in dip. */
	public static final int JACKET_60_DIP_SIZE = 60;

	// For footers
	public static final int FOOTER_TYPE_SEARCH_MORE_ARTISTS = 0;
	/**
	 * Footer types are stored in footerType and read back with getFooterType.
	 */
	public static final int FOOTER_TYPE_SEARCH_NO_RESULTS = 1;

	private int id;
	private String name;
	private String popularity;
	private HashMap<Integer, String> jackets = new HashMap<Integer, String>();
	private String picture;

	private boolean isFooter = false;
	/**
	 * Defaults to FOOTER_TYPE_SEARCH_MORE_ARTISTS, so a footer shows that type unless
	 * setFooterType is called.
	 */
	private int footerType = FOOTER_TYPE_SEARCH_MORE_ARTISTS;

	public Artist(int id) {
		this.id = id;
	}

	private Artist(Parcel in) {
		id = in.readInt();
		name = in.readString();
		popularity = in.readString();
		picture = in.readString();
		jackets = (HashMap<Integer, String>)in.readSerializable();
		// The flag is sent as a one-element boolean array; readBooleanArray needs an array whose
		// length matches the written length, or it throws.
		boolean array[] = new boolean[1];
		in.readBooleanArray(array);
		isFooter = array[0];
		footerType = in.readInt();
	}

	// Creates a footer entry; the argument is ignored
	public Artist(boolean value) {
		// The id stays 0 and the name stays null, so code that handles footers should check
		// isFooter before it uses either.
		setFooter(true);
	}

	public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
		public Artist createFromParcel(Parcel in) {
			return new Artist(in);
		}

		public Artist[] newArray(int size) {
			return new Artist[size];
		}
	};

	public void setName(String pName) {
		name = pName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(popularity);
		out.writeString(picture);
		out.writeSerializable(jackets);
		out.writeBooleanArray(new boolean[]{isFooter});
		out.writeInt(footerType);
	}

	public void setJacket(int pSize, String pJacket) {
		jackets.put(pSize, pJacket);
	}

	/**
	 * Returns null for any size that was never given to setJacket.
	 */
	public String getJacketUrl(int pSize){
		return jackets.get(pSize);
	}

	public String getPictureUrl(){
		return picture;
	}

	public boolean isFooter() {
		return isFooter;
	}

	public void setFooter(boolean footer) {
		this.isFooter = footer;
	}

	public int getFooterType() {
		return footerType;
	}

	public void setFooterType(int footerType) {
		this.footerType = footerType;
	}

	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}

	public String getPopularity() {
		return popularity;
	}
}
