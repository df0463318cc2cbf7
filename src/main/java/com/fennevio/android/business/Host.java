/*
 * Describes a host account: user name, an auth token held in the created field, level id, numeric
 * id, picture URLs by resolution, and profile fields. isLoggedIn depends only on the user name,
 * not on the token. Like Event, it is Parcelable through a fixed-order writeToParcel and a private
 * Parcel constructor. It is also Serializable, which lets Event embed it with writeSerializable.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Host implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to the empty string, which isLoggedIn treats as logged out.
     */
    private String hostName = "";
    private String created = "";
    private int currentLevelId;
    private long id;
    private HashMap<Integer,String> picture = new HashMap<Integer,String>();
    
    public final static int PICTURE_60_DIP_SIZE       = 60 ;
    public final static int PICTURE_27_DIP_SIZE       = 27 ;
    public final static int PICTURE_67_DIP_SIZE       = 67 ;
    
    public final static int PICTURE_50  = 50 ;
    public final static int PICTURE_75  = 75 ;
    public final static int PICTURE_120 	= 120 ;
    

    private String stageName;
    private String firstName;
    private String lastName;
    private String country;
    private String countryShort;
    private String relationship;
    
    public Host() {}
    
    public Host(String username) {
        hostName = username;
    }
    
    public boolean isLoggedIn() {
        // Comparing as "".equals(hostName) cannot throw on null, and a null name counts as logged
        // in, since only the exact empty string returns false. For example, new Host() gives false
        // and new Host("x") gives true.
        return !"".equals(hostName);
    }
    
    public void setAuthToken(String token) {
        created = token;
    }
    public void setCurrentLevelId(int levelId) {
        currentLevelId = levelId;
    }
    public String getUsername() {
        return hostName;
    }
    public void setUsername(String uName) {
        hostName = uName;
    }
    public String getAuthToken() {
        return created;
    }
    public long getId() {
        return id;
    }
    /**
     * The int argument widens into the long field, so ids beyond the int range cannot be set
     * through this method.
     */
    public void setId(int id) {
        this.id = id;
    }
    
    public void setPicture(int resolution, String pictureLink) {
        
        // Handles the map the same way Event.setPicture does: a null or empty map is replaced by a
        // fresh one before the URL is stored.
        if (picture != null && picture.size() > 0) {
            picture.put(resolution, pictureLink);
        } else {
            picture = new HashMap<Integer, String>();
            picture.put(resolution, pictureLink);
        }
        
    }

    public String getPictureUrl(int resolution) {     
        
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
        dest.writeString(hostName);
        dest.writeString(created);
        dest.writeInt(currentLevelId);
        dest.writeLong(id);
        dest.writeSerializable(picture);
        dest.writeString(stageName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(country);
        dest.writeString(countryShort);
        dest.writeString(relationship);
        
    }
    
    private Host (Parcel in) {
        hostName = in.readString();
        created = in.readString();
        currentLevelId = in.readInt();
        id = in.readLong();
        // This is an unchecked cast: any other serializable type in this slot would throw
        // ClassCastException.
        picture = (HashMap<Integer,String>) in.readSerializable();
        stageName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        country = in.readString();
        countryShort = in.readString();
        relationship = in.readString();

    }
    
    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };
    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setState(String state) {
        this.firstName = state;
    }
    

    public void setCity(String city) {
        this.lastName = city;
    }
    public void setZip(String zip) {
        this.country = zip;
    }
    
    public String getCity() {
        return lastName;
    }
    
    public String getZip() {
        return country;
    }
    
    public String getState() {
        return firstName;
    }
    
    public String getStageName() {
        return stageName;
    }

    public String getCountryShort() {
        // Falls back to "US" for null or empty and writes it back to the field, so after any call,
        // later parcels and serialized copies carry "US".
        if(countryShort == null || countryShort.equals(""))
            countryShort = "US";
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
