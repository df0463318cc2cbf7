package com.fennevio.android.business;

import java.util.ArrayList;

/**
 * Only getters exist. Nothing in this class assigns the fields, so each reads as 0 or null until
 * filled from outside.
 */
public class MetaObject{
	
	private int code;
	private String messge;
	private String error;
	private ArrayList<ErrorParameterTuple> errorParams;
	private int errorCode;

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the messge
	 */
	public String getMessage() {
		return messge;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @return the errorParams
	 */
	public ArrayList<ErrorParameterTuple> getErrorParams() {
		return errorParams;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	
	

}
