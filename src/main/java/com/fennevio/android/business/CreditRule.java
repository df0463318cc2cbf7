package com.fennevio.android.business;

/**
 * Pairs a price with its number of credits. The no-arg constructor leaves both at 0.
 */
public class CreditRule {
    private int credits;
    private double price;
    
    public CreditRule() {
        
    }
    
    /**
     * Argument order is price first, then credits.
     */
    public CreditRule(double price, int credits) {
        setPrice(price);
        setCredits(credits);
    }
    
    /**
     * @param price the price to set
     */
    public void setPrice(double price) {
        this.price = price;
    }
    /**
     * @return the price
     */
    public double getPrice() {
        return price;
    }
    /**
     * @param credits the credits to set
     */
    public void setCredits(int credits) {
        this.credits = credits;
    }
    /**
     * @return the credits
     */
    public int getCredits() {
        return credits;
    }
}
