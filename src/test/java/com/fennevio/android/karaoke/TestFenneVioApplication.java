/*
 * Subclasses the app's Application so that its onCreate runs only after the package info holds a
 * signature, set through Robolectric's package manager shadow.
 */
package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The host's part of the start: Robolectric installs the app unsigned, so this hands the package a
 * (release) signing identity before the app's own onCreate reads it.
 */
public class TestFenneVioApplication extends FenneVioApplication {

	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		// super.onCreate is called last, after the signature is in place.
		super.onCreate();
	}
}
