/*
 * Gson data holder for a wallet transfer response: the annotated fields take the JSON keys amount,
 * credits_received and bonus_credits_received, and the values are kept as strings.
 */
package com.fennevio.android.business;

import com.google.gson.annotations.SerializedName;

public class WalletTransferResult {
	
	@SerializedName("amount")
	private String spent;
	
	@SerializedName("credits_received")
	private String credits;
	
	@SerializedName("bonus_credits_received")
	private String bonusCredits;
	
	/**
	 * This field has no SerializedName, so Gson fills it from a key named "user"; unlike the other
	 * fields it has no setter.
	 */
	User user;


	public User getUser() {
		return user;
	}

	public String getSpent() {
		return spent;
	}

	public String getCredits() {
		return credits;
	}

	public String getBonusCredits() {
		return bonusCredits;
	}
	
	public void setSpent(String spent){
		this.spent = spent;
	}
	
	public void setCredits(String credits){
		this.credits = credits;
	}
	
	public void setBonusCredits(String bonusCredits){
		this.bonusCredits = bonusCredits;
	}

}
