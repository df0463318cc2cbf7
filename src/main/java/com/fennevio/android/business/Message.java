/*
 * Holds four message strings and a Parameter, and carries them between Android components as a
 * Parcel or through Java serialization. It has no setters: the Parcel constructor (reached through
 * CREATOR) or deserialization fills the fields, and the getters read them back.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Message implements Parcelable,Serializable{

	/**
	 * Fixed serialization version; keep it, or change it deliberately when the fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	private String leveledUpShort;
	private Parameter parameters;
	private String leveledUpSharing;
	private String leveledUpDetailed;
	private String toLevelUp; 
	
	
	public static final int PICTURE_80 = 80;
	public static final int PICTURE_140= 140;
	public static final int PICTURE_230= 230;
	
	
	/**
	 * Reads fields in the exact order writeToParcel writes them; changing one side alone shifts
	 * every later value.
	 */
	public Message(Parcel in) {
	    leveledUpShort = in.readString();
	    // Passes this class's loader so the Parameter can be rebuilt from the Parcel.
	    parameters = in.readParcelable(getClass().getClassLoader());
	    leveledUpSharing = in.readString();
	    leveledUpDetailed = in.readString();
	    toLevelUp = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	  dest.writeString(leveledUpShort);
	  dest.writeParcelable(parameters,flags);
	  dest.writeString(leveledUpSharing);
	  dest.writeString(leveledUpDetailed);
	  dest.writeString(toLevelUp);
	}

	@Override
	public int describeContents() {
	  return 0;
	}
	
	public static final Parcelable.Creator<Message> CREATOR =
			new Parcelable.Creator<Message>() {
			public Message createFromParcel(Parcel in) {
			return new Message(in);
	 }

	 public Message[] newArray(int size) {
	    return new Message[size];
	 }
	};
	
	/**
	 * @return the leveledUpShort
	 */
	public String getLeveledUpShort() {
		return leveledUpShort;
	}
	
	/**
	 * @return the leveledUpSharing
	 */
	public String getLeveledUpSharing() {
		return leveledUpSharing;
	}

	/**
	 * @return the leveledUpDetailed
	 */
	public String getLeveledUpDetailed() {
		return leveledUpDetailed;
	}


	/**
	 * @return the toLevelUp
	 */
	public String getToLevelUp() {
		return toLevelUp;
	}

	/**
	 * @return the parameters
	 */
	public Parameter getParameters() {
		return parameters;
	}
		
	



}
