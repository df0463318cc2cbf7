/*
 * Holds an error code and its description, exposed only through getters.
 */
package com.fennevio.android.business;

public class ErrorResponse {
    private String errorDescription;
    private String error;

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getError() {
        return error;
    }
}
