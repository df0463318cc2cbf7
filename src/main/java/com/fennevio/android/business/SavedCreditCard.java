/*
 * Holds a saved card's type, end digits, confirmation number and an old-encryption flag, and
 * passes them between Android components as a Parcel. Instances come either from the public
 * constructor or from CREATOR, which calls the private Parcel constructor. Setters can change any
 * field afterwards.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedCreditCard implements Parcelable {

	private String type;
	private String endDigits;
	private String confirmationNumber;
	private boolean oldEncryption;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.type);
		out.writeString(this.endDigits);
		out.writeString(this.confirmationNumber);
		// The flag goes out as a one-element boolean array, which the Parcel constructor reads
		// back into an array of the same length.
		out.writeBooleanArray(new boolean[] {this.oldEncryption});
	}

	/**
	 * Android looks up this static field by name to rebuild cards and card arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SavedCreditCard> CREATOR = new Parcelable.Creator<SavedCreditCard>() {
        public SavedCreditCard createFromParcel(Parcel in) {
            return new SavedCreditCard(in);
        }

        public SavedCreditCard[] newArray(int size) {
            return new SavedCreditCard[size];
        }
    };

    /**
     * Private, so unparceling goes through CREATOR; it reads the three strings in write order,
     * then the flag.
     */
    private SavedCreditCard(Parcel in) {
        this.type = in.readString();
        this.endDigits = in.readString();
        this.confirmationNumber = in.readString();
        boolean[] bool = new boolean[1];
        in.readBooleanArray(bool);
        this.oldEncryption = bool[0];
    }

	public SavedCreditCard(String type, String endDigits,String confirmationNumber,boolean oldEncr) {
		this.type = type;
		this.endDigits = endDigits;
		this.confirmationNumber = confirmationNumber;
		this.oldEncryption = oldEncr;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setEndDigits(String endDigits) {
		this.endDigits = endDigits;
	}

	public String getEndDigits() {
		return endDigits;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public boolean isOldEncryption() {
		return oldEncryption;
	}

	public void setOldEncryption(boolean enc) {
		this.oldEncryption = enc;
	}
}
