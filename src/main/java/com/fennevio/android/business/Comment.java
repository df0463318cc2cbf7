/*
 * Holds a user comment with a date, an id, the author as a nested User, and the text. It can only
 * be created from a Parcel through CREATOR. The getters that read from the author have fallbacks
 * for a null user: an empty name, a null picture URL and an id of 0.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {

	private static final long serialVersionUID = 1L;
	private String date;
	private String id;
	private User user;
	private String content;

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	/**
	 * Private, so instances come only from CREATOR; reads date, id, user and content in the order
	 * writeToParcel writes them.
	 */
	private Comment(Parcel in) {
		date = in.readString();
		id = in.readString();
		user = in.readParcelable(getClass().getClassLoader());
		content = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(date);
		out.writeString(id);
		out.writeParcelable(user, flags);
		out.writeString(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getUserName() {
		return user == null ? "" : user.getUsername();
	}

	public String getCommentText() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getPictureUrl(int pSize) {
		return user == null ? null : user.getPictureUrl(pSize);
	}

	public long getUserId() {
		// A missing user gives 0, so a caller cannot tell this apart from a user whose id is 0.
		return user == null ? 0 : user.getId();
	}
}
