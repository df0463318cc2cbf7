/*
 * Holds a genre's numeric id and name; it exposes no accessors.
 */
package com.fennevio.android.business;

/**
 * A music genre, as listed under "genres".
 */
public class Genre {

	private int id;
	private String name;

	public Genre() {
	}
}
