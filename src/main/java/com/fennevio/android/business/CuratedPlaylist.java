/*
 * Exposes a song book's numeric id and name read-only; no setter exists.
 */
package com.fennevio.android.business;

/**
 * A song book, as listed under "playlists".
 */
public class CuratedPlaylist {

	private int id;
	private String name;

	public CuratedPlaylist() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
