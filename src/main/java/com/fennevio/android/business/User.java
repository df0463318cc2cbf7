/*
 * Holds one account's profile, check-in state, sharing and linked-account settings, friend ids and
 * friends' activities, so it can be passed between Android components as a Parcelable or stored
 * through Java serialization. Values tied to being checked in (device id, location, credits) are
 * read through the last CheckIn rather than from this object's own fields. writeToParcel and the
 * private Parcel constructor form one contract: each field must be written and read in the same
 * order and the same form, so a field added to one must be added at the same position in the
 * other.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennevio.android.utils.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class User implements Parcelable,Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The empty default is what isLoggedIn tests, so an account built with the no-argument
	 * constructor starts out logged out.
	 */
	private String username = "";

	private String authToken = "";

	private String deviceId = "";

	/**
	 * Read by getLocation only when there is no check-in; setLocation never writes it.
	 */
	private Location location;

	private CheckIn lastCheckin;

	private int checkedInCredits;

	private long id;

	/**
	 * Keyed by the size value given to setPicture, so a lookup only hits when getPictureUrl is
	 * called with that same number.
	 */
	private HashMap<Integer, String> picture = new HashMap<Integer, String>();

	private String stateShort;

	private String state;

	private String city;

	private String postalCode;

	private String timezone;

	private String firstName;

	private String lastName;

	private String stageName;

	private String gender;

	private String birthDate;

	private boolean shareSongHistory = false;

	private boolean shareLocationHistory = false;

	private boolean postToTwitter = false;

	private boolean postLoginsAndCheckinsToTwitter = false;

	private boolean isLinkedTwitter = false;

	private String twitterUsername = "";

	private boolean postToFacebook = false;

	private boolean postLoginsAndCheckinsToFacebook = false;

	private boolean isLinkedFacebook = false;

	private boolean isLinkedFoursquare = false;

	/**
	 * Stored the other way round from its public accessors, isUnconfirmed and setUnconfirmed, so
	 * the false default means a new User reports itself unconfirmed.
	 */
	private boolean confirmed = false;

	private boolean checkIntoMultiDeviceLoc = false;

	private HashMap<Integer, Location> favoriteLocations = new HashMap<Integer, Location>();

	private ArrayList<UserActivity> friendsActivities = new ArrayList<UserActivity>();

	/**
	 * Starts as an empty array rather than null, so writeToParcel writes a length of 0 for an
	 * account with no friends.
	 */
	private int[] friendIdsList = new int[0];

	public static final int PICTURE_50 = 50;

	public static final int PICTURE_75 = 75;

	public static final int PICTURE_120 = 120;

	public static final int PICTURE_27_DIP_SIZE = 27;

	public static final int PICTURE_60_DIP_SIZE = 60;

	public static final int PICTURE_67_DIP_SIZE = 67;

	private String countryShort;

	private String wallet;

	private String email;

	private String created;

	private boolean postLoginsAndCheckinsToFoursquare = false;

	private String tokenType = "";

	private String accessToken = "";

	private boolean activitiesLoaded = false;

	private String relationship;

	public static final String FRIEND_NONE_STATUS = "none";

	public static final String FRIEND_REQUEST_SENT_STATUS = "friend_request_sent";

	public User()
	{

	}

	public User(String username)
	{
		this.username = username;
	}

	/**
	 * Only the exact empty string counts as logged out; for example new User("abc") reports true
	 * and new User() reports false.
	 */
	public boolean isLoggedIn()
	{
		return !"".equals(this.username);
	}

	public void setAuthToken(String authToken)
	{
		this.authToken = authToken;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getUsername()
	{
		return this.username;
	}

	public void setUsername(String uName)
	{
		this.username = uName;
	}

	public String getAuthToken()
	{
		return this.authToken;
	}

	public void setWallet(String wallet)
	{
		this.wallet = wallet;
	}

	/**
	 * Ignores the deviceId field and returns the last check-in's device id, or null when there is
	 * no check-in.
	 */
	public String getDeviceId()
	{
		return getCheckin() != null ? getCheckin().getDeviceId() : null;
	}

	/**
	 * Copies the check-in's device id into the deviceId field before testing it, so a later
	 * writeToParcel carries the current value; null and "" both mean not checked in.
	 */
	public boolean isCheckedIn()
	{
		this.deviceId = getDeviceId();

		return this.deviceId != null && !this.deviceId.equalsIgnoreCase("");

	}

	/**
	 * Only forwards the location to the last check-in, so with no check-in set this call has no
	 * effect and getLocation keeps returning the old field.
	 */
	public void setLocation(Location location)
	{
		if (lastCheckin != null)
		{
			lastCheckin.setLocation(location);
		}
	}

	public void setCheckin(CheckIn checkin)
	{
		this.lastCheckin = checkin;
	}

	public CheckIn getCheckin()
	{
		return this.lastCheckin;
	}

	/**
	 * The check-in's location takes priority; the location field is returned only while
	 * lastCheckin is null.
	 */
	public Location getLocation()
	{
		return getCheckin() != null ? getCheckin().getLocation() : location;
	}

	public String getTimezone()
	{
		return this.timezone;
	}

	public long getId()
	{
		return this.id;
	}

	/**
	 * The int argument is widened into the long id that getId returns.
	 */
	public void setId(int value)
	{
		this.id = value;
	}

	public void setCheckedInCredits(int credits)
	{
		checkedInCredits = credits;
	}

	/**
	 * Taken from the current location's user credits, not from the checkedInCredits field, and 0
	 * when getLocation returns null.
	 */
	public int getCheckedInCredits()
	{

		return getLocation() != null ? getLocation().getUserCredits() : 0;
	}

	/**
	 * Returns 0 when there is no check-in, otherwise the credits recorded on that check-in.
	 */
	public int getLastCheckedInCredits()
	{
		return getCheckin() != null ? Integer.valueOf(getCheckin().getCredits()) : 0;
	}

	/**
	 * Puts into the existing map when it already has entries; a null or empty map is replaced by a
	 * new one first, so the map is never null afterwards. For example setPicture(PICTURE_75, url)
	 * followed by getPictureUrl(75) gives url.
	 */
	public void setPicture(int size, String url)
	{
		if (picture != null && picture.size() > 0)
		{
			picture.put(size, url);
		}
		else
		{
			picture = new HashMap<Integer, String>();
			picture.put(size, url);
		}
	}

	/**
	 * Returns null when the map is null or empty, and also for any size that was never stored, for
	 * example getPictureUrl(50) after only size 75 was set.
	 */
	public String getPictureUrl(int size)
	{
		return picture != null && picture.size() != 0 ? picture.get(size) : null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Negates the stored confirmed flag, so setUnconfirmed(true) stores confirmed = false and this
	 * method then returns true.
	 */
	public boolean isUnconfirmed()
	{
		return !this.confirmed;
	}

	public void setUnconfirmed(boolean unconfirmed)
	{
		this.confirmed = !unconfirmed;
	}

	public String getWallet()
	{
		return this.wallet;
	}

	public String getEmail()
	{
		return email;
	}

	public String getCreated()
	{
		return created;
	}

	/**
	 * The order of writes here must match the reads in User(Parcel) exactly, because a Parcel
	 * carries no field names and a shifted read would put values into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		dest.writeString(username);
		dest.writeString(authToken);
		dest.writeString(deviceId);
		dest.writeParcelable(location, flags);
		dest.writeParcelable(lastCheckin, flags);
		dest.writeInt(checkedInCredits);
		dest.writeLong(id);
		// The picture map, the favorite locations and the activities list go through Java
		// serialization instead of being parceled field by field.
		dest.writeSerializable(picture);
		dest.writeString(stateShort);
		dest.writeString(state);
		dest.writeString(city);
		dest.writeString(postalCode);
		dest.writeString(timezone);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(stageName);
		dest.writeString(gender);
		dest.writeString(birthDate);
		// Each flag is written as its own one-element array, so the reader must read each one back
		// into a fresh array of length 1.
		dest.writeBooleanArray(new boolean[] { shareSongHistory });
		dest.writeBooleanArray(new boolean[] { shareLocationHistory });
		dest.writeBooleanArray(new boolean[] { postToTwitter });
		dest.writeBooleanArray(new boolean[] { postLoginsAndCheckinsToTwitter });
		dest.writeBooleanArray(new boolean[] { isLinkedTwitter });
		dest.writeString(twitterUsername);
		dest.writeBooleanArray(new boolean[] { postToFacebook });
		dest.writeBooleanArray(new boolean[] { postLoginsAndCheckinsToFacebook });
		dest.writeBooleanArray(new boolean[] { isLinkedFacebook });
		dest.writeBooleanArray(new boolean[] { this.checkIntoMultiDeviceLoc });
		dest.writeSerializable(favoriteLocations);
		// Writes a length first and the array only when it is non-empty; a null list is written as
		// length 0 and comes back as an empty array.
		int i = friendIdsList == null ? 0 : friendIdsList.length;
		dest.writeInt(i);
		if (i > 0)
		{
			dest.writeIntArray(friendIdsList);
		}
		dest.writeString(countryShort);
		dest.writeString(wallet);
		dest.writeString(email);
		dest.writeString(created);
		dest.writeBooleanArray(new boolean[] { this.isLinkedFoursquare });
		dest.writeBooleanArray(new boolean[] { this.confirmed });
		dest.writeBooleanArray(new boolean[] { this.postLoginsAndCheckinsToFoursquare });
		dest.writeString(this.tokenType);
		dest.writeString(this.accessToken);
		dest.writeSerializable(friendsActivities);
		dest.writeBooleanArray(new boolean[] { this.activitiesLoaded });
		dest.writeString(relationship);

	}

	/**
	 * Android calls this to rebuild a User from a Parcel and to allocate arrays of Users.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()
	{
		public User createFromParcel(Parcel in)
		{
			return new User(in);
		}

		public User[] newArray(int size)
		{
			return new User[size];
		}
	};

	/**
	 * Reads back, in exactly the order writeToParcel wrote them, every field that writeToParcel
	 * writes.
	 */
	private User(Parcel in)
	{

		username = in.readString();
		authToken = in.readString();
		deviceId = in.readString();
		// Uses this class's own class loader so that nested Location and CheckIn objects can be
		// found when they are unparceled.
		location = in.readParcelable(getClass().getClassLoader());
		lastCheckin = in.readParcelable(getClass().getClassLoader());
		checkedInCredits = in.readInt();
		id = in.readLong();
		picture = (HashMap<Integer, String>) in.readSerializable();
		stateShort = in.readString();
		state = in.readString();
		city = in.readString();
		postalCode = in.readString();
		timezone = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		stageName = in.readString();
		gender = in.readString();
		birthDate = in.readString();
		// Parcel.readBooleanArray throws when the given array's length differs from the stored
		// length, so each flag needs an array of exactly 1 element.
		boolean[] bool = new boolean[1];
		in.readBooleanArray(bool);
		shareSongHistory = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		shareLocationHistory = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		postToTwitter = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		postLoginsAndCheckinsToTwitter = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		isLinkedTwitter = bool[0];
		twitterUsername = in.readString();
		bool = new boolean[1];
		in.readBooleanArray(bool);
		postToFacebook = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		postLoginsAndCheckinsToFacebook = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		isLinkedFacebook = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		this.checkIntoMultiDeviceLoc = bool[0];
		favoriteLocations = (HashMap<Integer, Location>) in.readSerializable();
		// The length read here decides whether an int array follows; at 0 nothing more is read and
		// the list stays a zero-length array.
		int i = in.readInt();
		friendIdsList = new int[i];
		if (i > 0)
		{
			in.readIntArray(friendIdsList);
		}
		countryShort = in.readString();
		wallet = in.readString();
		email = in.readString();
		created = in.readString();
		bool = new boolean[1];
		in.readBooleanArray(bool);
		isLinkedFoursquare = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		confirmed = bool[0];
		bool = new boolean[1];
		in.readBooleanArray(bool);
		postLoginsAndCheckinsToFoursquare = bool[0];
		tokenType = in.readString();
		accessToken = in.readString();
		friendsActivities = (ArrayList<UserActivity>) in.readSerializable();
		bool = new boolean[1];
		in.readBooleanArray(bool);
		activitiesLoaded = bool[0];
		relationship = in.readString();

	}

	public void setStateShort(String stateShort)
	{
		this.stateShort = stateShort;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setZip(String zip)
	{
		this.postalCode = zip;
	}

	public String getCity()
	{
		return city;
	}

	public String getZip()
	{
		return postalCode;
	}

	public String getState()
	{
		return state;
	}

	public String getStateShort()
	{
		return stateShort;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getBirthDate()
	{
		return birthDate;
	}

	public String getGender()
	{
		return gender;
	}

	public void setSharePlayHistory(boolean doShare)
	{
		this.shareSongHistory = doShare;
	}

	/**
	 * get if visited locations are shared
	 */
	public boolean isShareVisitedSpots()
	{
		return shareLocationHistory;
	}

	/**
	 * set if visited locations are shared
	 */
	public void setShareVisitedSpots(boolean shareVisitedSpots)
	{
		this.shareLocationHistory = shareVisitedSpots;
	}

	/**
	 * get if allow posting to twitter
	 */
	public boolean isPostToTwitter()
	{
		return postToTwitter;
	}

	/**
	 * set if allow posting to twitter
	 */
	public void setPostToTwitter(boolean postToTwitter)
	{
		this.postToTwitter = postToTwitter;
	}

	/**
	 * get if post all logins/checkins to twitter
	 */
	public boolean isPostLoginsAndCheckinsToTwitter()
	{
		return postLoginsAndCheckinsToTwitter;
	}

	/**
	 * set if post all logins/checkins to twitter
	 */
	public void setPostLoginsAndCheckinsToTwitter(boolean postLoginsAndCheckinsToTwitter)
	{
		this.postLoginsAndCheckinsToTwitter = postLoginsAndCheckinsToTwitter;
	}

	/**
	 * get if twitter account is linked
	 */
	public boolean isTwitterLinked()
	{
		return isLinkedTwitter;
	}

	/**
	 * set if twitter account is linked
	 */
	public void setTwitterLinked(boolean linked)
	{
		this.isLinkedTwitter = linked;
	}

	/**
	 * get twitter username
	 */
	public String getTwitterUsername()
	{
		return twitterUsername;
	}

	public void setTwitterUsername(String twitterUsername)
	{
		this.twitterUsername = twitterUsername;
	}

	/**
	 * get if foursquare account is linked
	 */
	public boolean isFourSquareLinked()
	{
		return isLinkedFoursquare;
	}

	public void setFoursquareLinked(boolean linked)
	{
		this.isLinkedFoursquare = linked;
	}

	/**
	 * get if allow posting to Facebook
	 */
	public boolean isPostToFacebook()
	{
		return postToFacebook;
	}

	/**
	 * set if allow posting to Facebook
	 */
	public void setPostToFacebook(boolean postToFacebook)
	{
		this.postToFacebook = postToFacebook;
	}

	/**
	 * get if post all logins/checkins to Facebook
	 */
	public boolean isPostLoginsAndCheckinsToFacebook()
	{
		return postLoginsAndCheckinsToFacebook;
	}

	/**
	 * set if post all logins/checkins to Facebook
	 */
	public void setPostLoginsAndCheckinsToFacebook(boolean postLoginsAndCheckinsToFacebook)
	{
		this.postLoginsAndCheckinsToFacebook = postLoginsAndCheckinsToFacebook;
	}

	/**
	 * get if songs played are shared
	 */
	public boolean isSharePlayHistory()
	{
		return this.shareSongHistory;
	}

	/**
	 * get if Facebook account is linked
	 */
	public boolean isFacebookLinked()
	{
		return isLinkedFacebook;
	}

	/**
	 * set if Facebook account is linked
	 */
	public void setFacebookLinked(boolean linked)
	{
		this.isLinkedFacebook = linked;
	}

	/**
	 * Computed on each call rather than read from the checkIntoMultiDeviceLoc field: true only
	 * while checked in and when LocationHelper.multipleEnabledJukes returns more than 1 entry for
	 * the current location.
	 */
	public boolean isCheckIntoMultiDeviceLoc()
	{
		if (this.isCheckedIn()) { return LocationHelper.multipleEnabledJukes(this.getLocation()).size() > 1; }

		return false;
	}

	public void setFriendIdsList(int[] friends)
	{
		this.friendIdsList = friends;
	}

	public int[] getFriendIdsList()
	{
		return this.friendIdsList;
	}

	public void setFavoriteLocations(HashMap<Integer, Location> locations)
	{
		this.favoriteLocations = locations;
	}

	public HashMap<Integer, Location> getFavoriteLocations()
	{
		return this.favoriteLocations;
	}

	/**
	 * A null or empty value is replaced by "US" and stored, so this getter also writes the field
	 * and later parcels carry "US".
	 */
	public String getCountryShort()
	{
		if (this.countryShort == null || this.countryShort.equals(""))
		{
			this.countryShort = "US";
		}
		return this.countryShort;
	}

	public void setCountryShort(String country)
	{
		this.countryShort = country;
	}

	public boolean isPostLoginsAndCheckinsToFoursquare()
	{
		return postLoginsAndCheckinsToFoursquare;
	}

	public void setPostLoginsAndCheckinsToFoursquare(boolean postLoginsAndCheckinsToFoursquare)
	{
		this.postLoginsAndCheckinsToFoursquare = postLoginsAndCheckinsToFoursquare;
	}

	public String getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(String tokenType)
	{
		this.tokenType = tokenType;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public ArrayList<UserActivity> getFriendsActivities()
	{
		return friendsActivities;
	}

	public void setFriendsActivities(ArrayList<UserActivity> friendsActivities)
	{
		this.friendsActivities = friendsActivities;
	}

	public boolean isActivitiesLoaded()
	{
		return activitiesLoaded;
	}

	public void setActivitiesLoaded(boolean activitiesLoaded)
	{
		this.activitiesLoaded = activitiesLoaded;
	}

	public String getRelationship()
	{
		return relationship;
	}

	public void setRelationship(String relationship)
	{
		this.relationship = relationship;
	}

    public void setStageName(String  mStageName)
    {
        this.stageName = mStageName;
    }

    public String getStageName()
    {
        return stageName;
    }
}
