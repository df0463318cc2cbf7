/*
 * Turns the raw text of one API call into a result object, then hands out typed pieces of it on
 * request. The constructor does all the checking: it splits the JSON into its "meta" and
 * "response" objects, works out a status code and whether the call failed, and picks one message
 * for the user. The getters share the saved "response" object and the one Gson instance, and each
 * turns one named member into business objects. So a caller must construct first and check isError
 * before calling getters. Most getters read the response object without a null check, so they
 * throw when it is missing.
 */
package com.fennevio.android.command;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.fennevio.android.business.Album;
import com.fennevio.android.business.Artist;
import com.fennevio.android.business.CheckIn;
import com.fennevio.android.business.CreditRule;
import com.fennevio.android.business.CuratedPlaylist;
import com.fennevio.android.business.Device;
import com.fennevio.android.business.ErrorParameterTuple;
import com.fennevio.android.business.ErrorResponse;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.Genre;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.LocationCreditRules;
import com.fennevio.android.business.MetaObject;
import com.fennevio.android.business.Playlist;
import com.fennevio.android.business.PlaylistCategory;
import com.fennevio.android.business.Purchase;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.SocialFriend;
import com.fennevio.android.business.Song;
import com.fennevio.android.business.User;
import com.fennevio.android.business.UserActivity;
import com.fennevio.android.business.UserKaraokeStats;
import com.fennevio.android.business.UserSongHistoryEntry;
import com.fennevio.android.business.WalletTransferResult;
import com.fennevio.android.karaoke.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Parses a FenneVio API response and exposes its content.
 */
public class FenneVioApiResponse {
	
	/**
	 * Set by the constructor and never cleared; the second constructor always sets it to true.
	 */
	private boolean isError = false;
	/**
	 * Stays empty when parsing fails with an exception, so a failed response can carry an empty
	 * message.
	 */
	private String errorMessage = "";
	/**
	 * Holds 200 for any non-error meta block, the meta code otherwise, and 0 if parsing failed
	 * before the status was chosen.
	 */
	private int statusCode;
	private String responseMessage;
	/**
	 * Keeps the exact text given to the parsing constructor, even when that text could not be
	 * parsed; the error-only constructor leaves it null.
	 */
	public String response;
	private MetaObject metaObject;
	/**
	 * Non-null only after a 400 response whose meta block carried a non-empty error parameter
	 * list.
	 */
	private ArrayList<ErrorParameterTuple> errorParams;

	public static final int API_RESPONSE_SUCCESS = 200;
	/**
	 * A meta code at or above this value is kept as the status, but only exactly 400 takes the
	 * detailed message path.
	 */
	public static final int API_RESPONSE_CLIENT_ERROR = 400;
	public final int API_RESPONSE_CLIENT_SERVER = 500;
	
	public final static String QUEUE_PRICE = "queue_next";
	public final static String SKIP_PRICE = "skip_queue";
	private Context context;
	/**
	 * The underscore naming policy maps a Java field such as errorCode to the JSON key
	 * "error_code" for every business class parsed here; the literal key strings passed to
	 * getAsJsonArray and get are not affected by it.
	 */
	Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	/**
	 * Filled only when parsing got as far as the "response" member, and null if that member is
	 * absent; every getter reads from it.
	 */
	JsonObject parsedResponseJsonObject = null;
	
	/**
	 * Parses the body and settles isError, statusCode and errorMessage in one pass; the later
	 * getters do no further error checks.
	 */
	public FenneVioApiResponse(Context context, String jsonString) {
		JsonParser parser = new JsonParser();
		JsonObject rtnMessages;
		JsonObject metaJsonObject;

		this.context = context;
		this.response = jsonString;

		// An empty body gets the generic coded message from resources and is never parsed.
		if ("".equals(jsonString)) {
			errorMessage = this.context.getString(R.string.apiCodedefault);
			isError = true;
		} else if (jsonString.trim().endsWith("</html>")) {
			errorMessage = "No network found, please check network connections";
			isError = true;
		} else {
			try {				
				// getAsJsonObject throws IllegalStateException when the top level is not an
				// object; the catch below turns that into a plain error.
				rtnMessages = parser.parse(jsonString).getAsJsonObject();
				
				metaJsonObject = rtnMessages.getAsJsonObject("meta");
				// When "meta" is absent, metaJsonObject is null and Gson returns null here, so the
				// next metaObject call throws and the catch marks the response as an error.
				metaObject = gson.fromJson(metaJsonObject, MetaObject.class);
				
				// May be null, for example on error responses that carry only a meta block.
				parsedResponseJsonObject = rtnMessages.getAsJsonObject("response");

				// Picks the status. For example, meta code 201 with no error gives 200, and code
				// 404 keeps 404. Code 0 with an error string keeps 0, which is neither 400 nor 200
				// and so goes to the generic branch below.
				if (metaObject.getError() != null || metaObject.getCode() >= API_RESPONSE_CLIENT_ERROR) {
					statusCode = metaObject.getCode();
				} else {
					statusCode = API_RESPONSE_SUCCESS;
				}

				if (statusCode == API_RESPONSE_CLIENT_ERROR) {
					isError = true;

					// A non-positive error code in meta becomes -1, which has no entry in
					// errorCodesMap, so the lookup below yields null.
					int errorCode = -1;
					if (metaObject.getErrorCode() > 0) {
						errorCode = metaObject.getErrorCode();
					}

					// Looked up in advance but used only by the last two fallbacks, after params,
					// meta error and the response's error description have all failed.
					String eMessage = getResponseExceptionText(errorCode);
					
					// Check for errorparams errors
					if (metaObject.getErrorParams() != null && metaObject.getErrorParams().size()>0) {
						errorParams = metaObject.getErrorParams();
						// Just getting first value
						errorMessage = errorParams.get(0).getParamMessage();
					}					
					else if (metaObject.getError() != null && !metaObject.getError().equalsIgnoreCase("")) {						
						errorMessage = metaObject.getError();
					}					
					else if (parsedResponseJsonObject != null) {	
						// Reads the response object as an ErrorResponse, so its error description
						// can serve when meta has no text of its own.
						ErrorResponse errorResponse = gson.fromJson(parsedResponseJsonObject, ErrorResponse.class);
						if (errorResponse.getErrorDescription() != null && !errorResponse.getErrorDescription().equalsIgnoreCase("")) {
							errorMessage = errorResponse.getErrorDescription();
						} else {
							if (eMessage == null) {
								eMessage = context.getString(R.string.default400ErrorMessage);
							}
							errorMessage = eMessage;
						}
					} else {
						if (eMessage == null) {
							eMessage = context.getString(R.string.default400ErrorMessage);
						}
						errorMessage = eMessage;
					}
				} else if (statusCode != API_RESPONSE_SUCCESS) {
					// Any other non-200 status, such as 404 or 500, prefers the meta message, then
					// the meta error, then the default 500 text.
					String message = metaObject.getMessage();
					String error = metaObject.getError();

					if (message != null && !message.equalsIgnoreCase("")) {
						errorMessage = message;
					} else if (error != null && !error.equalsIgnoreCase("")) {
						errorMessage = error;
					} else {
						errorMessage = context.getString(R.string.default500ErrorMessage);
					}
					isError = true;
				}
			} catch (Exception e) {
				// Malformed JSON, a missing meta block or a wrong member type all end here;
				// errorMessage keeps its empty default, and statusCode keeps 0 unless it was set
				// before the failure.
				isError = true;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a failed response without any body, for callers that already know the status and
	 * message. metaObject, response and the parsed object stay null, so only the status and error
	 * getters are usable.
	 */
	public FenneVioApiResponse(Context context, int statusCode, String errorMessage) {
		isError = true;
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;

		this.context = context;
	}

	public ArrayList<ErrorParameterTuple> getErrorParams() {
		// Null unless a 400 response listed error parameters; when it is set, its first entry
		// already supplied errorMessage.
		return errorParams;
	}	

	/**
	 * Maps server error codes to string resource ids; the map is filled once when the class loads
	 * and read only through getResponseExceptionText here.
	 */
	public static final HashMap<Integer, Integer> errorCodesMap = new HashMap<Integer, Integer>();
	static {
		errorCodesMap.put(802, R.string.apiCode802);
		errorCodesMap.put(809, R.string.apiCode809);
		errorCodesMap.put(813, R.string.apiCode813);
		errorCodesMap.put(815, R.string.apiCode815);
		errorCodesMap.put(833, R.string.apiCode833);
		errorCodesMap.put(832, R.string.apiCode832);
		errorCodesMap.put(1, R.string.apiCode1);
		errorCodesMap.put(2, R.string.apiCode2);
		errorCodesMap.put(3, R.string.apiCode3);
		errorCodesMap.put(4, R.string.apiCode4);
		errorCodesMap.put(5, R.string.apiCode5);
		errorCodesMap.put(6, R.string.apiCode6);
		errorCodesMap.put(7, R.string.apiCode7);
		errorCodesMap.put(8, R.string.apiCode8);
		errorCodesMap.put(9, R.string.apiCode9);
		errorCodesMap.put(10, R.string.apiCode10);
		errorCodesMap.put(11, R.string.apiCode11);
		errorCodesMap.put(12, R.string.apiCode12);
		errorCodesMap.put(13, R.string.apiCode13);
		errorCodesMap.put(14, R.string.apiCode14);
		errorCodesMap.put(15, R.string.apiCode15);
		errorCodesMap.put(16, R.string.apiCode16);
		errorCodesMap.put(17, R.string.apiCode17);
		errorCodesMap.put(18, R.string.apiCode18);
		errorCodesMap.put(19, R.string.apiCode19);
		errorCodesMap.put(20, R.string.apiCode20);
		errorCodesMap.put(21, R.string.apiCode21);
		errorCodesMap.put(22, R.string.apiCode22);
		errorCodesMap.put(31, R.string.apiCode31);
		errorCodesMap.put(27, R.string.apiCode27);
		errorCodesMap.put(28, R.string.apiCode28);
		errorCodesMap.put(29, R.string.apiCode29);
		errorCodesMap.put(30, R.string.apiCode30);
		errorCodesMap.put(41, R.string.apiCode41);
		errorCodesMap.put(42, R.string.apiCode42);
		errorCodesMap.put(43, R.string.apiCode43);
		errorCodesMap.put(44, R.string.apiCode44);
		errorCodesMap.put(45, R.string.apiCode45);
		errorCodesMap.put(46, R.string.apiCode46);
		errorCodesMap.put(47, R.string.apiCode47);
		errorCodesMap.put(51, R.string.apiCode51);
		errorCodesMap.put(52, R.string.apiCode52);
		errorCodesMap.put(53, R.string.apiCode53);
		errorCodesMap.put(54, R.string.apiCode54);
		errorCodesMap.put(55, R.string.apiCode55);
		errorCodesMap.put(56, R.string.apiCode56);
		errorCodesMap.put(57, R.string.apiCode57);
		errorCodesMap.put(1000, R.string.apiCode1000);
		errorCodesMap.put(1001, R.string.apiCode1001);
		errorCodesMap.put(3001, R.string.apiCode3001);
		errorCodesMap.put(3003, R.string.apiCode3003);
		errorCodesMap.put(3004, R.string.apiCode3004);
		errorCodesMap.put(3005, R.string.apiCode3005);
		errorCodesMap.put(3006, R.string.apiCode3006);
		errorCodesMap.put(3008, R.string.apiCode3008);
		errorCodesMap.put(3022, R.string.apiCode3022);
		errorCodesMap.put(3402, R.string.apiCode3402);
		errorCodesMap.put(3500, R.string.apiCode3500);
		errorCodesMap.put(4501, R.string.apiCode4501);
		errorCodesMap.put(4502, R.string.apiCode4502);
		errorCodesMap.put(4503, R.string.apiCode4503);
		errorCodesMap.put(4504, R.string.apiCode4504);
		errorCodesMap.put(4505, R.string.apiCode4505);
		errorCodesMap.put(4506, R.string.apiCode4506);
		errorCodesMap.put(4507, R.string.apiCode4507);
		errorCodesMap.put(4508, R.string.apiCode4508);
		errorCodesMap.put(4509, R.string.apiCode4509);
		errorCodesMap.put(4510, R.string.apiCode4510);
		errorCodesMap.put(4513, R.string.apiCode4513);
		errorCodesMap.put(4514, R.string.apiCode4514);
		errorCodesMap.put(4515, R.string.apiCode4515);
		errorCodesMap.put(4516, R.string.apiCode4516);
		errorCodesMap.put(4604, R.string.apiCode4604);
		errorCodesMap.put(4605, R.string.apiCode4605);
		errorCodesMap.put(4606, R.string.apiCode4606);
		errorCodesMap.put(4607, R.string.apiCode4607);
		errorCodesMap.put(4608, R.string.apiCode4608);
		errorCodesMap.put(4610, R.string.apiCode4610);
		errorCodesMap.put(4611, R.string.apiCode4611);
		errorCodesMap.put(4612, R.string.apiCode4612);
		errorCodesMap.put(4613, R.string.apiCode4613);
		errorCodesMap.put(4614, R.string.apiCode4614);
		errorCodesMap.put(4615, R.string.apiCode4615);
		errorCodesMap.put(4616, R.string.apiCode4616);
		errorCodesMap.put(4617, R.string.apiCode4617);
		errorCodesMap.put(4618, R.string.apiCode4618);
		errorCodesMap.put(4619, R.string.apiCode4619);
		errorCodesMap.put(4620, R.string.apiCode4620);
		errorCodesMap.put(4621, R.string.apiCode4621);
		errorCodesMap.put(4701, R.string.apiCode4701);
		errorCodesMap.put(4703, R.string.apiCode4703);
		errorCodesMap.put(5001, R.string.apiCode5001);
		errorCodesMap.put(5002, R.string.apiCode5002);
		errorCodesMap.put(5003, R.string.apiCode5003);
		errorCodesMap.put(5004, R.string.apiCode5004);
		errorCodesMap.put(5005, R.string.apiCode5005);
		errorCodesMap.put(5006, R.string.apiCode5006);
		errorCodesMap.put(5007, R.string.apiCode5007);
		errorCodesMap.put(5010, R.string.apiCode5010);
		errorCodesMap.put(5032, R.string.apiCode5032);
		errorCodesMap.put(5037, R.string.apiCode5037);
		errorCodesMap.put(5038, R.string.apiCode5038);
		errorCodesMap.put(5039, R.string.apiCode5039);
		errorCodesMap.put(6000, R.string.apiCode6000);
		errorCodesMap.put(6001, R.string.apiCode6001);
		errorCodesMap.put(6002, R.string.apiCode6002);
		errorCodesMap.put(6003, R.string.apiCode6003);
		errorCodesMap.put(6004, R.string.apiCode6004);
		errorCodesMap.put(6006, R.string.apiCode6006);
		errorCodesMap.put(6007, R.string.apiCode6007);
		errorCodesMap.put(6008, R.string.apiCode6008);
		errorCodesMap.put(6009, R.string.apiCode6009);
		errorCodesMap.put(6010, R.string.apiCode6010);
		errorCodesMap.put(6108, R.string.apiCode6108);
		errorCodesMap.put(6109, R.string.apiCode6109);
		errorCodesMap.put(6110, R.string.apiCode6110);
		errorCodesMap.put(6111, R.string.apiCode6111);
		errorCodesMap.put(6113, R.string.apiCode6113);
		errorCodesMap.put(6114, R.string.apiCode6114);
		errorCodesMap.put(7401, R.string.apiCode7401);
		errorCodesMap.put(7403, R.string.apiCode7403);
		errorCodesMap.put(7500, R.string.apiCode7500);
		errorCodesMap.put(8003, R.string.apiCode8003);
		errorCodesMap.put(8004, R.string.apiCode8004);
		errorCodesMap.put(8017, R.string.apiCode8017);
		errorCodesMap.put(8018, R.string.apiCode8018);
		errorCodesMap.put(8060, R.string.apiCode8060);
		errorCodesMap.put(8600, R.string.apiCode8600);
		errorCodesMap.put(9403, R.string.apiCode9403);
		errorCodesMap.put(9405, R.string.apiCode9405);
		errorCodesMap.put(9406, R.string.apiCode9406);
		errorCodesMap.put(9408, R.string.apiCode9408);
		errorCodesMap.put(9409, R.string.apiCode9409);
		errorCodesMap.put(9410, R.string.apiCode9410);
		errorCodesMap.put(9411, R.string.apiCode9411);
		errorCodesMap.put(9500, R.string.apiCode9500);
		errorCodesMap.put(9501, R.string.apiCode9501);
		errorCodesMap.put(674589, R.string.apiCode674589);
	}

	/**
	 * Returns the localized text for a known code and null for any other, including the -1
	 * placeholder; it needs context, so only the parsing constructor can call it.
	 */
	private String getResponseExceptionText(int errorCode) {
		if (errorCodesMap.containsKey(errorCode)) {
			return context.getString(errorCodesMap.get(errorCode));
		} else {
			return null;
		}

	}

	/**
	 * Checks if is error.
	 * 
	 * @return true, if is error
	 */
	public boolean isError() {
		return isError;
	}

	/**
	 * Gets the error message.
	 * 
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Gets the meta object.
	 * 
	 * @return the meta object
	 */
	public MetaObject getMetaObject() {
		return metaObject;
	}

	/**
	 * Gets the status code.
	 * 
	 * @return the status code
	 */
	public int getStatusCode() {
		// Holds 200 whenever meta reported no error and a code below 400, even if the server sent
		// another 2xx code.
		return statusCode;
	}

	/**
	 * Gets the response message.
	 * 
	 * @return the response message
	 */
	public String getResponseMessage() {
		return responseMessage;
	}

	public ArrayList<PlaylistCategory> getPlaylistCategories() {
		// Like the other list getters, it passes the array to Gson as a Collection type, for which
		// Gson builds an ArrayList, so the cast holds. A missing key makes getAsJsonArray return
		// null and Gson then return null, replacing the empty list made above.
		JsonArray albumsArr = parsedResponseJsonObject.getAsJsonArray("categories");
		Type collectionType = new TypeToken<Collection<PlaylistCategory>>() {
		}.getType();
		ArrayList<PlaylistCategory> categories = new ArrayList<PlaylistCategory>();
		categories = (ArrayList<PlaylistCategory>) gson.fromJson(albumsArr, collectionType);
		return categories;
	}

	public ArrayList<Artist> getArtists() {
		JsonArray albumsArr = parsedResponseJsonObject.getAsJsonArray("artists");		

		Type collectionType = new TypeToken<Collection<Artist>>() {
		}.getType();
		ArrayList<Artist> artistList = new ArrayList<Artist>();
		artistList = (ArrayList<Artist>) gson.fromJson(albumsArr, collectionType);
		return artistList;
	}

	/**
	 * Search results sit one level deeper, under "result". Without that object the empty list is
	 * returned; with it, a missing "artists" array gives null.
	 */
	public ArrayList<Artist> getSearchArtists() {
		ArrayList<Artist> artistList = new ArrayList<Artist>();
		JsonArray albumsArr;
		JsonObject resultObj = parsedResponseJsonObject.getAsJsonObject("result");
		if (resultObj != null){
			albumsArr = resultObj.getAsJsonArray("artists");		

			Type collectionType = new TypeToken<Collection<Artist>>() {
			}.getType();
			artistList = (ArrayList<Artist>) gson.fromJson(albumsArr, collectionType);
		}
		return artistList;
	}
	
	/**
	 * Reads the string list under result's "order" member, with the same empty-versus-null rule as
	 * getSearchArtists.
	 */
	public ArrayList<String> getSearchResultOrder() {
		ArrayList<String> orderList = new ArrayList<String>();
		JsonArray albumsArr;
		JsonObject resultObj = parsedResponseJsonObject.getAsJsonObject("result");
		if (resultObj != null){
			albumsArr = resultObj.getAsJsonArray("order");		

			Type collectionType = new TypeToken<Collection<String>>() {
			}.getType();
			orderList = (ArrayList<String>) gson.fromJson(albumsArr, collectionType);
		}
		return orderList;
	}

	/**
	 * Reads songs under "result", the same way getSearchArtists reads artists.
	 */
	public ArrayList<Song> getSearchSongs() {
		ArrayList<Song> artistList = new ArrayList<Song>();
		JsonArray albumsArr;
		JsonObject resultObj = parsedResponseJsonObject.getAsJsonObject("result");
		if (resultObj != null){
			albumsArr = resultObj.getAsJsonArray("songs");		

			Type collectionType = new TypeToken<Collection<Song>>() {
			}.getType();
			artistList = (ArrayList<Song>) gson.fromJson(albumsArr, collectionType);
		}
		return artistList;
	}

	public ArrayList<Album> getAlbums() {
		JsonArray albumsArr = parsedResponseJsonObject.getAsJsonArray("albums");

		Type collectionType = new TypeToken<Collection<Album>>() {
		}.getType();
		ArrayList<Album> albumsList = new ArrayList<Album>();
		albumsList = (ArrayList<Album>) gson.fromJson(albumsArr, collectionType);
		return albumsList;
	}

	/**
	 * Reads the top-level "songs" array; getCuratedSongs reads the same key the same way.
	 */
	public ArrayList<Song> getSongs() {
		JsonArray playistsArray = parsedResponseJsonObject.getAsJsonArray("songs");

		Type collectionType = new TypeToken<Collection<Song>>() {
		}.getType();
		ArrayList<Song> songs = new ArrayList<Song>();
		songs = (ArrayList<Song>) gson.fromJson(playistsArray, collectionType);
		return songs;
	}

	/**
	 * Null when "chosen_song" is absent, since Gson returns null for a null element.
	 */
	public Song getChosenSong() {
		JsonObject resultObj = parsedResponseJsonObject.getAsJsonObject("chosen_song");
		Song song = gson.fromJson(resultObj, Song.class);
		return song;
	}

	/**
	 * Reads a Song from "song_lyrics", a different key from getChosenSong, so the two return
	 * different objects.
	 */
	public Song getSongLyrics() {
		JsonObject resultObj = parsedResponseJsonObject.getAsJsonObject("song_lyrics");
		Song song = gson.fromJson(resultObj, Song.class);
		return song;
	}

	public ArrayList<Genre> getGenres() {
		JsonArray genresArray = parsedResponseJsonObject.getAsJsonArray("genres");

		Type collectionType = new TypeToken<Collection<Genre>>() {
		}.getType();
		ArrayList<Genre> genres = new ArrayList<Genre>();
		genres = (ArrayList<Genre>) gson.fromJson(genresArray, collectionType);
		return genres;
	}

	public ArrayList<CuratedPlaylist> getCuratedPlaylists() {
		JsonArray playistsArray = parsedResponseJsonObject.getAsJsonArray("playlists");

		Type collectionType = new TypeToken<Collection<CuratedPlaylist>>() {
		}.getType();
		ArrayList<CuratedPlaylist> playlists = new ArrayList<CuratedPlaylist>();
		playlists = (ArrayList<CuratedPlaylist>) gson.fromJson(playistsArray, collectionType);
		return playlists;
	}

	/**
	 * Reads the same top-level "artists" key as getArtists, with identical results.
	 */
	public ArrayList<Artist> getCuratedArtists() {
		JsonArray playistsArray = parsedResponseJsonObject.getAsJsonArray("artists");

		Type collectionType = new TypeToken<Collection<Artist>>() {
		}.getType();
		ArrayList<Artist> playlists = new ArrayList<Artist>();
		playlists = (ArrayList<Artist>) gson.fromJson(playistsArray, collectionType);
		return playlists;
	}

	public ArrayList<Song> getCuratedSongs() {
		JsonArray playistsArray = parsedResponseJsonObject.getAsJsonArray("songs");

		Type collectionType = new TypeToken<Collection<Song>>() {
		}.getType();
		ArrayList<Song> playlists = new ArrayList<Song>();
		playlists = (ArrayList<Song>) gson.fromJson(playistsArray, collectionType);
		return playlists;
	}

	public ArrayList<Playlist> getPlaylists() {
		JsonArray playistsArray = parsedResponseJsonObject.getAsJsonArray("playlists");

		Type collectionType = new TypeToken<Collection<Playlist>>() {
		}.getType();
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		playlists = (ArrayList<Playlist>) gson.fromJson(playistsArray, collectionType);
		return playlists;
	}

	public Playlist getPlaylist() {
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("playlist");

		Playlist playlist = gson.fromJson(playistsObj, Playlist.class);
		return playlist;
	}

	public WalletTransferResult getWalletTransferResult() {
		// The result sits under the "location_transfer" key.
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("location_transfer");

		WalletTransferResult walletTransRes = gson.fromJson(playistsObj, WalletTransferResult.class);
		return walletTransRes;
	}

	public ArrayList<Location> getLocations() {
		JsonArray locationsArray = parsedResponseJsonObject.getAsJsonArray("locations");

		Type collectionType = new TypeToken<Collection<Location>>() {
		}.getType();
		ArrayList<Location> locations = new ArrayList<Location>();
		locations = (ArrayList<Location>) gson.fromJson(locationsArray, collectionType);
		return locations;
	}

	/**
	 * The only single-object getter here that checks for a missing response object; it returns
	 * null in that case instead of throwing.
	 */
	public Location getLocation() {
		Location location = null;
		if (parsedResponseJsonObject != null) {
			JsonObject locationObj = parsedResponseJsonObject.getAsJsonObject("location");
			location = gson.fromJson(locationObj, Location.class);
		}
		return location;
	}

	public ArrayList<Queue> getLocationsQueue() {
		ArrayList<Queue> queues = new ArrayList<Queue>();
		// Any exception while reading "queues" is printed and the empty list is returned; a
		// missing key raises no exception and returns null instead.
		try {
			JsonArray locationQueues = parsedResponseJsonObject.getAsJsonArray("queues");
			Type collectionType = new TypeToken<Collection<Queue>>() {
			}.getType();

			queues = (ArrayList<Queue>) gson.fromJson(locationQueues, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queues;
	}

	public String getAccessToken() {
		// get returns null for a missing key, so this throws unless "access_token" is present with
		// a primitive value; getTokenType has the same rule for "token_type".
		return parsedResponseJsonObject.get("access_token").getAsString();
	}

	public String getTokenType() {
		return parsedResponseJsonObject.get("token_type").getAsString();
	}

	public ArrayList<String> getLikes() {
		JsonArray mLikesArray;
		// The 20 is only the starting capacity; the list grows as needed.
		ArrayList<String> mLikes = new ArrayList<String>(20);
		JsonElement mJsonElement = parsedResponseJsonObject.get("likes");
		// A missing "likes" or any non-array value gives an empty list. Each element is read with
		// getAsString, so the number 7 becomes "7", and an object element throws.
		if (mJsonElement instanceof JsonArray) {
			mLikesArray = (JsonArray) mJsonElement;
			for (JsonElement mUserElement : mLikesArray) {
				mLikes.add(mUserElement.getAsString());
			}
		}
		return mLikes;
	}

	public User getUser() {
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("user");

		User user = gson.fromJson(playistsObj, User.class);
		return user;
	}
	
	public UserKaraokeStats getUserKaraokeStats() {
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("user_karaoke_stats");

		UserKaraokeStats userStats = gson.fromJson(playistsObj, UserKaraokeStats.class);
		return userStats;
	}

	/**
	 * Reads "approved_friends"; getPendingFriends and getSentFriends read "pending_friends" and
	 * "sent_requests_friends" the same way.
	 */
	public ArrayList<User> getConfirmedFriends() {
		JsonArray usersArray = parsedResponseJsonObject.getAsJsonArray("approved_friends");

		Type collectionType = new TypeToken<Collection<User>>() {
		}.getType();
		ArrayList<User> users = new ArrayList<User>();
		users = (ArrayList<User>) gson.fromJson(usersArray, collectionType);
		return users;
	}

	public ArrayList<Event> getLocationEvents() {
		JsonArray usersArray;
		ArrayList<Event> events = new ArrayList<Event>();
		try {
			// Exceptions here are swallowed and the empty list is returned, while a missing
			// "events" key gives null from Gson.
			usersArray = parsedResponseJsonObject.getAsJsonArray("events");
			Type collectionType = new TypeToken<Collection<Event>>() {
			}.getType();
			events = (ArrayList<Event>) gson.fromJson(usersArray, collectionType);
		} catch (Exception e) {
		}
		return events;
	}

	public ArrayList<User> getSearchUsers() {
		JsonArray usersArray;
		ArrayList<User> users = new ArrayList<User>();
		// Without a response object, this returns an empty list instead of throwing.
		if (parsedResponseJsonObject != null) {
			usersArray = parsedResponseJsonObject.getAsJsonArray("users");

			Type collectionType = new TypeToken<Collection<User>>() {
			}.getType();

			users = (ArrayList<User>) gson.fromJson(usersArray, collectionType);
		}
		return users;
	}

	public ArrayList<UserSongHistoryEntry> getSongHistory() {
		JsonArray usersArray = parsedResponseJsonObject.getAsJsonArray("history");

		Type collectionType = new TypeToken<Collection<UserSongHistoryEntry>>() {
		}.getType();
		ArrayList<UserSongHistoryEntry> songHistory = new ArrayList<UserSongHistoryEntry>();
		songHistory = (ArrayList<UserSongHistoryEntry>) gson.fromJson(usersArray, collectionType);
		return songHistory;
	}

	public ArrayList<ArrayList<SocialFriend>> getSocialFriends() {
		// These two keys are camelCase literals and are read as written; the naming policy only
		// affects fields inside SocialFriend.
		JsonArray requestArray = parsedResponseJsonObject.getAsJsonArray("friendsToRequest");
		Type collectionType = new TypeToken<Collection<SocialFriend>>() {
		}.getType();
		ArrayList<SocialFriend> requestFriends = new ArrayList<SocialFriend>();
		requestFriends = (ArrayList<SocialFriend>) gson.fromJson(requestArray, collectionType);
		JsonArray inviteArray = parsedResponseJsonObject.getAsJsonArray("friendsToInvite");
		collectionType = new TypeToken<Collection<SocialFriend>>() {
		}.getType();
		ArrayList<SocialFriend> inviteFriends = new ArrayList<SocialFriend>();
		inviteFriends = (ArrayList<SocialFriend>) gson.fromJson(inviteArray, collectionType);
		// Index 0 holds the friends to request and index 1 the friends to invite; either entry is
		// null when its key is missing.
		ArrayList<ArrayList<SocialFriend>> rtnArray = new ArrayList<ArrayList<SocialFriend>>(2);
		rtnArray.add(requestFriends);
		rtnArray.add(inviteFriends);
		return rtnArray;
	}

	public ArrayList<UserActivity> getUserActivities() {
		JsonArray activitiesArray = parsedResponseJsonObject.getAsJsonArray("activities");

		Type collectionType = new TypeToken<Collection<UserActivity>>() {
		}.getType();
		ArrayList<UserActivity> activities = new ArrayList<UserActivity>();
		// Gson yields null when "activities" is absent, and this method then returns null instead
		// of an empty list.
		activities = (ArrayList<UserActivity>) gson.fromJson(activitiesArray, collectionType);
		ArrayList<UserActivity> filteredActivities;
		if (activities == null) {
			filteredActivities = null;
		} else {
			filteredActivities = new ArrayList<UserActivity>();
			// Keeps only activities that report themselves as recognized, in their original order.
			for (UserActivity activity : activities) {
				if (activity.isRecognizedActivity()) {
					filteredActivities.add(activity);
				}
			}
		}
		return filteredActivities;
	}

	/**
	 * Returns a Map with friends mapped by location id
	 * 
	 * @return the friends of each location, keyed by location id
	 */
	public HashMap<Integer, User[]> getFriendsLocationsCheckins() {
		HashMap<Integer, User[]> resultMap = new HashMap<Integer, User[]>();
		HashMap<Integer, ArrayList<User>> map = new HashMap<Integer, ArrayList<User>>();
		// Uses the filtered activities, so an unrecognized entry never appears in the result. A
		// missing "activities" array makes this null, and the loop below then throws.
		ArrayList<UserActivity> userActivities = getUserActivities();

		ArrayList<Integer> locationIdsSoFar = new ArrayList<Integer>();
		for (UserActivity act : userActivities) {
			if (act.isLocation()) {
				int locId = act.getLocation().getLocationId();
				// The first time a location id appears, its key is added to the map with an empty
				// list. For activities (loc 5, u1), (loc 7, u2), (loc 5, u3), the result is {5:
				// [u1, u3], 7: [u2]}. A user seen twice at one location appears twice.
				if (!locationIdsSoFar.contains(locId)) {
					locationIdsSoFar.add(locId);
					map.put(locId, new ArrayList<User>());
				}
				ArrayList<User> usersList = map.get(locId);
				usersList.add(act.getUser());
			}
		}

		// Turns each list into an array of exactly its size. HashMap iteration order is
		// unspecified, but each array keeps the order of the activities.
		for (Integer key : map.keySet()) {
			User[] userArray = new User[map.get(key).size()];
			resultMap.put(key, map.get(key).toArray(userArray));
		}

		return resultMap;
	}

	public JsonArray getUserActivitiesRawJsonArray() {
		JsonArray activitiesArray = null;
		// Returns the activities array unparsed and unfiltered, or null when the response or the
		// key is missing; it throws if "activities" is present but not an array.
		if (parsedResponseJsonObject != null && parsedResponseJsonObject.get("activities") != null) {
			activitiesArray = parsedResponseJsonObject.getAsJsonArray("activities");
		}
		return activitiesArray;
	}

	public UserActivity getActivityDetails() {
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("activity");

		UserActivity activity = gson.fromJson(playistsObj, UserActivity.class);
		return activity;
	}

	public Purchase getPurchase() {
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("purchase");
		Purchase purchase = gson.fromJson(playistsObj, Purchase.class);
		
		return purchase;
	}

	public String getPaymentConfirmationNumber() {
		return null;
	}
	
	/**
	 * Merges two arrays into one LocationCreditRules, first the regular rules and then the bonus
	 * rules, and adds the expiry hours. All three keys must be present, or the loops or the final
	 * get throw.
	 */
	public LocationCreditRules getCreditRules() {
		LocationCreditRules creditRules = new LocationCreditRules();
		JsonArray usersArray = parsedResponseJsonObject.getAsJsonArray("credit_rules");
		Type collectionType = new TypeToken<Collection<CreditRule>>() {
		}.getType();
		ArrayList<CreditRule> creditRuleeEntries = new ArrayList<CreditRule>();
		creditRuleeEntries = (ArrayList<CreditRule>) gson.fromJson(usersArray, collectionType);
		// A missing "credit_rules" makes Gson return null, and this loop then throws
		// NullPointerException.
		for (CreditRule cr : creditRuleeEntries) {
			creditRules.addCreditRule(cr);
		}
		usersArray = parsedResponseJsonObject.getAsJsonArray("bonus_credit_rules");
		collectionType = new TypeToken<Collection<CreditRule>>() {
		}.getType();
		ArrayList<CreditRule> creditRuleeEntries1 = new ArrayList<CreditRule>();
		creditRuleeEntries1 = (ArrayList<CreditRule>) gson.fromJson(usersArray, collectionType);
		for (CreditRule cr : creditRuleeEntries1) {
			creditRules.addBonusCreditRule(cr);
		}
		// getAsInt converts the JSON number, so a fractional value or a string that is not a
		// number throws.
		creditRules.setCreditExpiryHours(parsedResponseJsonObject.get("credit_expiry_hours").getAsInt());
		return creditRules;		
	}

	public int getCreditsNumber() {
		// getAsJsonPrimitive throws ClassCastException if "nb_credits" is an object or array, and
		// a missing key causes a NullPointerException.
		return parsedResponseJsonObject.getAsJsonPrimitive("nb_credits").getAsInt();
	}

	public CheckIn getCheckin() {
		JsonObject checkInObj = parsedResponseJsonObject.getAsJsonObject("checkin");
		
		CheckIn checkin = gson.fromJson(checkInObj, CheckIn.class);
		return checkin;
	}	
	
	public ArrayList<User> getPendingFriends() {
		JsonArray usersArray = parsedResponseJsonObject.getAsJsonArray("pending_friends");

		Type collectionType = new TypeToken<Collection<User>>() {
		}.getType();
		ArrayList<User> users = new ArrayList<User>();
		users = (ArrayList<User>) gson.fromJson(usersArray, collectionType);
		return users;
	}
	
	public ArrayList<User> getSentFriends() {
		JsonArray usersArray = parsedResponseJsonObject.getAsJsonArray("sent_requests_friends");

		Type collectionType = new TypeToken<Collection<User>>() {
		}.getType();
		ArrayList<User> users = new ArrayList<User>();
		users = (ArrayList<User>) gson.fromJson(usersArray, collectionType);
		return users;		
	}

	public Device getDeviceCredit() {		
		// The device is read from the "device" key and turned into a Device by Gson; the result is
		// null when that key is absent.
		JsonObject device =  parsedResponseJsonObject.getAsJsonObject("device");		
		return gson.fromJson(device, Device.class);		
	}

	public Event getEvent() {
		JsonObject playistsObj = parsedResponseJsonObject.getAsJsonObject("event");

		Event event = gson.fromJson(playistsObj, Event.class);
		return event;
	}
	
}
