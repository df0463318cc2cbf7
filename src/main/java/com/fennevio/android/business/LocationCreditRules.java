/*
 * Groups a location's credit rules in two ordered lists, regular and bonus, plus a credit expiry
 * period in hours.
 */
package com.fennevio.android.business;

import java.util.ArrayList;

public class LocationCreditRules {
    private ArrayList<CreditRule> creditRules = new ArrayList<CreditRule>();
    private ArrayList<CreditRule> bonusCreditRules = new ArrayList<CreditRule>();
    private int creditExpiryHours;
    
    public void addCreditRule(CreditRule rule) {
        creditRules.add(rule);
    }
    
    public void addBonusCreditRule(CreditRule rule) {
        bonusCreditRules.add(rule);
    }

    /**
     * Returns the live list, so a caller's changes affect these rules directly; the bonus getter
     * behaves the same way.
     */
    public ArrayList<CreditRule> getCreditRules() {
        return creditRules;
    }

    public ArrayList<CreditRule> getBonusCreditRules() {
        return bonusCreditRules;
    }

    public void setCreditExpiryHours(int jsonInt) {
        creditExpiryHours = jsonInt;
    }
    
    public int getCreditExpiryHours() {
        return creditExpiryHours;
    }
}
