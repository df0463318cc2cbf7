/*
 * Represents one entry in a friends' activity feed: the User who acted, a type string, its
 * content, comments, likes and tags. The type decides whether the entry counts as a song play
 * ("play") or a place visit ("visit"). Song and location details are read from the content object.
 * The entry is parceled in a fixed field order that the private Parcel constructor reads back.
 */
package com.fennevio.android.business;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennevio.android.karaoke.R;

import java.io.Serializable;
import java.util.ArrayList;

public class UserActivity implements Parcelable,Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;

	private String date;

	private User user;

	private int nbComments;

	/**
	 * Created by the field initializer, which runs before the Parcel constructor's body, so that
	 * constructor can add comments to it directly.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	private ArrayList<String> tags = new ArrayList<String>();

	private ArrayList<String> likes = new ArrayList<String>();

	private int commentsArraySize;

	private String type;

	private UserActivityContent content;

	private boolean fake;

	private int fakeSize = 0;

	public UserActivity()
	{

	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(date);
		dest.writeParcelable(user, flags);
		dest.writeInt(nbComments);
		// Recomputed from the list on every write, so the count on the wire always matches the
		// number of comments that follow; nbComments is written separately and may differ.
		commentsArraySize = comments.size();
		dest.writeInt(commentsArraySize);
		for(int i = 0; i < commentsArraySize; i++)
		{
			dest.writeParcelable(comments.get(i), flags);
		}
		dest.writeStringList(likes);
		dest.writeString(type);
		dest.writeParcelable(content, flags);
		dest.writeStringList(tags);
		dest.writeBooleanArray(new boolean[] { this.fake });
		dest.writeInt(this.fakeSize);

	}

	public static final Parcelable.Creator<UserActivity> CREATOR = new Parcelable.Creator<UserActivity>()
	{
		public UserActivity createFromParcel(Parcel in)
		{
			return new UserActivity(in);
		}

		public UserActivity[] newArray(int size)
		{
			return new UserActivity[size];
		}
	};

	private UserActivity(Parcel in)
	{
		id = in.readString();
		date = in.readString();
		user = in.readParcelable(getClass().getClassLoader());
		nbComments = in.readInt();
		commentsArraySize = in.readInt();
		// Reads exactly as many comments as the count written before them; a count of 0 leaves the
		// list empty.
		for(int i = 0; i < commentsArraySize; i++)
		{
			comments.add(in.readParcelable(getClass().getClassLoader()));
		}
		// Fills the lists made by the field initializers, in the same order writeToParcel wrote
		// likes and tags.
		in.readStringList(likes);
		type = in.readString();
		content = in.readParcelable(getClass().getClassLoader());
		in.readStringList(tags);
		boolean[] bool = new boolean[1];
		in.readBooleanArray(bool);
		this.fake = bool[0];
		this.fakeSize = in.readInt();

	}

	public User getUser()
	{
		return user;
	}

	/**
	 * These name and picture getters delegate to user, so they need a non-null user.
	 */
	public String getUserName()
	{
		return user.getUsername();
	}

	public String getPictureUrl(int size)
	{

		return user.getPictureUrl(size);
	}

	public String getFirstName()
	{

		return user.getFirstName();
	}

	public String getLastName()
	{
		return user.getLastName();
	}

	public String getActivityId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public boolean isRecognizedActivity()
	{

		return this.isSong() || this.isLocation();
	}

	/**
	 * Matches case-insensitively, so "PLAY" also counts; type must be non-null before this method
	 * or isLocation is called.
	 */
	public boolean isSong()
	{
		return type.equalsIgnoreCase("play");
	}

	public boolean isLocation()
	{
		return type.equalsIgnoreCase("visit");
	}

	/**
	 * Returns the localized label for a song or a visit, and "" for any other type.
	 */
	public String getTypePrintString(Context context)
	{
		if(isSong())
			return context.getString(R.string.activity_playedsong);
		if(isLocation())
			return context.getString(R.string.activity_checkedin);
		return "";
	}

	public String getTimeline()
	{
		return date;
	}

	public int getNumberOfComments()
	{

		return nbComments;
	}

	public ArrayList<Comment> getComments()
	{
		return comments;
	}

	public ArrayList<String> getLikes()
	{
		return likes;
	}

	public void setLikes(ArrayList<String> newlikes)
	{
		this.likes = newlikes;
	}

	/**
	 * Both getters delegate to content, which must be set; each returns null when the content
	 * holds a different kind.
	 */
	public Song getSong()
	{
		return content.getSong();
	}

	public Location getLocation()
	{
		return content.getLocation();
	}

	public int getFakeSize()
	{
		return fakeSize;
	}

	public void setFakeSize(int fakeSize)
	{
		this.fakeSize = fakeSize;
	}

	public boolean isFake()
	{
		return fake;
	}

	public void setFake(boolean fake)
	{
		this.fake = fake;
	}
}
