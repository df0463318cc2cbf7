/*
 * Holds a payment card and its billing address as entered by a user. The validating setters reject
 * bad input by throwing CreditCardException, which carries a user-facing message and a numeric id
 * naming the field that failed, so a caller can match the error to its input. The setters for
 * type, typeShort, state and stateShort store whatever they are given. writeToParcel and the
 * private Parcel constructor move all 13 fields in one fixed order.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {
	private String type;
	private String typeShort;
	private String number;
	private int expireYear;
	private int expireMonth;
	private String securityCode;
	private String firstName;
	private String lastName;
	private String address;
	private String city;
	private String state;
	private String stateShort;
	private String zip;
	
	/**
	 * Only lengths are checked, not content: any string of 10 or more characters passes setNumber.
	 * For example, a 16-digit number is accepted and a 9-character one throws.
	 */
	private final int MIN_NUMBER_LENGTH = 10;
	private final int MIN_SECURITY_CODE_LENGTH = 3;
	
	/**
	 * Rebuilds cards through the private Parcel constructor, so parceled copies never pass through
	 * the setters' checks.
	 */
	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
	
	/**
	 * This is an inner, non-static class, so every instance is bound to a CreditCard; the setters
	 * create it implicitly on this. The id tells callers which field failed, using the constants
	 * below.
	 */
	public class CreditCardException extends Exception {
		private static final long serialVersionUID = 1L;
		public static final int EXCEPTION_CC_NUMBER = 1;
		public static final int EXCEPTION_FIRST_NAME = 2;
		public static final int EXCEPTION_LAST_NAME = 3;
		public static final int EXCEPTION_ADDRESS = 4;
		public static final int EXCEPTION_CITY = 5;
		public static final int EXCEPTION_ZIP = 6;
		public static final int EXCEPTION_SECURITY_CODE = 7;
		public static final int EXCEPTION_CC_EXPIRY = 8;
		
		/**
		 * The id stays 0 when the one-argument constructor is used, which is outside the 1–8 field
		 * codes.
		 */
		private int id = 0;
		
		public CreditCardException(String message) {
			super(message);
		}
		
		public CreditCardException(String message, int id) {
		    super(message);
		    this.id = id;
		}
		
		public int getId() {
		    return id;
		}
	}
	
	public CreditCard() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding a field means changing
	 * both methods, or every later field shifts.
	 */
	private CreditCard(Parcel in) {
	    type = in.readString();
	    typeShort = in.readString();
	    number = in.readString();
	    expireYear = in.readInt();
	    expireMonth = in.readInt();
	    securityCode = in.readString();
	    firstName = in.readString();
	    lastName = in.readString();
	    address = in.readString();
	    city = in.readString();
	    state = in.readString();
	    stateShort = in.readString();
	    zip = in.readString();
	}
	
	public String getType() {
		return type;
	}
	
	public String getNumber() {
		return number;
	}
	
	public int getExpireYear() {
		return expireYear;
	}
	
	public int getExpireMonth() {
		return expireMonth;
	}
	
	public String getSecurityCode() {
		return securityCode;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getLastname() {
		return lastName;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getState() {
		return state;
	}
	
	public String getzip() {
		return zip;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setNumber(String number) throws CreditCardException {
		// A null argument throws NullPointerException here, not CreditCardException; the same
		// holds for the other length-checked setters.
		if(number.length() < MIN_NUMBER_LENGTH)
			throw new CreditCardException("Please enter a valid credit card number.",
			                                       CreditCardException.EXCEPTION_CC_NUMBER);
		this.number = number;
	}
	
	public void setExpire(int year, int month) throws CreditCardException {
		// Calendar.MONTH counts from 0, hence the +1 so that month is compared as 1–12. For
		// example, when MONTH is 2 in the current year, month 3 passes and month 2 throws; any
		// later year passes whatever the month.
		Calendar date = Calendar.getInstance();
		if(year < date.get(Calendar.YEAR) || (year == date.get(Calendar.YEAR) && month < (date.get(Calendar.MONTH) + 1)))
			throw new CreditCardException("Please enter an expiration date in the future.",
			                                       CreditCardException.EXCEPTION_CC_EXPIRY);
		// Both values are stored only after the check passes, so a rejected call leaves the
		// previous expiry intact.
		expireYear = year;
		expireMonth = month;
	}
	
	public void setSecurityCode(String code) throws CreditCardException {
		if(code.length() < MIN_SECURITY_CODE_LENGTH)
			throw new CreditCardException("Please enter a valid credit security code.",
			                                       CreditCardException.EXCEPTION_SECURITY_CODE);
		// Parsing only tests that the code reads as an int; the original string is what gets
		// stored, so leading zeros as in "007" survive. Digit strings beyond the int range, such
		// as ten nines, fail the parse and are rejected.
		try {
		    Integer.parseInt(code);
		} catch(NumberFormatException e) {
		    throw new CreditCardException("Please enter a valid security code",
		                                  CreditCardException.EXCEPTION_SECURITY_CODE);
		}
		securityCode = code;
	}
	
	public void setFirstName(String firstName) throws CreditCardException {
		if(firstName.length() == 0)
			throw new CreditCardException("Please enter a first name.",
			                                       CreditCardException.EXCEPTION_FIRST_NAME);
		this.firstName = firstName;
	}
	
	public void setLastName(String lastName) throws CreditCardException {
		if(lastName.length() == 0)
			throw new CreditCardException("Please enter a last name.",
			                                       CreditCardException.EXCEPTION_LAST_NAME);
		this.lastName = lastName;
	}
	
	public void setAddress(String address) throws CreditCardException {
		if(address.length() == 0)
			throw new CreditCardException("Please enter an address.",
			                                       CreditCardException.EXCEPTION_ADDRESS);
		this.address = address;
	}
	
	public void setCity(String city) throws CreditCardException {
		if(city.length() == 0)
			throw new CreditCardException("Please enter a city.",
			                                       CreditCardException.EXCEPTION_CITY);
		this.city = city;
	}
	
	/**
	 * Unlike the other address setters, this one applies no emptiness check.
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	public void setZip(String zip) throws CreditCardException {
		if(zip.length() == 0)
			throw new CreditCardException("Please enter a zip.",
			                                       CreditCardException.EXCEPTION_ZIP);
		this.zip = zip;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 13 fields; this order is the contract that the Parcel constructor reads back.
        dest.writeString(type);
        dest.writeString(typeShort);
        dest.writeString(number);
        dest.writeInt(expireYear);
        dest.writeInt(expireMonth);
        dest.writeString(securityCode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(stateShort);
        dest.writeString(zip);
    }

    public void setTypeShort(String cCardTypeShort) {
        typeShort = cCardTypeShort;
    }

    public String getTypeShort() {
        return typeShort;
    }

    public void setStateShort(String stateShort) {
        this.stateShort = stateShort;
    }

    public String getStateShort() {
        return stateShort;
    }
    
    /**
     * Takes the final four characters of the stored number. An unset (null) number throws
     * NullPointerException; setNumber's minimum length keeps validated numbers long enough.
     */
    public String getLast4Digits() {
        return number.substring(number.length() - 4);
    }
}
