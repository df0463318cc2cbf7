package com.nullwire.trace;

import android.content.Context;

/**
 * Stand-in for android-remote-stacktrace's ExceptionHandler (crash upload service: plain stand-in).
 * It installs no handler and uploads nothing.
 */
public class ExceptionHandler {

	/** Returns whether stack traces of earlier crashes were found: never, here. */
	public static boolean register(Context context, String url) {
		return false;
	}
}
