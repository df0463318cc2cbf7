package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's DialogError, the failure of its sign-in dialog. The
 * stand-in shows no dialog, so it never raises one.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
