/*
 * Static helpers for the karaoke app. They group song names into A–Z sections and report which
 * initials occur, check a country code against a resource list, and parse integers with a -1
 * fallback. They also pick the nine musical keys around a song's key, copy the bundled song
 * database onto the device, and measure the distance between two locations. The methods share no
 * mutable state. The name helpers each test a name's first character against ALPHABETS, so they
 * agree on which names belong to which letter.
 */
package com.fennevio.android.utils;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.fennevio.android.karaoke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class FenneVioUtil {

	/**
	 * File name of the database that writeToDB copies into the app's databases folder.
	 */
	public static final String DB_NAME = "song.db";

	public FenneVioUtil() {

	}

	/***************************************/
	/* List Sections By ALPHABETS */
	/***************************************/

	public static String[] ALPHABETS = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * The twelve keys in chromatic order starting at C; getSongKeyTest keeps its own local array
	 * in the same order.
	 */
	public static String[] NOTES_KEYS = new String[] { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

	// group names into one section per letter, by first letter
	public static List<Pair<String, List<Object>>> SortNamesByALPHABETS(ArrayList<String> mNames) {
		// Always yields 26 pairs in A–Z order, including letters whose list is empty. A name whose
		// first character is not a Latin letter lands in no section. Each name is scanned once per
		// letter, and an empty-string name throws from charAt(0).
		List<Pair<String, List<Object>>> res = new ArrayList<Pair<String, List<Object>>>();

		for (int i = 0; i < ALPHABETS.length; ++i) {
			res.add(getOneSection(i, mNames));
		}

		return res;
	}

	/**
	 * Matches case-insensitively against the allowed_country string array. The loop keeps going
	 * after a hit, but the result can only flip to true. A null country matches nothing, because
	 * equalsIgnoreCase(null) is false.
	 */
	public static boolean isAllowedCountry(String currentCountry, Context mContext) {
		boolean isAllowed = false;
		String[] array = mContext.getResources().getStringArray(R.array.allowed_country);
		for (String cs : array) {
			if (cs.equalsIgnoreCase(currentCountry)) {
				isAllowed = true;
			}
		}
		return isAllowed;
	}

	// collect the first letters used by the names
	public static HashSet<String> getCurrentNamesByALPHABETS(ArrayList<String> mNames) {
		// Letters are stored as they appear in the names, so "apple" and "Avocado" give both "a"
		// and "A". Letters with no names are absent, and an empty list gives an empty set.
		HashSet<String> mAlphabets = new HashSet<String>();

		for (int i = 0; i < ALPHABETS.length; ++i) {
			getMatchingALPHABETS(i, mNames, mAlphabets);
		}

		return mAlphabets;
	}

	// add the first letters of names matching one alphabet letter
	private static HashSet<String> getMatchingALPHABETS(int i, ArrayList<String> mNames, HashSet<String> mAlphabets) {

		for (String s : mNames) {
			// Throws on an empty name. The set passed in is filled in place and returned as the
			// same object.
			char firstLetter = s.charAt(0);

			if (ALPHABETS[i].equalsIgnoreCase("" + firstLetter)) {
				mAlphabets.add("" + firstLetter);
			}
		}

		return mAlphabets;
	}

	// get one section by alphabet
	private static Pair<String, List<Object>> getOneSection(int i, ArrayList<String> mNames) {

		List<Object> mSortedNames = new ArrayList<Object>();

		for (String name : mNames) {
			char firstLetter = name.charAt(0);

			if (ALPHABETS[i].equalsIgnoreCase("" + firstLetter)) {
				mSortedNames.add(name);
			}
		}

		return new Pair<String, List<Object>>(ALPHABETS[i], mSortedNames);
	}

	public static int convertStringToInt(String stringToConvert) {
		// Returns -1 for null or non-numeric text, and also for the text "-1", so callers cannot
		// tell these cases apart.
		int returnValue = -1;
		try {
			if (stringToConvert != null) {
				returnValue = Integer.parseInt(stringToConvert);
			}
		} catch (NumberFormatException nfe) {
			// Not a number: keep -1
		}
		return returnValue;
	}

	// returns the 9 keys from 4 below to 4 above the given key, wrapping around
	public static String[] getSongKeyTest(String songKey) {
		String[] NOTES_KEY = new String[] { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

		Vector<String> rearrangedSongkeyList = new Vector<String>();
		boolean found = false;
		// Starts at -1 and is bumped before each test, so on a match it equals the match's index.
		// Matching ignores case, so "c#" finds index 1. A null songKey throws.
		int charIndex = -1;

		for (int i = 0; i < NOTES_KEY.length; i++) {
			charIndex++;
			if (NOTES_KEY[i].equalsIgnoreCase(songKey.toUpperCase())) {
				found = true;
				break;
			}
		}

		if (!found) {
			// An unknown key gives an empty array rather than null.
			return new String[0];
		} else {
			// Middle keys at indices 4–7 (E to G) need no wrap. For example, F (5) yields indices
			// 1–9, which is C# through A.
			if (charIndex > 3 && charIndex < 8) {

				for (int i = charIndex - 4; i < ((charIndex - 4) + 9); i++) {
					rearrangedSongkeyList.add(NOTES_KEY[i]);
				}

			} else {
				if (charIndex < 4) {

					// Low keys take the tail first. For C (0), indices 8–11 give G#, A, A#, B,
					// then indices 0–4 add C to E, nine keys in all.
					for (int i = ((NOTES_KEY.length - 4) + charIndex); i < NOTES_KEY.length; i++) {
						rearrangedSongkeyList.add(NOTES_KEY[i]);
					}

					for (int i = 0; i < (charIndex + 5); i++) {
						rearrangedSongkeyList.add(NOTES_KEY[i]);
					}

				} else {

					// High keys run to the end and then wrap. For A (9), indices 5–11 give F to B,
					// and the second loop adds 4-(12-9-1)=2 more, C and C#.
					for (int i = (charIndex - 4); i < NOTES_KEY.length; i++) {
						rearrangedSongkeyList.add(NOTES_KEY[i]);
					}

					for (int i = 0; i < (4 - ((NOTES_KEY.length - charIndex) - 1)); i++) {
						rearrangedSongkeyList.add(NOTES_KEY[i]);
					}

				}

			}

			String[] rearrangedArray = new String[rearrangedSongkeyList.size()];
			for (int i = 0; i < rearrangedSongkeyList.size(); i++) {
				rearrangedArray[i] = rearrangedSongkeyList.get(i);
			}

			return rearrangedArray;

		}

	}

	public static void writeToDB(Context context, InputStream inputStream) throws Exception {

		// FileOutputStream truncates an existing file, so each call replaces the database with the
		// bundled songs resource.
		File file = new File("/data/data/com.fennevio.android.karaoke/databases/" + DB_NAME);

		if (!file.exists()) {
			file.createNewFile();
		}

		OutputStream databaseOutputStream = new FileOutputStream(file);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];

		InputStream databaseInputStream = context.getResources().openRawResource(R.raw.songs);

		int length;
		// read returns -1 at the end of the stream, which ends the loop, and each pass writes only
		// the bytes actually read.
		while ((length = databaseInputStream.read(buffer)) > 0) {
			databaseOutputStream.write(buffer, 0, length);
		}

		databaseInputStream.close();
		databaseOutputStream.close();

	}

	public static float getDistanceBetweenTwoLocations(Location startLocation, Location currentLocation) {
		float distance = 0;
		// Location.distanceTo gives an approximate distance in meters.
		distance = startLocation.distanceTo(currentLocation);
		return distance;
	}

}
