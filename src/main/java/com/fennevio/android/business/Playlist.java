package com.fennevio.android.business;

/**
 * A playlist, as listed under "playlists" or "playlist".
 */
public class Playlist {

	private int id;
	private String name;

	public Playlist() {
	}
}
