/*
 * Carries a song's display data between screens through Java serialization only. It has flat
 * setters plus a nested Artist copy, which must be Serializable as well for the whole object to
 * serialize. getFormattedLength turns whole seconds into minutes and zero-padded seconds.
 */
package com.fennevio.android.business;

import java.io.Serializable;

/**
 * A copy of a Song passed between screens. Serializable only: being Parcelable as well would make
 * Intent.putExtra(String, SongsExtra) ambiguous.
 */
public class SongsExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private int duration;
	private String defaultkey;
	private int playCredits;
	private int playNextCredits;
	private Artist artist;

	public SongsExtra() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Same as Song.getFormattedLength: 125 gives "2:05".
	 */
	public String getFormattedLength() {
		// A single-digit remainder gets a leading zero: for 600 seconds the remainder is 0, padded
		// to "00", giving "10:00".
		String seconds = Integer.toString(this.duration % 60);
		if (seconds.length() == 1) {
			seconds = "0" + seconds;
		}
		// Integer division keeps whole minutes only; the minutes are never padded, so 3725 gives
		// "62:05".
		return (this.duration / 60) + ":" + seconds;
	}

	public String getDefaultkey() {
		return defaultkey;
	}

	public void setDefaultkey(String defaultkey) {
		this.defaultkey = defaultkey;
	}

	public void setPlayCredits(int playCredits) {
		this.playCredits = playCredits;
	}

	public void setPlayNextCredits(int playNextCredits) {
		this.playNextCredits = playNextCredits;
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}

	/**
	 * The copy of the song's Artist.
	 */
	public static class Artist implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String name;
		private String popularity;

		public Artist() {
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPopularity(String popularity) {
			this.popularity = popularity;
		}
	}
}
