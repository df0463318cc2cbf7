package com.fennevio.android.business;

/**
 * A curated playlist category, as listed under "categories".
 */
public class PlaylistCategory {

	private int id;
	private String name;

	public PlaylistCategory() {
	}
}
