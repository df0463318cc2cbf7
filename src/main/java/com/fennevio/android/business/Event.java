/*
 * Carries an event's name, dates, times, recurrence fields, location id, host and attendee lists,
 * plus picture URLs keyed by integer resolution. setPicture and getPictureUrl share the picture
 * map and recreate it when it is null. The class is both Parcelable and Serializable.
 * writeToParcel and the private Parcel constructor move fields in one fixed order, while the
 * picture map and host travel as Java-serialized blobs inside the parcel.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Event implements Parcelable, Serializable{
    
	private static final long serialVersionUID = 1L;
	private long id = 0;
	private String name = "";
	private String date;
	private String endDate;	
	private String frequency;
	private String startTime = "";
	private String endTime = "";
	private String dayOfTheWeek;
	private long locationId;
	
	private HashMap<Integer,String> picture = new HashMap<Integer,String>();
	
	private String[] attending_users;
	private String[] attending_friends;
	
	private Host host;
	
    public final static int PICTURE_60_DIP_SIZE		= 60 ;
    public final static int PICTURE_27_DIP_SIZE		= 27 ;
    public final static int PICTURE_67_DIP_SIZE		= 67 ;
	
    public final static int PICTURE_50 		= 50 ;
    public final static int PICTURE_75 		= 75 ;
    public final static int PICTURE_120 	= 120 ;
	

	/**
	 * Starts with an empty Host so that getHost is non-null for a freshly built event. A parceled
	 * event's host is whatever was serialized, possibly null.
	 */
	public Event() {
		host = new Host();
	}

    public void setPicture(int resolution, String pictureLink) {
        
        // Recreates the map when it is null, as a parcel may carry, or empty. For an empty map
        // this just swaps in a new empty one before the put.
        if (picture != null && picture.size() > 0) {
            picture.put(resolution, pictureLink);
        } else {
            picture = new HashMap<Integer, String>();
            picture.put(resolution, pictureLink);
        }
        
    }

    public String getPictureUrl(int resolution) {    
        
        // For example, after setPicture(PICTURE_75, url), getPictureUrl(75) returns url and
        // getPictureUrl(50) returns null. A null or empty map also yields null.
        if (picture == null || picture.size() == 0) {
            return null;
        }
        
        return picture.get(Integer.valueOf(resolution));
        
    }    

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(startTime);
        dest.writeString(endTime);
        // writeSerializable uses Java serialization, so the HashMap and Host must stay
        // Serializable; Host's own writeToParcel is not used on this path.
        dest.writeSerializable(picture);
        dest.writeString(date);
        dest.writeString(endDate);
        dest.writeString(dayOfTheWeek);
        dest.writeString(frequency);
        dest.writeLong(locationId);
        dest.writeSerializable(host);
        dest.writeArray(attending_users);
        dest.writeArray(attending_friends);
    }
    
    /**
     * Must read in the same order writeToParcel writes: id, name, times, picture, dates, day,
     * frequency, location, host, then the two arrays.
     */
    private Event (Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.picture = (HashMap<Integer,String>) in.readSerializable();
        this.date = in.readString();
        this.endDate = in.readString();
        this.dayOfTheWeek = in.readString();
        this.frequency = in.readString();
        this.locationId = in.readLong();
        this.host = (Host) in.readSerializable();
        // readArray yields Object[], so each element is cast to String into a new typed array; a
        // null array that was written stays null.
        Object[] tempAttnUsers = in.readArray(String.class.getClassLoader());
        if(tempAttnUsers != null){
	        this.attending_users = new String[tempAttnUsers.length];
	        for(int i = 0; i < tempAttnUsers.length; i ++){
	        	this.attending_users[i] = (String) tempAttnUsers[i];
	        }
        }
        Object[] tempAttnFriends = in.readArray(String.class.getClassLoader());
        // Unlike the users array, an empty friends array is not rebuilt and comes back null.
        if(tempAttnFriends != null && tempAttnFriends.length > 0){
	        this.attending_friends = new String[tempAttnFriends.length];
	        for(int i = 0; i < tempAttnFriends.length; i ++){
	        	this.attending_friends[i] = (String) tempAttnFriends[i];
	        }
        }
    }
    
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public Host getHost() {
		return host;
	}

	public void setHost(Host host) {
		this.host = host;
	}
	public String getEventName() {
		return name;
	}

	public void setEventName(String eventName) {
		this.name = eventName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getStartDate() {
        return date;
    }

    public void setStartDate(String startDate) {
        this.date = startDate;
    }
    
    

    public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}	

	public String getDayOfTheWeek() {
		return dayOfTheWeek;
	}

	public void setDayOfTheWeek(String dayOfTheWeek) {
		this.dayOfTheWeek = dayOfTheWeek;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}	
	
	public String[] getAttending_friends() {
		return attending_friends;
	}

	public void setAttending_friends(String[] attending_friends) {
		this.attending_friends = attending_friends;
	}
	public String[] getAttending_users() {
		return attending_users;
	}

	public void setAttending_users(String[] attending_users) {
		this.attending_users = attending_users;
	}

}
