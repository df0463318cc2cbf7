/*
 * Represents one song, or a list footer row, with title, artist, album, duration, tags,
 * availability flags, two credit prices and lyrics. It moves between Android components either as
 * a Parcel or by Java serialization. writeToParcel and the protected Parcel constructor must
 * handle fields in the same order, and CREATOR is the entry point that calls that constructor.
 * getExplicit combines the explicit flag with the tag list, and getFormattedLength turns duration
 * into minutes:seconds text.
 */
package com.fennevio.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Song implements Parcelable,Serializable{

	/**
	 * Fixed serialization version; keep it, or change it deliberately when the field set changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String default_key;
	private Artist artist;
	private Album album;
	private int duration;
	private boolean explicit = false;
	/**
	 * Tag value that getExplicit treats as marking the song explicit, whatever the explicit flag
	 * says.
	 */
	private String SONG_EXPLICIT_KEYWORD = "explicit";
	private boolean filtered = false;
	/**
	 * Starts as an empty list so getExplicit can call contains on a new Song; after setTags(null)
	 * that call throws NullPointerException.
	 */
	private ArrayList<String> tags = new ArrayList<String>();
	private boolean isFooter = false;
	private boolean isAvailable = true;
	private boolean inCollection = false;
	public static final int FOOTER_TYPE_SEARCH_MORE_SONGS = 0;
	public static final int FOOTER_TYPE_SEARCH_NO_RESULTS = 1;
	/**
	 * New songs default to the more-songs footer type; setFooterType may store any int, not only
	 * the two constants.
	 */
	private int footerType = FOOTER_TYPE_SEARCH_MORE_SONGS;

	/**
	 * Both credit prices start at -1 until setPlayCredits or setPlayNextCredits assigns them.
	 */
	private int playCredits = -1;
	private int playNextCredits = -1;
	
	/**
	 * Reads each field in the order writeToParcel writes it, ending with lyrics; inCollection is
	 * not in the Parcel, so an unparceled Song has it false.
	 */
	protected Song(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.default_key= in.readString();
		this.artist = in.readParcelable(getClass().getClassLoader());
		this.album = in.readParcelable(getClass().getClassLoader());
		this.duration = in.readInt();
		// Each boolean was written as its own one-element array, so each read allocates exactly
		// one element to receive it.
		boolean[] bool = new boolean[1];
		in.readBooleanArray(bool);
		this.explicit = bool[0];
		boolean[] filt = new boolean[1];
		in.readBooleanArray(filt);
		this.filtered = filt[0];
		this.tags = in.readArrayList(getClass().getClassLoader());
		boolean[] footer = new boolean[1];
		in.readBooleanArray(footer);
		this.isFooter = footer[0];
		boolean[] avail = new boolean[1];
		in.readBooleanArray(avail);
		this.isAvailable = avail[0];
		this.footerType = in.readInt();
		this.playCredits = in.readInt();
		this.playNextCredits = in.readInt();
		this.lyrics = in.readString();
	}

	public Song() {
	}

	public Song(int id) {
		this.id = id;
	}
	
	/**
	 * Builds a footer row; all other fields keep their defaults, such as id 0 and a null title.
	 */
	public Song(boolean isFooter) {
		this.isFooter = isFooter;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (Exception e) {}
	}

	/**
	 * @param artist
	 *            the artist to set
	 */
	public void setArtist(Artist artist) {
		try {
			this.artist = artist;
		} catch (Exception e) {}
	}

	/**
	 * @param album
	 *            the album to set
	 */
	public void setAlbum(Album album) {
		try {
			this.album = album;
		} catch (Exception e) {
		}
	}

	/**
	 * @param length
	 *            the duration to set
	 */
	public void setDuration(int length) {
		try {
			this.duration = length;
		} catch (Exception e) {}
	}

	/**
	 * @param explicit
	 *            the explicit to set
	 */
	public void setExplicit(boolean explicit) {
		try {
			this.explicit = explicit;
		} catch (Exception e) {
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * @return the explicit
	 */
	public boolean getExplicit() {
		// A tag equal to "explicit" wins over the flag: tags [live, explicit] with explicit false
		// still return true.
		if (tags.contains(SONG_EXPLICIT_KEYWORD)) {
			return true;
		} else {
			return explicit;
		}
	}

	/**
	 * Treats duration as seconds: 125 gives 125 / 60 = 2 and 125 % 60 = 5, padded to 05, so the
	 * result is 2:05.
	 */
	public String getFormattedLength() {
		String seconds = Integer.toString(this.duration % 60);
		if (seconds.length() == 1) {
			seconds = "0" + seconds;
		}
		return (this.duration / 60) + ":" + seconds;
	}

	/**
	 * @return the artist
	 */
	public Artist getArtist() {
		return artist;
	}

	/**
	 * @return the album
	 */
	public Album getAlbum() {
		return album;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must mirror the Parcel constructor; a new field needs the same position in
	 * both, or every later read shifts.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.title);
		out.writeString(this.default_key);
		out.writeParcelable(this.artist, flags);
		out.writeParcelable(this.album, flags);
		out.writeInt(this.duration);
		out.writeBooleanArray(new boolean[] { this.explicit });
		out.writeBooleanArray(new boolean[] { this.filtered });
		out.writeList(this.tags);
		out.writeBooleanArray(new boolean[] { this.isFooter });
		out.writeBooleanArray(new boolean[] { this.isAvailable });
		out.writeInt(this.footerType);
		out.writeInt(this.playCredits);
		out.writeInt(this.playNextCredits);
		out.writeString(this.lyrics);
	}

	/**
	 * Android finds this static field by name to rebuild songs and song arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		public Song[] newArray(int size) {
			return new Song[size];
		}
	};
	
	/**
	 * @return the filtered
	 */
	public boolean isFiltered() {
		return filtered;
	}

	/**
	 * @param filtered
	 *            the filtered to set
	 */
	public void setFiltered(boolean filtered) {
		try {
			this.filtered = filtered;
		} catch (Exception e) {
		}
	}

	/**
	 * @return the tags
	 */
	public ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * @param tags
	 *            the tags to set
	 */
	public void setTags(ArrayList<String> tags) {
		try {
			this.tags = tags;
		} catch (Exception e) {
		}
	}

	public boolean isFooter() {
		return isFooter;
	}

	public boolean isAvailable() {
		return isAvailable;
	};

	public boolean isInCollection() {
		return inCollection;
	}

	public void setInCollection(boolean value) {
		try {
			inCollection = value;
		} catch (Exception e) {
		}
	}
	
	public int getFooterType() {
		return footerType;
	}

	public void setFooterType(int footerType) {
		this.footerType = footerType;
	};

	public int getPlayCredits() {
		return this.playCredits;
	}

	public void setPlayCredits(int playPrice) {
		try {
			this.playCredits = playPrice;
		} catch (Exception e) {
		}
	}

	public int getPlayNextCredits() {
		return this.playNextCredits;
	}

	public void setPlayNextCredits(int playNextPrice) {
		try {
			this.playNextCredits = playNextPrice;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Parceled last, after playNextCredits, in both directions.
	 */
	private String lyrics;
	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		try {
			this.lyrics = lyrics;
		} catch (Exception e) {
		}
	}
	
	public void setDefaultkey(String defaultkey) {
		try {
			this.default_key = defaultkey;
		} catch (Exception e) {
		}
	}
	
	public String getDefaultkey() {
		return this.default_key;
	}
}
