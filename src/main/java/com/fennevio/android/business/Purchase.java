package com.fennevio.android.business;

public class Purchase {
	
	/**
	 * No setter here, so user stays null unless assigned from outside this class.
	 */
	private User user;
	
	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Defaults to 0.0 until setPurchased is called.
	 */
	private double purchased;
	private String confirmationNumber;
	
	/**
	 * @return the purchased
	 */
	public double getPurchased() {
		return purchased;
	}

	/**
	 * @param purch the purchased to set
	 */
	public void setPurchased(double purch) {
		this.purchased = purch;
	}

	/**
	 * @return the confirmationNumber
	 */
	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	/**
	 * @param confirmationNumber the confirmationNumber to set
	 */
	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	
}
