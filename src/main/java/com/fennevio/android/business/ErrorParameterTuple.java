/*
 * Holds a parameter name and its error message, readable only through the getters.
 */
package com.fennevio.android.business;

public class ErrorParameterTuple {
    private String paramMessage;
    private String paramName;
    
	public String getParamMessage() {
        return paramMessage;
    }

    public String getParamName() {
        return paramName;
    }
}
