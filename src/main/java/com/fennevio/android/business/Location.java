/*
 * Models a venue: address lines, state, postal code, rating data, coordinates and distance, phone,
 * website, description, logo URLs by resolution, device ids, Device objects, extra info entries
 * and display flags. Field initializers create the lists and the logo map, so setDeviceId and
 * setLogo can add to them at once. writeToParcel and the public Parcel constructor move 24 values
 * in one fixed order. getCheckedInDevice searches the devices list by id.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Location implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private int locationId;
    private String name = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String city = "";
    private String state = "";
    private String stateShort = "";
    private String postalCode = "";
    /**
     * Gson reads this value from the JSON key rating_total_users rather than the field name.
     */
    @SerializedName("rating_total_users")
    private int numRatings = 0;
    private double rating;
    private double latitude;
    private double longitude;
    private double distance;
    private HashMap<Integer,String> logos = new HashMap<Integer,String>();
    
    private String phoneNumber;
    /**
     * Holds every id added through setDeviceId, in insertion order; getDeviceId() reads only the
     * first.
     */
    private ArrayList<String> deviceId = new ArrayList<String>();
    
    private ArrayList<LocationExtraInfo> extras = new ArrayList<LocationExtraInfo>();

    private ArrayList<Device> devices = new ArrayList<Device>();

    private int userCredits;

    private String website;

    private String description;
    
    private boolean fake;
    
    private int fakeSize = 0;
    
    private int accuracy = 0;
 
    public final static int LOGO_100 	= 100;
    public final static int LOGO_120 	= 120;
    public final static int LOGO_70 	= 70;

    public static int LOGO_60_DIP_SIZE = 60;
    public static int LOGO_67_DIP_SIZE = 67;
	public static int LOGO_40_DIP_SIZE = 40;
    
    public Location() {
       deviceId = new ArrayList<String>();
    }

    public Location(int locSeqId) {
        locationId = locSeqId;
        deviceId = new ArrayList<String>();
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here; a null list makes
     * getCheckedInDevice throw NullPointerException.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationId);
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(stateShort);
        dest.writeString(postalCode);
        dest.writeInt(numRatings);
        dest.writeDouble(rating);
        dest.writeDouble(distance);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(phoneNumber);
        // Devices and extras use writeTypedList, so Device and LocationExtraInfo must be
        // Parcelable, and their CREATOR fields are used when reading back.
        dest.writeStringList(deviceId);
        dest.writeTypedList(devices);
        dest.writeSerializable(logos);
        dest.writeString(description);
        dest.writeString(website);
        dest.writeTypedList(extras);
        // The flag travels as a one-element boolean array; the constructor reads it into a
        // one-element array of its own.
        dest.writeBooleanArray(new boolean[] {fake});
        dest.writeInt(fakeSize);
        dest.writeInt(accuracy);
    }

    public Location(Parcel in) {
    	
        // The order must mirror writeToParcel. Distance precedes latitude and longitude on both
        // sides, so reordering only one side would silently swap these doubles.
        locationId = in.readInt();
        name = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        city = in.readString();
        state = in.readString();
        stateShort = in.readString();
        postalCode = in.readString();
        numRatings = in.readInt();
        rating = in.readDouble();
        distance = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        phoneNumber = in.readString();
        // These reads fill the lists that the field initializers already created, since those
        // initializers run before this constructor body.
        in.readStringList(deviceId);
        in.readTypedList(devices, Device.CREATOR);
        // This is an unchecked cast; the map was written with writeSerializable, so it comes back
        // through Java deserialization as a HashMap.
        logos = (HashMap<Integer,String>) in.readSerializable();
        description = in.readString();
        website = in.readString();
        in.readTypedList(extras, LocationExtraInfo.CREATOR);
        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        fake = temp[0];
        fakeSize = in.readInt();
        accuracy = in.readInt();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Returns the live list, so a caller's changes affect what getCheckedInDevice searches and
     * what gets parceled.
     */
    public ArrayList<Device> getDevices() {
        return devices;
    }
    
    public void setName(String locationName) {
        name = locationName;
    }

    /**
     * Appends rather than replaces: calling it with "a" then "b" keeps both, and getDeviceId()
     * still returns "a".
     */
    public void setDeviceId(String locId) {
        deviceId.add(locId);
    }
    
    public void setLatitude(double lati) {
        latitude = lati;
    }

    public void setLongitude(double longi) {
        longitude = longi;
    }

    public void setAddress1(String add) {
        address1 = add;
    }

    public void setAddress2(String add) {
        address2 = add;
    }
    
    public void setAddress3(String add) {
        address3 = add;
    }
    public void setCity(String loCity) {
        city = loCity;
    }

    public void setStateShort(String loState) {
        stateShort = loState;
    }

    public void setState(String stat) {
        state = stat;
    }
    public void setZip(String zip) {
        postalCode = zip;
    }

    public void setNumRatings(int loNumRatings) {
        numRatings = loNumRatings;
    }

    public void setRating(double loRating) {
        rating = loRating;
    }

    public void setDistance(double loDistance) {
        distance = loDistance;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    public int getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        // Returns null for an empty list instead of throwing. getDeviceId(int), by contrast,
        // throws IndexOutOfBoundsException for an index outside the list.
        return deviceId.isEmpty() ? null : deviceId.get(0);
    }

    public ArrayList<String> getDeviceIds() {
        return deviceId;
    }
    public String getDeviceId(int index) {
        return deviceId.get(index);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }
    
    public String getAddress3() {
        return address3;
    }
    
    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getStateShort() {
        return stateShort;
    }

    public String getZip() {
        return postalCode;
    }
    

    public int getNumRatings() {
        return numRatings;
    }

    public double getRating() {
        return rating;
    }

    public double getDistance() {
        return distance;
    }

    public void setPhoneNumber(String string) {
        phoneNumber = string;
    }

    public void setLogo(int resolution, String logo) {
        // Overwrites any earlier URL stored for the same resolution.
        logos.put(resolution, logo);
    }

    public String getLogo(int resolution) {
        // Returns null when no logo was stored for that resolution.
        return logos.get(resolution);
    }

    public Device getCheckedInDevice(String deviceId) {
        // A linear scan that returns the first device whose id matches, ignoring case, or null
        // when none does. A null argument matches nothing, because equalsIgnoreCase(null) is
        // false.
        Device checkedInDevice = null;
        for (Device device : devices) {
            if (device.getId().equalsIgnoreCase(deviceId)) {
                checkedInDevice = device;
                break;
            }
        }

        return checkedInDevice;
    }

    public int getUserCredits() {
        return userCredits;
    }
    public void setUserCredits(int credit) {
        userCredits = credit;
    }
    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public ArrayList<LocationExtraInfo> getExtras() {
        return extras;
    }

    public int getFakeSize() {
        return fakeSize;
    }

    public void setFakeSize(int fakeSize) {
        this.fakeSize = fakeSize;
    }

    public boolean isFake() {
        return fake;
    }

    public void setFake(boolean fake) {
        this.fake = fake;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
}
