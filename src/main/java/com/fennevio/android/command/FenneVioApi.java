/*
 * Wraps a REST server in one shared client object. Each endpoint method fills a Bundle of string
 * parameters and calls secureSyncRequest, which goes through doSyncRequest to request().
 * doSyncRequest adds the cached session id; request() sorts the keys, builds a GET, POST, PUT or
 * DELETE on the shared HttpClient and returns the body text, which is wrapped in a
 * FenneVioApiResponse. Network failures become error responses instead of exceptions. The JSON and
 * image upload methods build their own HttpClient and read the body themselves. getInstance must
 * run first, because the session id, resources and settings need its Context, and every call
 * blocks until the server answers.
 */
package com.fennevio.android.command;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fennevio.android.business.CreditCard;
import com.fennevio.android.business.Song;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.Settings;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * The FenneVio API. This class should be a singleton
 *
 */
public class FenneVioApi {

	// HTTP request params
	private static final String ENCODING_GZIP = "gzip";
	/**
	 * Checked and added by the request interceptor in getHttpClient; the matching response
	 * interceptor unwraps gzip bodies, so callers always read plain text.
	 */
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final int SECOND_IN_MILLIS = 1000;
	/**
	 * Selects the branch of the switch in request(): GET puts the parameters in the query string,
	 * POST and PUT send them as a form body, and DELETE sends none. Every method here passes one
	 * of these four values.
	 */
	private static final int REQUEST_TYPE_GET = 0;
	private static final int REQUEST_TYPE_POST = 1;
	private static final int REQUEST_TYPE_PUT = 2;
	private static final int REQUEST_TYPE_DELETE = 3;

	// User params
	public static final String USER_POST_TO_FOURSQUARE = "post_logins_checkins_to_foursquare";
	/**
	 * Used as Bundle keys when creating or updating a user, so the same spelling reaches the
	 * server from userCreate, userUpdatePassword and userUpdateUser.
	 */
	public static final String USER_SHARE_SONG_HISTORY = "share_song_history";
	public static final String USER_SHARE_LOCATION_HISTORY = "share_location_history";

	// Class instance
	private static FenneVioApi instance = null;
	/**
	 * Static, so the id outlives clear() and every instance; the empty string marks that
	 * getSessionId has not built it yet.
	 */
	private static String sessionId = "";

	/**
	 * Set only by getInstance after construction, and read by getSessionId, the error messages,
	 * debug-build checks and getLocaleCountry.
	 */
	private Context context;

	/**
	 * Built once per instance by getHttpClient and shared by every secureSyncRequest call; the
	 * thread-safe connection manager lets several threads use it.
	 */
	private HttpClient httpClient;
	private String url;
	private String apiKey;
	private final String LOG = "MYTT-V2-API";

	/**
	 * Returns the FenneVio API singleton.
	 *
	 * @param _Context
	 *            Used to open files and open connections
	 * @return the API singleton
	 */
	public static FenneVioApi getInstance(Context _Context) {
		// Lazily creates the instance from the API key and base URL held in Settings. Later calls
		// return the same object and ignore their Context argument, so the first Context passed
		// stays in use until clear().
		if (FenneVioApi.instance == null) {
			Settings mSettings = new Settings(_Context);
			FenneVioApi.instance = new FenneVioApi(mSettings.getMyttV2ApiPublicKey(), mSettings.getMyttV2ApiUrl());
			// Assigned after the constructor because the private constructor takes only the key
			// and URL; nothing in the constructor reads the context.
			FenneVioApi.instance.context = _Context;
		}
		return FenneVioApi.instance;
	}

	/**
	 * Clears the FenneVio API singleton.
	 */
	public static void clear() {
		// The next getInstance call rebuilds the client and reads Settings again, but the static
		// sessionId is kept.
		FenneVioApi.instance = null;
	}

	/**
	 * Creates the API client for the given server URL and public key.
	 *
	 * @param publicKey
	 *            The consumer key provided by the server
	 * @param serverUrl
	 *            The base URL of the API
	 */
	private FenneVioApi(String publicKey, String serverUrl) {
		// The HTTP client is built before the key and URL are stored; neither is needed to build
		// it.
		this.httpClient = getHttpClient();
		this.apiKey = publicKey;
		this.url = serverUrl;
	}

	/**
	 * Static factory for a client with 20-second timeouts, http and https schemes, a hostname
	 * verifier wrapped in MyVerifier, and gzip request and response interceptors.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();

		// 20 * 1000 gives 20000 ms for both connecting and waiting on the socket; a socket read
		// that waits longer fails with SocketTimeoutException, which doSyncRequest maps to the
		// unable_to_reach_fennevio message.
		HttpConnectionParams.setConnectionTimeout(params, 20 * SECOND_IN_MILLIS);
		HttpConnectionParams.setSoTimeout(params, 20 * SECOND_IN_MILLIS);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Registers the default ports 80 and 443, so URLs without an explicit port still resolve
		// for either scheme.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

		// Reads back the https socket factory from the client's own registry to change the
		// hostname verifier it will use.
		SSLSocketFactory sf = (SSLSocketFactory) httpClient.getConnectionManager().getSchemeRegistry()
				.getScheme("https").getSocketFactory();
		X509HostnameVerifier delegate = sf.getHostnameVerifier();
		// The wrapper is only added when the current verifier is not an AbstractVerifier; because
		// MyVerifier is one, this also stops an already wrapped verifier from being wrapped a
		// second time.
		if (!(delegate instanceof AbstractVerifier)) {
			sf.setHostnameVerifier(new MyVerifier(delegate));
		}

		// Adds Accept-Encoding: gzip only when the request has no Accept-Encoding header yet, so a
		// header set by a caller is left alone.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				// Add header to accept gzip content
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
			}
		});

		// Runs before the caller sees the response: when Content-Encoding lists gzip, the entity
		// is replaced by InflatingEntity so getContent returns decompressed bytes.
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) {
				// Inflate any responses compressed with gzip
				final HttpEntity entity = response.getEntity();
				// A response without a body, such as a 204, has a null entity; the null check
				// skips inflation for it.
				final Header encoding = entity != null ? entity.getContentEncoding() : null;
				if (encoding != null) {
					// Header elements are matched case-insensitively, so "GZIP" or "gzip" both
					// match, and the loop stops at the first match so the entity is wrapped only
					// once.
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
							response.setEntity(new InflatingEntity(response.getEntity()));
							break;
						}
					}
				}
			}
		});

		return httpClient;
	}

	/**
	 *
	 *
	 * @param methodString
	 *            The API service requested
	 * @param params
	 *            The service call parameters
	 * @param type
	 *            The HTTP request type... REQUEST_TYPE_GET, REQUEST_TYPE_POST,
	 *            REQUEST_TYPE_PUT or REQUEST_TYPE_DELETE
	 * @param accessToken
	 * @param tokenType
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse secureSyncRequest(String methodString, Bundle params, int type, String accessToken,
			String tokenType) {
		// Never returns null: doSyncRequest turns every IOException into an error response with
		// code 0.
		return doSyncRequest(methodString, params, type, true, accessToken, tokenType);
	}

	/**
	 *
	 *
	 * @param methodString
	 *            The API service requested
	 * @param params
	 *            The service call parameters
	 * @param type
	 *            The HTTP request type... REQUEST_TYPE_GET, REQUEST_TYPE_POST,
	 *            REQUEST_TYPE_PUT or REQUEST_TYPE_DELETE
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse secureSyncRequest(String methodString, Bundle params, int type) {
		// No token is passed, so no Authorization header is sent; the token requests use this form
		// because no token exists yet.
		return doSyncRequest(methodString, params, type, true, null, null);
	}

	private String getSessionId() {
		// Once built, the id is returned from the static cache, so the telephony and settings
		// lookups run at most once per process.
		if (!sessionId.equals("")) {
			return sessionId;
		}

		// Needs the context set by getInstance; calling this before getInstance has set it throws
		// NullPointerException.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Concatenating with "" turns a null from the telephony or settings call into the text
		// "null", so the hashCode calls below never throw.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits of the UUID come from the Android id hash, and the low 64 bits combine
		// the device id hash, shifted into the upper 32 bits, with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		// The device UUID and the application's session key are joined with an underscore; because
		// the result is cached, a session key that changes later is not picked up.
		sessionId = deviceUuid.toString() + "_"
				+ ((FenneVioApplication) context.getApplicationContext()).getSessionKey();

		return sessionId;
	}

	/**
	 * Attaches the session id and maps exceptions from request() to user-facing messages. The
	 * caller's Bundle is changed in place, and any session_id it already held is overwritten.
	 */
	private FenneVioApiResponse doSyncRequest(String methodString, Bundle params, int type, boolean https,
												String accessToken, String tokenType) {
		FenneVioApiResponse result;

		try {
			// Attach the session id
			params.putString("session_id", getSessionId());

			// request() returns the raw body text; FenneVioApiResponse interprets it, including
			// the empty string returned for bodyless responses.
			result = new FenneVioApiResponse(context, this.request(methodString, params, type, accessToken,
					tokenType));

		} catch (FileNotFoundException e) {
			// This catch has to come before the IOException catch because FileNotFoundException is
			// a subclass of IOException; in the other order the code would not compile.
			Log.d(LOG, "FileNotFound Exception");
			e.printStackTrace();
			// Code 0 with a localized message marks a local failure; no server response was
			// received.
			result = new FenneVioApiResponse(context, 0, context.getString(R.string.no_internet));

		} catch (MalformedURLException e) {
			Log.d(LOG, "MalformedURLException Exception");
			e.printStackTrace();
			result = new FenneVioApiResponse(context, 0, context.getString(R.string.unable_to_reach_fennevio));

		} catch (IOException e) {
			// An unresolvable host is reported as no internet, while a timeout or any other I/O
			// failure is reported as the server being unreachable.
			if (e instanceof UnknownHostException) {
				result = new FenneVioApiResponse(context, 0, context.getString(R.string.no_internet));
			} else if (e instanceof SocketTimeoutException) {
				result = new FenneVioApiResponse(context, 0, context.getString(R.string.unable_to_reach_fennevio));
			} else {
				Log.d(LOG, "IOException Exception");
				e.printStackTrace();
				result = new FenneVioApiResponse(context, 0, context.getString(R.string.unable_to_reach_fennevio));
			}
		}

		return result;
	}

	/**
	 * Builds and runs one HTTP call on the shared client and returns the body as one string with
	 * line breaks removed, or "" when there is no body. Read and decode failures abort the request
	 * and are rethrown to the caller.
	 */
	public String request(String methodString, Bundle params, int type, String accessToken, String tokenType)
			throws FileNotFoundException, MalformedURLException, IOException {

		// The method path is appended to the configured base URL without adding a separator, so
		// the base URL supplies any slash between them.
		String url = this.url + methodString;

		// Encode the parameters
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Keys are sorted with CallKeyComparator so indexed keys come out in numeric order. For
		// example, "limit", "song[10]" and "song[2]" give limit, song[2], song[10]. Keys that
		// compare as equal, such as "a[1]" and "a[01]", count as one entry in the TreeSet, and
		// only one of them is sent.
		TreeSet<String> keySet = new TreeSet<String>(new CallKeyComparator());
		keySet.addAll(params.keySet());
		for (String key : keySet) {
			// Values are read with getString, so parameters are expected to be stored as strings,
			// which every method here does with putString.
			nvps.add(new BasicNameValuePair(key, params.getString(key)));
		}

		// Create the request depending on the type
		HttpRequestBase request = null;
		switch (type) {
			// For GET, the sorted pairs are UTF-8 form-encoded into the query string, for example
			// "users/5/playlists?session_id=...".
			case REQUEST_TYPE_GET:
				// Append query parameters to GET url
				url = url + "?" + URLEncodedUtils.format(nvps, "UTF-8");
				request = new HttpGet(url);
				break;
			case REQUEST_TYPE_POST:
				// POST and PUT send the same sorted pairs as an application/x-www-form-urlencoded
				// body in UTF-8.
				request = new HttpPost(url);
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				break;
			case REQUEST_TYPE_PUT:
				request = new HttpPut(url);
				((HttpPut) request).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				break;
			case REQUEST_TYPE_DELETE:
				// DELETE carries no body and no query string, so none of the Bundle parameters,
				// not even session_id, reach the server.
				request = new HttpDelete(url);
				break;
		}

		// Send the request and get the response
		String response = "";
		try {
			// The header is only set when both parts are present, in the form "<tokenType>
			// <accessToken>".
			if (accessToken != null && tokenType != null) {
				request.setHeader("Authorization", tokenType + " " + accessToken);
			}

			// The HTTP status code is not inspected here, so error bodies are returned the same
			// way as success bodies and FenneVioApiResponse has to tell them apart.
			HttpResponse resp = httpClient.execute(request);
			// A response without a body (such as 204) returns the empty response
			if (resp.getEntity() == null) {
				return response;
			}
			InputStream input = resp.getEntity().getContent();
			// read() drains and closes the stream, and the gzip interceptor has already made it
			// plain text.
			response = FenneVioApi.read(input);
			Log.d("Debug ", "");

			// In debug builds the URL, parameters, response body and token type are logged.
			if (FenneVioApplication.isDebugBuild(context)) {
				Log.i("API CALL", url);
				Log.i("Call PARAMETERS", nvps.toString());
				Log.i("API RESPONSE", response);
				Log.i("Authorization", String.valueOf(tokenType));
				String mHost = request.getURI().getHost();
				Log.i("mHost", mHost);
			}

			// Close the connection
			if (input != null) {
				input.close();
			}
			// consumeContent releases the pooled connection back to the
			// ThreadSafeClientConnManager; otherwise the connection would stay leased.
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}

		} catch (FileNotFoundException fnf) {
			// Ignored, the empty response is returned
		} catch (IOException e) {
			// A body that failed to read or decode still holds its connection: release it
			request.abort();
			throw e;
		}

		// An empty string here means the request got a FileNotFoundException or had no body.
		return response;
	}

	/**
	 * Creates a new Settings on each call and returns the stored If-Modified header date from it.
	 */
	public String getCurrentStoredDate() {
		Settings mSettings = new Settings(context);
		return mSettings.getIfModifiedLastHeaderDate();
	}

	/**
	 * Reads line by line through a 1000-character buffer and joins the lines with no separator, so
	 * the body "{\n\"a\":1\n}" comes back as "{\"a\":1}". The stream is always closed on success.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// No charset is given, so the platform default decoding is used.
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	/**
	 * Returns all the top level categories a user can select
	 *
	 * @param accessToken
	 * @param tokenType
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistsGetCuratedCategories(String accessToken, String tokenType) {

		// An empty Bundle still sends session_id, which doSyncRequest adds.
		Bundle params = new Bundle();

		return this.secureSyncRequest("playlists/curated/categories/", params, REQUEST_TYPE_GET, accessToken, tokenType);
	}

	/**
	 * Returns the playlists under the selected category Category list is
	 * retrieved with the Get Playlist Categories
	 *
	 * @param categoryId
	 * @param accessToken
	 * @param tokenType
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistsGetCuratedPlaylists(int categoryId, String accessToken, String tokenType) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("playlists/curated/categories/" + categoryId + "/playlists", params,
				REQUEST_TYPE_GET, accessToken, tokenType);
	}

	/**
	 * Returns all karaoke artists
	 *
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getAllArtists(User user) {

		FenneVioApiResponse result;
		Bundle params = new Bundle();
		// A null user returns a local response without any network call, while most other endpoint
		// methods here dereference user directly and require it.
		if (user != null) {
			result = this.secureSyncRequest("karaoke/music/artists/", params, REQUEST_TYPE_GET, user.getAccessToken(),
					user.getTokenType());
		} else {
			result = new FenneVioApiResponse(context, "User Not Available");
		}
		return result;
	}

	/**
	 * Returns all karaoke songs of the given artist
	 *
	 * @param user
	 * @param artistsID
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getAllArtists(User user, String artistsID) {

		FenneVioApiResponse result;
		Bundle params = new Bundle();

		if (user != null) {
			// Despite the method name, the path ends in /songs/ and lists the songs of one artist.
			result = this.secureSyncRequest("karaoke/music/artists/" + artistsID + "/songs/", params, REQUEST_TYPE_GET,
					user.getAccessToken(), user.getTokenType());
		} else {
			result = new FenneVioApiResponse(context, "User Not Available");
		}
		return result;
	}


	/**
	 * Returns all songs of the given karaoke playlist
	 *
	 * @param user
	 * @param playlistID
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getAllSongsBook(User user, String playlistID) {

		FenneVioApiResponse result;
		Bundle params = new Bundle();

		if (user != null) {
			result = this.secureSyncRequest("karaoke/playlists/" + playlistID + "/songs/", params, REQUEST_TYPE_GET,
					user.getAccessToken(), user.getTokenType());
		} else {
			result = new FenneVioApiResponse(context, "User Not Available");
		}
		return result;
	}

	/**
	 * Returns all karaoke playlists
	 *
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getAllSongsBook(User user) {

		FenneVioApiResponse result;
		Bundle params = new Bundle();

		if (user != null) {
			result = this.secureSyncRequest("karaoke/playlists/", params, REQUEST_TYPE_GET, user.getAccessToken(),
					user.getTokenType());
		} else {
			result = new FenneVioApiResponse(context, "User Not Available");
		}
		return result;
	}

	/**
	 * Returns all karaoke songs
	 *
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getAllSongs(User user, int offset, int limit) {

		FenneVioApiResponse result;
		Bundle params = new Bundle();

		// Pagination values go into the GET query; because of sorting, limit comes before offset
		// whatever order they are put in.
		params.putString("limit", String.valueOf(limit));
		params.putString("offset", String.valueOf(offset));

		if (user != null) {
			result = this.secureSyncRequest("karaoke/music/songs/", params, REQUEST_TYPE_GET, user.getAccessToken(),
					user.getTokenType());
		} else {
			result = new FenneVioApiResponse(context, "User Not Available");
		}
		return result;
	}

	/**
	 * Returns the new and popular curated playlists
	 *
	 * @param accessToken
	 * @param tokenType
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistsGetNewAndPopularPlaylists(String accessToken, String tokenType) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("playlists/curated/categories/newandpopular/playlists", params, REQUEST_TYPE_GET,
				accessToken, tokenType);
	}

	/**
	 * Returns the karaoke queue of a device at a location
	 *
	 * @param user
	 * @param locationID
	 * @param deviceId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getKaraokeLocationQueue(User user, String locationID, String deviceId) {

		Bundle params = new Bundle();

		// user must not be null; the location and device ids are placed in the path as given.
		return this.secureSyncRequest("locations/" + locationID + "/devices/" + deviceId + "/queues/karaoke/", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param playlistId
	 *            INT The ID of the curated playlist
	 * @param offset
	 *            INT Offset from first record
	 * @param limit
	 *            INT Maximum number of records to return
	 * @param country
	 *            STRING Country filter (US or CA)
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getCuratedPlaylistSongs(int playlistId, int offset, int limit, String country,
														 User user) {

		Bundle params = new Bundle();

		// Country is optional here, while in some other methods it is always sent for logged-out
		// users.
		if (country != null) {
			params.putString("country", country);
		}

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		return this.secureSyncRequest("playlists/curated/" + playlistId + "/songs", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Returns a list of the artist in the user collection
	 *
	 * @param user
	 * @param offset
	 *            Offset from first record
	 * @param limit
	 *            Maximum number of records to return
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicGetCollectionsArtists(User user, int offset, int limit) {

		Bundle params = new Bundle();

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		return this.secureSyncRequest("users/" + user.getId() + "/collection/artists/", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Returns a list of the album in the user collection
	 *
	 * @param user
	 * @param artistId
	 *            Artist to filter results
	 * @param offset
	 *            Offset from first record
	 * @param limit
	 *            Maximum number of records to return
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicGetCollectionsAlbums(User user, int artistId, int offset, int limit) {

		Bundle params = new Bundle();

		// Numeric filters are always sent, even when zero.
		params.putString("artist_id", String.valueOf(artistId));
		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		return this.secureSyncRequest("users/" + user.getId() + "/collection/albums/", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Returns a list of the songs in the user collection
	 *
	 * @param user
	 * @param offset
	 *            Offset from first record
	 * @param limit
	 *            Maximum number of records to return
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicGetCollectionsSongs(User user, int offset, int limit) {

		Bundle params = new Bundle();

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		return this.secureSyncRequest("users/" + user.getId() + "/collection/songs/", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Returns a list of the songs in the user collection
	 *
	 * @param user
	 * @param artistId
	 *            Artist to filter results
	 * @param albumId
	 *            Album to filter results
	 * @param offset
	 *            Offset from first record
	 * @param limit
	 *            Maximum number of records to return
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicGetCollectionsSongs(User user, int artistId, int albumId, int offset, int limit) {

		Bundle params = new Bundle();

		params.putString("artist_id", String.valueOf(artistId));
		params.putString("album_id", String.valueOf(albumId));
		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("users/" + user.getId() + "/collection/songs/", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Deletes an album from the collection of a user.
	 *
	 * @param user
	 * @param albumId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicDeleteCollectionsAlbum(User user, int albumId) {

		Bundle params = new Bundle();

		// DELETE requests take the target id from the path because request() sends no parameters
		// for DELETE.
		return this.secureSyncRequest("users/" + user.getId() + "/collection/albums/" + albumId, params,
				REQUEST_TYPE_DELETE, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Deletes an artist from the collection of a user
	 *
	 * @param user
	 * @param artistId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicDeleteCollectionsArtist(User user, int artistId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + user.getId() + "/collection/artists/" + artistId, params,
				REQUEST_TYPE_DELETE, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Deletes a song from the collection of a user
	 *
	 * @param user
	 * @param songId
	 *            unique song identifier
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicDeleteCollectionsSong(User user, int songId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + user.getId() + "/collection/songs/" + songId, params,
				REQUEST_TYPE_DELETE, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Adds an artist to the collection of a user
	 *
	 * @param user
	 * @param artistId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicAddCollectionsArtist(User user, int artistId) {

		Bundle params = new Bundle();
		// POST sends artist_id in the form body together with session_id.
		params.putString("artist_id", String.valueOf(artistId));

		return this.secureSyncRequest("users/" + user.getId() + "/collection/artists/", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Adds an album to the collection of a user
	 *
	 * @param user
	 * @param albumId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicAddCollectionsAlbum(User user, int albumId) {

		Bundle params = new Bundle();
		params.putString("album_id", String.valueOf(albumId));

		return this.secureSyncRequest("users/" + user.getId() + "/collection/albums/", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Add the songs to the collection of a specified user
	 *
	 * @param user
	 * @param trackIds
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicAddCollectionsSongs(User user, int[] trackIds) {

		Bundle params = new Bundle();

		String songs = "";
		// The ids are joined with commas, for example {5, 7, 9} becomes "5,7,9"; a null or empty
		// array sends an empty song_id value.
		if (trackIds != null && trackIds.length > 0) {
			for (int i = 0; i < trackIds.length; i++) {

				if (i > 0) {
					songs += ",";
				}

				songs += String.valueOf(trackIds[i]);
			}
		}
		params.putString("song_id", String.valueOf(songs));

		return this
				.secureSyncRequest("users/" + user.getId() + "/collection/songs/", params, REQUEST_TYPE_POST,
						user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Add the song to the collection of a specified user
	 *
	 * @param user
	 * @param songId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse musicAddCollectionsSong(User user, int songId) {

		Bundle params = new Bundle();
		params.putString("song_id", String.valueOf(songId));

		return this.secureSyncRequest("users/" + user.getId() + "/collection/songs/", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get the hits of the given artist
	 *
	 * @param user
	 * @param artistId
	 * @return
	 */
	public FenneVioApiResponse musicGetArtistHits(User user, int artistId) {

		Bundle params = new Bundle();
		// Logged-out users get a country from getLocaleCountry, which is limited to US or CA.
		if (!user.isLoggedIn()) {
			params.putString("country", getLocaleCountry());
		}

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("music/artists/" + String.valueOf(artistId) + "/hits", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param artist_id
	 * @param country
	 * @return
	 */
	public FenneVioApiResponse musicGetArtistAlbums(User user, int artist_id, String country) {

		Bundle params = new Bundle();

		if (country != null && country.length() > 0) {
			params.putString("country", country);
		}

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("music/artists/" + String.valueOf(artist_id) + "/albums", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get songs for given Album
	 *
	 * @param user
	 * @param albumId
	 * @return
	 */
	public FenneVioApiResponse musicGetAlbumSongs(User user, int albumId, String country) {

		Bundle params = new Bundle();

		if (country != null && country.length() > 0) {
			params.putString("country", country);
		}

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("music/albums/" + String.valueOf(albumId) + "/songs", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get song recommendations for the given songs
	 *
	 * @param tracks
	 * @param country
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse musicRecomendSongs(ArrayList<Song> tracks, String country, User user) {

		Bundle params = new Bundle();

		if (!user.isLoggedIn()) {
			params.putString("country", country);
		}

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		// Song ids go into the path, for example songs with ids 3 and 8 give
		// music/songs/3,8/recommendations.
		return this.secureSyncRequest("music/songs/" + getCommaSeperatedListStringFromSongs(tracks) + "/recommendations", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * musicGetGenres
	 *
	 * @param user
	 * @param country
	 * @return
	 */
	public FenneVioApiResponse musicGetGenres(User user, String country) {

		Bundle params = new Bundle();

		if (country != null) {
			params.putString("country", country);
		}

		return this.secureSyncRequest("music/genres", params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * musicGetGenreSongs
	 *
	 * @param user
	 * @param genreId
	 * @param optionalArtistId
	 * @param optionalAlbumId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public FenneVioApiResponse musicGetGenreSongs(User user, int genreId, String optionalArtistId,
													String optionalAlbumId, int offset, int limit) {

		Bundle params = new Bundle();

		if (optionalArtistId != null && optionalArtistId.length() > 0) {
			params.putString("artist_id", optionalArtistId);
		}

		if (optionalAlbumId != null && optionalAlbumId.length() > 0) {
			params.putString("album_id", optionalAlbumId);
		}

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		params.putString("limit", String.valueOf(limit));
		params.putString("offset", String.valueOf(offset));

		return this.secureSyncRequest("music/genres/" + String.valueOf(genreId) + "/songs", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param deviceId
	 * @param country
	 * @param jsonSongs
	 * @return
	 */
	public FenneVioApiResponse musicMatchSongs(User user, String deviceId, String country, String jsonSongs) {

		Bundle params = new Bundle();

		if (deviceId != null && deviceId.length() > 0) {
			params.putString("device_id", deviceId);
		}

		if (!user.isLoggedIn()) {
			params.putString("country", country);
		}

		// Sends the Bundle as the query string and jsonSongs as the JSON body through
		// sendJSONUsingPost, not through request().
		return sendJSONUsingPost("music", user, params, jsonSongs, user.getAccessToken(), user.getTokenType());
	}

	public FenneVioApiResponse userGetPlaylists(User user) {
		// -1 means no friend, so the user's own playlists are requested.
		return userGetPlaylists(user, -1);
	}

	public FenneVioApiResponse userGetPlaylists(User user, long friendId) {
		Bundle params = new Bundle();

		long userId = user.getId();
		// Any friendId of 0 or less falls back to the user's own id.
		if (friendId > 0) {
			userId = friendId;
		}

		return this.secureSyncRequest("users/" + userId + "/playlists", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get all songs for a given playlist
	 *
	 * @param playlistId
	 *            the ID of the playlist
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistGetSongs(int playlistId, User user) {

		Bundle params = new Bundle();

		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("playlists/users/" + playlistId, params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Creates a new playlist on the server
	 *
	 * @param user
	 * @param playlistName
	 *            The name of the new playlist to create
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistCreate(User user, String playlistName, String playlistVisibility,
												String playlistDescription, String playlistType, int[] songIds, String externalId) {
		Bundle params = new Bundle();
		params.putString("user_id", String.valueOf(user.getId()));
		params.putString("title", playlistName);

		if (playlistVisibility != null) {
			params.putString("visibility", playlistVisibility);
		}

		if (playlistDescription != null) {
			params.putString("description", playlistDescription);
		}

		if (playlistType != null) {
			params.putString("type", playlistType);
		}

		if (externalId != null) {
			params.putString("external_id", externalId);
		}

		// Optional fields are only sent when non-null, and songs is only sent when there is at
		// least one id.
		if (songIds != null && songIds.length > 0) {

			String songs = "";

			for (int i = 0; i < songIds.length; i++) {

				if (i > 0) {
					songs += ",";
				}

				songs += String.valueOf(songIds[i]);
			}

			params.putString("songs", songs);
		}

		return this.secureSyncRequest("users/" + user.getId() + "/playlists", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Creates a new playlist on the server
	 *
	 * @param user
	 * @param playlistName
	 *            The name of the new playlist to create
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistCreate(User user, String playlistName) {
		Bundle params = new Bundle();
		params.putString("user_id", String.valueOf(user.getId()));
		params.putString("title", playlistName);

		return this.secureSyncRequest("users/" + user.getId() + "/playlists", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Deletes the specified playlist
	 *
	 * @param playlistId
	 *            The ID of the playlist to delete
	 * @return The returned response from the API
	 */
	public FenneVioApiResponse playlistDelete(int playlistId, String accessToken, String tokenType) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("playlists/users/" + playlistId, params, REQUEST_TYPE_DELETE, accessToken,
				tokenType);
	}

	/**
	 * Remove a song in the playlist
	 *
	 * @param playlistId
	 *            The ID of the playlist to remove the song from
	 * @param trackId
	 *            The ID of the song to remove
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistRemoveSong(int playlistId, int trackId, String accessToken, String tokenType) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("playlists/users/" + playlistId + "/songs/" + trackId, params, REQUEST_TYPE_DELETE,
				accessToken, tokenType);
	}

	/**
	 * Reorderplaylist song
	 *
	 * @param playlistId
	 *            The ID of the playlist to reorder song
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistReorderSong(int playlistId, HashMap<Integer, Integer> songsOrder,
			String accessToken, String tokenType) {

		Bundle params = new Bundle();

		String songs = "";
		// The map must hold each key from 0 up to size-1; values are joined in key order, for
		// example {0:12, 1:7, 2:30} gives "12,7,30". A missing key adds the text "null". The order
		// goes in the path, and the PUT body holds only session_id.
		for (int i = 0; i < songsOrder.size(); i++) {
			songs += songsOrder.get(i);

			if ((i + 1) < songsOrder.size()) {
				songs += ",";
			}
		}
		return this.secureSyncRequest("playlists/users/" + playlistId + "/songs/" + songs, params, REQUEST_TYPE_PUT,
				accessToken, tokenType);
	}

	/**
	 * Adds the specified songs to a specified playlist
	 *
	 * @param playlistId
	 *            The ID of the playlist to add the songs to
	 * @param trackIds
	 *            The IDs of the songs to add
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistAddSongs(User user, int playlistId, int[] trackIds) {

		Bundle params = new Bundle();

		String songs = "";
		// The ids go into the path rather than the body, for example playlist 4 with {1, 2} gives
		// playlists/users/4/songs/1,2.
		if (trackIds != null && trackIds.length > 0) {
			for (int i = 0; i < trackIds.length; i++) {

				if (i > 0) {
					songs += ",";
				}

				songs += String.valueOf(trackIds[i]);
			}
		}

		return this.secureSyncRequest("playlists/users/" + String.valueOf(playlistId) + "/songs/" + songs, params,
				REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Adds a specified song to a specified playlist
	 *
	 * @param playlistId
	 *            The ID of the playlist to add the song to
	 * @param trackId
	 *            The ID of the song to add
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistAddSong(int playlistId, int trackId, String accessToken, String tokenType) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("playlists/users/" + playlistId + "/songs/" + trackId, params, REQUEST_TYPE_POST,
				accessToken, tokenType);
	}

	/**
	 * Searches the karaoke locations around the given geocode
	 *
	 * @param latitude
	 *            Latitude of user's geocode
	 * @param longitude
	 *            Longitude of user's geocode
	 * @param limit
	 * @param offset
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationSearchByGeoCode(double latitude, double longitude, int limit, int offset,
														 User user) {

		Bundle params = new Bundle();

		// Location
		params.putString("latitude", String.valueOf(latitude));
		params.putString("longitude", String.valueOf(longitude));

		// Pagination
		params.putString("limit", String.valueOf(limit));
		params.putString("offset", String.valueOf(offset));

		// Radius
		int radius = 100000;
		// The radius and accuracy values are fixed and sent as they stand.
		params.putString("radius", String.valueOf(radius));
		params.putString("accuracy", "6");

		// Mobile
		params.putString("user_latitude", String.valueOf(latitude));
		// In this overload the user position is the search point itself, with a fixed horizontal
		// accuracy of "0".
		params.putString("user_longitude", String.valueOf(longitude));
		params.putString("user_horizontal_accuracy", "0");
		params.putString("mobile_only", "true");
		params.putString("karaoke_only", "true");

		return secureSyncRequest("locations/", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Searches the karaoke locations around the given geocode
	 *
	 * @param latitude
	 *            Latitude of the search geocode
	 * @param longitude
	 *            Longitude of the search geocode
	 * @param limit
	 * @param offset
	 * @param location
	 *            Optional current location of the user
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationSearchByGeoCode(double latitude, double longitude, int limit, int offset,
														 Location location, User user) {

		Bundle params = new Bundle();

		// Location
		params.putString("latitude", String.valueOf(latitude));
		params.putString("longitude", String.valueOf(longitude));

		// Pagination
		params.putString("limit", String.valueOf(limit));
		params.putString("offset", String.valueOf(offset));

		// Radius
		int radius = 100000;
		params.putString("radius", String.valueOf(radius));

		// Accuracy level
		params.putString("accuracy", "6");

		// Mobile
		params.putString("mobile_only", "true");

		params.putString("karaoke_only", "true");

		// With a device Location, its coordinates and accuracy describe the user; the accuracy is
		// truncated to an int, so 12.9 is sent as "12". Without a Location, the search point is
		// used with accuracy "6".
		if (location != null) {
			params.putString("user_latitude", String.valueOf(location.getLatitude()));
			params.putString("user_longitude", String.valueOf(location.getLongitude()));
			params.putString("user_horizontal_accuracy", Integer.toString((int) location.getAccuracy()));
		} else {
			params.putString("user_latitude", String.valueOf(latitude));
			params.putString("user_longitude", String.valueOf(longitude));
			params.putString("user_horizontal_accuracy", "6");
		}

		return secureSyncRequest("locations/", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Rename the given playlist
	 *
	 * @param playlistId
	 * @param playlistName
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse playlistRename(int playlistId, String playlistName, String accessToken, String tokenType) {

		Bundle params = new Bundle();
		params.putString("title", playlistName);

		return this.secureSyncRequest("playlists/users/" + playlistId, params, REQUEST_TYPE_PUT, accessToken, tokenType);
	}

	/**
	 * Post Message to the Social Networks
	 *
	 * @param message
	 * @param platforms
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse postMessage(String message, String platforms, User user) {

		Bundle params = new Bundle();

		params.putString("message", message);
		params.putString("platforms", platforms);

		return secureSyncRequest("users/" + user.getId() + "/social/posts", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Post a social check-in
	 *
	 * @param message
	 * @param platforms
	 * @param locationId
	 * @return
	 */
	public FenneVioApiResponse socialCheckIn(String message, String platforms, int locationId, User user) {

		Bundle params = new Bundle();

		params.putString("comment", message);
		params.putString("platforms", platforms);
		params.putString("location_id", String.valueOf(locationId));

		return secureSyncRequest("users/" + user.getId() + "/social/checkins", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Check username availability on the server.
	 *
	 * @param username
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse checkUsernameAvailability(String username, User user) {

		Bundle params = new Bundle();

		// Sends the grant type and consumer key along with the username, as the token requests do.
		params.putString("grant_type", "password");
		params.putString("oauth_consumer_key", apiKey);
		params.putString("username", username);

		return secureSyncRequest("users/usernames", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get favorite location for user
	 *
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userGetFavoriteLocations(User user) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + user.getId() + "/locations/favorites/", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Add favorite location
	 *
	 * @param user
	 * @param locId
	 * @return
	 */
	public FenneVioApiResponse userAddFavoriteLocation(User user, int locId) {

		Bundle params = new Bundle();
		params.putString("location_id", String.valueOf(locId));

		return this.secureSyncRequest("users/" + user.getId() + "/locations/favorites/", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Remove favorite location
	 *
	 * @param user
	 * @param locId
	 * @return
	 */
	public FenneVioApiResponse userRemoveFavoriteLocation(User user, int locId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + user.getId() + "/locations/favorites/" + locId, params,
				REQUEST_TYPE_DELETE, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Checkin in near location.
	 *
	 * @param deviceId
	 *            The device to check in to
	 * @param location
	 *            Current location the user is at
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationCheckIn(String deviceId, Location location, User user) {

		Bundle params = new Bundle();

		params.putString("user_id", String.valueOf(user.getId()));
		params.putString("device_id", deviceId);

		// Position fields are only sent when a Location is given; the check-in itself needs only
		// user_id and device_id.
		if (location != null) {
			params.putString("user_latitude", Double.toString(location.getLatitude()));
			params.putString("user_longitude", Double.toString(location.getLongitude()));
			params.putString("user_horizontal_accuracy", Integer.toString((int) location.getAccuracy()));
		}
		return secureSyncRequest("users/" + user.getId() + "/locations", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 *
	 * @param username
	 * @param password
	 * @return
	 */
	public FenneVioApiResponse userGetAccessToken(String username, String password) {

		Bundle params = new Bundle();

		params.putString("grant_type", "password");
		params.putString("oauth_consumer_key", apiKey);
		params.putString("username", username);
		params.putString("password", password);

		// POSTed without an Authorization header; the credentials travel in the form body.
		return secureSyncRequest("access_token", params, REQUEST_TYPE_POST);
	}

	/**
	 * Get anonymous access token
	 *
	 * @return
	 */
	public FenneVioApiResponse userGetAnonymousAccessToken() {

		Bundle params = new Bundle();

		params.putString("grant_type", "client_credentials");
		params.putString("oauth_consumer_key", apiKey);

		return secureSyncRequest("access_token", params, REQUEST_TYPE_POST);
	}

	/**
	 * Call to check the expiry of the app
	 *
	 * @param versionCode
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse checkExpiry(String versionCode, User user) {

		Bundle params = new Bundle();
		params.putString("version", versionCode);

		return secureSyncRequest("apps/expired", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get user info
	 *
	 * @param accessToken
	 * @param tokenType
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userGetInfo(String accessToken, String tokenType) {

		Bundle params = new Bundle();

		return secureSyncRequest("users/self", params, REQUEST_TYPE_GET, accessToken, tokenType);
	}

	/**
	 * Update user password
	 *
	 * @param user
	 * @param newPassword
	 * @return The returned response from the API
	 */
	public FenneVioApiResponse userUpdatePassword(User user, String newPassword) {

		Bundle params = new Bundle();

		params.putString("password", newPassword);
		// The birth date and both share flags are sent again with the new password so the PUT
		// carries them together.
		params.putString("birth_date", user.getBirthDate());
		params.putString(USER_SHARE_SONG_HISTORY, String.valueOf(user.isSharePlayHistory()));
		params.putString(USER_SHARE_LOCATION_HISTORY, String.valueOf(user.isShareVisitedSpots()));

		return secureSyncRequest("users/" + user.getId(), params, REQUEST_TYPE_PUT, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * @param user
	 * @param bHasCredits
	 *            Include only locations where user has credits.
	 * @return All the locations visited
	 */
	public FenneVioApiResponse userLocationHistory(User user, boolean bHasCredits) {

		Bundle params = new Bundle();

		if (bHasCredits) {
			params.putString("has_credits", "true");
		}

		return this.secureSyncRequest("users/" + user.getId() + "/locations", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get Recommendations for user
	 *
	 * @param limit
	 * @return
	 */
	public FenneVioApiResponse userGetTunesRecommendations(User user, int limit) {

		Bundle params = new Bundle();

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		// A limit of 0 or less is left out, which leaves the page size to the server.
		if (limit > 0) {
			params.putString("limit", String.valueOf(limit));
		}

		return this.secureSyncRequest("users/" + user.getId() + "/music/recommendations", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get information on just one location.
	 *
	 * @param locationId
	 *            The ID of the location you want information on
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationGetInfo(long locationId, User user) {
		Bundle params = new Bundle();

		return secureSyncRequest("locations/" + locationId, params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());
	}

	public FenneVioApiResponse applaudAPerformance(long locationId, long mDeviceId, long queueId, User user) {

		Bundle params = new Bundle();

		return secureSyncRequest("locations/" + locationId + "/devices/" + mDeviceId + "/queues/karaoke/" + queueId
				+ "/likes", params, REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get information on the location of a device.
	 *
	 * @param deviceId
	 *            The ID of the device you want the location of
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationGetInfoByDeviceId(String deviceId, User user) {
		Bundle params = new Bundle();
		params.putString("device_id", deviceId);

		return secureSyncRequest("locations", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Return all the songs played at a location
	 *
	 * @param user
	 * @param locationId
	 * @param offset
	 * @param limit
	 * @return The song history of the location
	 */
	public FenneVioApiResponse locationSongHistory(User user, int locationId, int offset, int limit) {

		Bundle params = new Bundle();

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("locations/" + String.valueOf(locationId) + "/songhistory", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get unique user visits to a location
	 *
	 * @param locationId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public FenneVioApiResponse locationUserVisits(User user, int locationId, int offset, int limit) {

		Bundle params = new Bundle();

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		return this.secureSyncRequest("locations/" + String.valueOf(locationId) + "/activities/visits/unique",
				params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Returns all the playlists for a given location
	 *
	 * @param locationId
	 *            The ID of the location you want the playlists of
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationPlaylists(User user, int locationId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("locations/" + String.valueOf(locationId) + "/playlists", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Search myTouch tunes users
	 *
	 * @param nameToBeSearched
	 * @param responseOffset
	 * @param responseLimit
	 * @param accessToken
	 * @param tokenType
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userSearchFriends(String nameToBeSearched, int responseOffset, int responseLimit,
												   String accessToken, String tokenType) {

		Bundle params = new Bundle();

		// Any '@' in the text makes it an email search; otherwise it is a username search.
		if (nameToBeSearched.contains("@")) {
			params.putString("email", nameToBeSearched);
		} else {
			params.putString("username", nameToBeSearched);
		}

		params.putString("offset", String.valueOf(responseOffset));
		params.putString("limit", String.valueOf(responseLimit));

		return this.secureSyncRequest("users", params, REQUEST_TYPE_GET, accessToken, tokenType);
	}

	/**
	 * Find user Twitter or Facebook friends
	 *
	 * @param _bTwitter
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userGetSocialFriends(boolean _bTwitter, User user) {

		Bundle params = new Bundle();

		return (_bTwitter) ? this.secureSyncRequest("users/" + user.getId() + "/friends/discover/twitter", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType()) : this.secureSyncRequest("users/"
				+ user.getId() + "/friends/discover/facebook", params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * Returns the user's most played tunes
	 *
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userGetTopPlays(User user, int offset, int limit) {

		Bundle params = new Bundle();

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}

		return this.secureSyncRequest("users/" + user.getId() + "/music/top", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Make friend request
	 *
	 * @param user
	 * @param strIds
	 *            The ID of the user to be requested
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userAddFriends(User user, String strIds) {

		Bundle params = new Bundle();
		params.putString("user_id", strIds);

		return this.secureSyncRequest("users/" + user.getId() + "/friends", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	public FenneVioApiResponse userRemoveFriends(User user, String friendId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + user.getId() + "/friends/" + friendId, params, REQUEST_TYPE_DELETE,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Invite Twitter friends
	 *
	 * @param user
	 * @param twitterIds
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userInviteTwitterFriend(User user, String twitterIds) {

		Bundle params = new Bundle();
		params.putString("user_id", twitterIds);

		return this.secureSyncRequest("users/" + user.getId() + "/friends", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Invite fb friends
	 *
	 * @param user
	 * @param facebookIds
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userInviteFacebookFriend(User user, String facebookIds) {

		Bundle params = new Bundle();
		params.putString("user_id", facebookIds);

		return this.secureSyncRequest("users/" + user.getId() + "/friends", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get user details
	 *
	 * @param user
	 * @param userId
	 *            The ID of the user info you want
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userGetUser(User user, long userId) {
		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + String.valueOf(userId), params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/*
	 * @Param userIds String array of user ids 123, 1234
	 */
	public FenneVioApiResponse userGetUsers(User user, String[] userIds) {
		Bundle params = new Bundle();

		String usrIds = "";
		// The ids are joined with commas into the path, for example {"123","1234"} gives
		// users/123,1234.
		for (int i = 0; i < userIds.length; i++) {
			usrIds += userIds[i];
			if (i < userIds.length - 1) {
				usrIds += ",";
			}
		}

		return this.secureSyncRequest("users/" + usrIds, params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * Update user information.
	 *
	 * @param user
	 * @param newInfo
	 *            The BUNDLE of fields to update from the user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userUpdateUser(User user, Bundle newInfo) {

		// params is the caller's own Bundle, so the defaults added here, and session_id later,
		// change newInfo too.
		Bundle params = newInfo;

		// Each profile field missing from newInfo is filled from user, so the PUT always carries
		// the full set and only the given keys change.
		if (!newInfo.containsKey("first_name")) {
			params.putString("first_name", user.getFirstName());
		}

		if (!newInfo.containsKey("last_name")) {
			params.putString("last_name", user.getLastName());
		}

		if (!newInfo.containsKey("birth_date")) {
			params.putString("birth_date", user.getBirthDate());
		}

		if (!newInfo.containsKey("city")) {
			params.putString("city", user.getCity());
		}

		if (!newInfo.containsKey(USER_SHARE_SONG_HISTORY)) {
			params.putString(USER_SHARE_SONG_HISTORY, String.valueOf(user.isSharePlayHistory()));
		}

		if (!newInfo.containsKey(USER_SHARE_LOCATION_HISTORY)) {
			params.putString(USER_SHARE_LOCATION_HISTORY, String.valueOf(user.isShareVisitedSpots()));
		}

		return this.secureSyncRequest("users/" + String.valueOf(user.getId()), params, REQUEST_TYPE_PUT,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get recent user activities from friends
	 *
	 * @param user
	 * @param nLimit
	 *            How many items to retrieve
	 * @param dateFormat
	 *            Only include visits since this date
	 * @return
	 */
	public FenneVioApiResponse userGetUserFriendsActivities(User user, User friend, String olderThan, int nLimit,
															  String dateFormat) {
		// Delegates with bRefresh false, so a non-empty olderThan is sent as "before".
		return userGetUserFriendsActivities(user, friend, olderThan, nLimit, dateFormat, false);
	}

	/**
	 * Get recent user activities from friends
	 *
	 * @param user
	 * @param nLimit
	 *            How many items to retrieve
	 * @param dateFormat
	 *            Only include visits since this date
	 * @return
	 */
	public FenneVioApiResponse userGetUserFriendsActivities(User user, User friend, String lastActivityId,
															  int nLimit, String dateFormat, boolean bRefresh) {
		Bundle params = new Bundle();

		// When refreshing, the id is sent as "since" to fetch newer items; otherwise it is sent as
		// "before" to page back to older ones.
		if (lastActivityId != null && lastActivityId.length() > 0) {
			if (bRefresh) {
				params.putString("since", lastActivityId);
			} else {
				params.putString("before", lastActivityId);
			}
		}

		if (nLimit > 0) {
			params.putString("limit", String.valueOf(nLimit));
		}

		if (dateFormat != null && dateFormat.length() > 0) {
			params.putString("last_visit_since", dateFormat);
		}

		// The path uses friend's id, while the token comes from user.
		return this.secureSyncRequest("users/" + String.valueOf(friend.getId()) + "/friends/activities", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Retrive User Social Feed
	 *
	 * @param user
	 * @param targetUser
	 * @param lastActivityId
	 * @param nLimit
	 * @param bRefresh
	 * @return
	 */
	public FenneVioApiResponse userGetUserActivities(User user, User targetUser, String lastActivityId, int nLimit,
													   boolean bRefresh) {

		Bundle params = new Bundle();

		if (lastActivityId != null && lastActivityId.length() > 0) {
			if (bRefresh) {
				params.putString("since", lastActivityId);
			} else {
				params.putString("before", lastActivityId);
			}
		}

		if (nLimit > 0) {
			params.putString("limit", String.valueOf(nLimit));
		}

		return this.secureSyncRequest("users/" + String.valueOf(targetUser.getId()) + "/activities", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 *
	 * @param user
	 * @param activityId
	 * @return
	 */
	public FenneVioApiResponse activityGetActivity(User user, String activityId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("activities/" + activityId, params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 *
	 * @param user
	 * @param activityId
	 * @param bLike
	 * @return
	 */
	public FenneVioApiResponse likeActivity(User user, String activityId, boolean bLike) {

		Bundle params = new Bundle();

		// Liking and unliking use the same path; the HTTP method decides which is done.
		return (bLike) ? this.secureSyncRequest("activities/" + activityId + "/likes/" + String.valueOf(user.getId()),
				params, REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType()) : this.secureSyncRequest(
				"activities/" + activityId + "/likes/" + String.valueOf(user.getId()), params, REQUEST_TYPE_DELETE,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 *
	 * @param user
	 * @param activityId
	 * @param comment
	 * @param bDelete
	 * @return
	 */
	public FenneVioApiResponse commentActivity(User user, String activityId, String comment, boolean bDelete) {

		Bundle params = new Bundle();

		FenneVioApiResponse res;

		// When deleting, comment holds the comment id and goes into the path; otherwise it is the
		// text and goes in the content field.
		if (bDelete) {
			res = this.secureSyncRequest("activities/" + activityId + "/comments/" + comment, params,
					REQUEST_TYPE_DELETE, user.getAccessToken(), user.getTokenType());
		} else {
			params.putString("content", comment);
			res = this.secureSyncRequest("activities/" + activityId + "/comments", params, REQUEST_TYPE_POST,
					user.getAccessToken(), user.getTokenType());
		}

		return res;
	}

	/**
	 * Post a rating for a location
	 *
	 * @param iRating
	 * @param iLocationId
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationRating(User user, int iLocationId, int iRating) {
		Bundle params = new Bundle();

		params.putString("rating", String.valueOf(iRating));
		return this.secureSyncRequest("locations/" + String.valueOf(iLocationId) + "/ratings", params,
				REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Withdraw money from User's Wallet
	 *
	 * @param iAmount
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse walletTransferToDevice(Integer iAmount, User user) {

		Bundle params = new Bundle();

		params.putString("amount", String.valueOf(iAmount));

		// user.getLocation() must be set, because its location id is part of the path.
		return secureSyncRequest(
				"users/" + user.getId() + "/locations/" + user.getLocation().getLocationId() + "/credits", params,
				REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Reset user password
	 *
	 * @param username
	 * @param email
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse userResetPassword(User user, String username, String email) {

		Bundle params = new Bundle();

		if (username != null && username.length() > 0) {
			params.putString("username", username);
		}

		if (email != null && email.length() > 0) {
			params.putString("email", email);
		}

		return secureSyncRequest("users/password", params, REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	public FenneVioApiResponse userResendConfirmationEmail(User user, String email) {

		Bundle params = new Bundle();

		params.putString("email", email);

		return this.secureSyncRequest("users/" + user.getId() + "/confirmationemail", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Link Facebook account to fennevio account
	 *
	 * @param facebookId
	 * @return
	 */
	public FenneVioApiResponse userLinkFacebook(User user, long facebookId) {

		Bundle params = new Bundle();

		params.putString("facebook_id", String.valueOf(facebookId));

		return this.secureSyncRequest("users/" + user.getId(), params, REQUEST_TYPE_PUT, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * Link Twitter account to fennevio account
	 *
	 * @param twitterId
	 * @param oAuthToken
	 * @param oAuthSecret
	 * @return
	 */
	public FenneVioApiResponse userLinkTwitter(User user, long twitterId, String oAuthToken, String oAuthSecret) {

		Bundle params = new Bundle();

		params.putString("twitter_id", String.valueOf(twitterId));
		params.putString("twitter_oauth_token", oAuthToken);
		params.putString("twitter_oauth_secret", oAuthSecret);

		return this.secureSyncRequest("users/" + user.getId(), params, REQUEST_TYPE_PUT, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * Link Foursquare account to fennevio account
	 *
	 * @param foursquare_id
	 * @param oauth_token
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse userLinkFoursquare(User user, long foursquare_id, String oauth_token) {

		Bundle params = new Bundle();

		params.putString("foursquare_id", String.valueOf(foursquare_id));
		params.putString("foursquare_oauth_token", oauth_token);

		return this.secureSyncRequest("users/" + user.getId(), params, REQUEST_TYPE_PUT, user.getAccessToken(),
				user.getTokenType());
	}

	public FenneVioApiResponse userUnlinkTwitter(User user) {
		// Unlinking reuses the link call with id 0 and empty tokens.
		return userLinkTwitter(user, 0, "", "");
	}

	public FenneVioApiResponse userUnlinkFacebook(User user) {
		return userLinkFacebook(user, 0);
	}

	public FenneVioApiResponse userUnLinkFoursquare(User user) {
		return userLinkFoursquare(user, 0, "");
	}

	/**
	 * Start playback of a song
	 *
	 * @param user
	 * @param songs
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse locationPlaySong(User user, ArrayList<Song> songs, String jukeboxId,
												  boolean bPlayNext, Location location, int locationId) {
		Bundle params = new Bundle();

		// The ids are joined by getCommaSeperatedListStringFromSongs, and play_next is sent as "1"
		// or "0".
		params.putString("song_id", getCommaSeperatedListStringFromSongs(songs));
		params.putString("play_next", (bPlayNext) ? "1" : "0");

		if (location != null) {
			params.putString("latitude", Double.toString(location.getLatitude()));
			params.putString("longitude", Double.toString(location.getLongitude()));
			params.putString("horizontal_accuracy", Integer.toString((int) location.getAccuracy()));
		}

		return secureSyncRequest("locations/" + locationId + "/devices/" + jukeboxId + "/queues/jukebox", params,
				REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Return the user's song history
	 *
	 * @param offset
	 * @param limit
	 * @param playType
	 * @return
	 */
	public FenneVioApiResponse userGetSongHistory(User user, int offset, int limit, int playType) {

		Bundle params = new Bundle();

		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(limit));

		// Pass the device_id to the api
		if (user.isCheckedIn()) {
			params.putString("device_id", user.getDeviceId());
		}
		return this.secureSyncRequest("users/" + user.getId() + "/music/history", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Joins song ids with commas and no trailing comma, for example ids 4 and 9 give "4,9"; an
	 * empty list gives "".
	 */
	private String getCommaSeperatedListStringFromSongs(ArrayList<Song> songs) {
		String returnString = "";
		int size = songs.size();
		for (int i = 0; i < size; i++) {
			returnString += songs.get(i).getId();
			if (i < (size - 1)) {
				returnString += ",";
			}
		}
		return returnString;
	}

	/**
	 * Validate the promocode
	 *
	 * @param promoCode
	 * @param cvd
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse validatePromoCode(String promoCode, String cvd, User user) {

		Bundle params = new Bundle();

		params.putString("cvd", cvd);

		return this.secureSyncRequest("money/promocodes/" + promoCode + "/credits", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Get free credits
	 *
	 * @param promoCode
	 * @param cvd
	 * @param creditsNum
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse moneyRedeemPromoCredits(int promoCode, int cvd, int creditsNum, User user) {

		Bundle params = new Bundle();

		params.putString("code", String.valueOf(promoCode));
		params.putString("cvd", String.valueOf(cvd));
		params.putString("nb_credits", String.valueOf(creditsNum));

		return secureSyncRequest(
				"users/" + user.getId() + "/locations/" + user.getLocation().getLocationId() + "/promocredits",
				params, REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	public FenneVioApiResponse musicSearch(User user, String query, int limit, int offset, String country) {

		Bundle params = new Bundle();

		if (country != null) {
			params.putString("country", country);
		}

		// Pass the device_id to the api
		if (user.getDeviceId() != null && !user.getDeviceId().equalsIgnoreCase("")) {
			params.putString("device_id", user.getDeviceId());
		}

		params.putString("query", query);
		params.putString("limit", String.valueOf(limit));
		params.putString("offset", String.valueOf(offset));

		return this.secureSyncRequest("music/", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param query
	 * @param limit
	 * @param offset
	 * @param country
	 * @return FenneVioApiResponse
	 */
	public FenneVioApiResponse searchKaraokeSongs(User user, String query, int limit, int offset, String country) {

		Bundle params = new Bundle();

		if (country != null) {
			params.putString("country", country);
		}

		// Pass the device_id to the api
		if (user.getDeviceId() != null && !user.getDeviceId().equalsIgnoreCase("")) {
			params.putString("device_id", user.getDeviceId());
		}

		params.putString("query", query);
		params.putString("limit", String.valueOf(limit));
		params.putString("offset", String.valueOf(offset));

		return this.secureSyncRequest("karaoke/music/", params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	public FenneVioApiResponse userGetUserFriends(User user) {
		return userGetUserFriends(user, -1);
	}

	/**
	 * Retrive Friends list for a given user
	 *
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userGetUserFriends(User user, long friendId) {
		long userId = (friendId > 0) ? friendId : user.getId();
		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + String.valueOf(userId) + "/friends", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse getLoactionEvents(User user, long locationId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("locations/" + String.valueOf(locationId) + "/karaoke/events", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param params
	 * @return
	 */
	public FenneVioApiResponse getKaraokeEventsAroundMe(User user, Bundle params) {

		// The Bundle is supplied by the caller, and doSyncRequest adds session_id to it in place.
		return this.secureSyncRequest("/events/karaoke/", params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());
	}

	/**
	 * @param user
	 * @param songId
	 * @return
	 */
	public FenneVioApiResponse getSongLyrics(User user, long songId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("/karaoke/songs/" + String.valueOf(songId) + "/lyrics", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param event_id
	 * @return
	 */
	public FenneVioApiResponse attendKaraokeEvent(User user, String event_id) {

		Bundle params = new Bundle();

		params.putString("event_id", event_id);

		return this.secureSyncRequest("/users/" + user.getId() + "/karaoke/events/", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse userUpcomingKaraokeEvent(User user) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("/users/" + user.getId() + "/karaoke/events/", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param eventId
	 * @return
	 */
	public FenneVioApiResponse getFriendsAttendingAnEvent(User user, long eventId) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("/users/" + user.getId() + "/karaoke/events/" + eventId + "/friends", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Returns Current Location Credit Rule
	 *
	 * @param deviceId
	 *            The device to check credits for
	 * @param user
	 *
	 * @return The returned response from the API
	 */

	public FenneVioApiResponse locationGetCreditRules(String deviceId, User user) {
		Bundle params = new Bundle();
		params.putString("device_id", deviceId);

		return secureSyncRequest("locations/" + user.getLocation().getLocationId() + "/creditrules", params,
				REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Register a user on the server
	 *
	 * @param username
	 * @param password
	 *            The password of the new user
	 * @param email
	 *            The email of the new user
	 * @param countryShort
	 *            user country
	 * @param postalCode
	 *            The postal code of the new user
	 * @param birthDate
	 *            The date of birth of the new user
	 * @param bSharePlayHistory
	 *            Share play history of the new user
	 * @param bShareVisitedHotSpots
	 *            Share visited hotspot of the new user
	 * @param strGender
	 *            New user gender
	 * @param strCity
	 *            New user city
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse userCreate(String username, String password, String email, String countryShort,
											String postalCode, String birthDate, Boolean bSharePlayHistory, Boolean bShareVisitedHotSpots,
											String strGender, String strCity, User user) {

		Bundle params = new Bundle();

		params.putString("username", username);
		params.putString("password", password);
		params.putString("email", email);
		params.putString("country_short", countryShort);
		params.putString("postal_code", postalCode);
		params.putString("birth_date", birthDate);
		params.putString(USER_SHARE_SONG_HISTORY, String.valueOf(bSharePlayHistory));
		params.putString(USER_SHARE_LOCATION_HISTORY, String.valueOf(bShareVisitedHotSpots));
		params.putString("gender", strGender);

		if (strCity != null && strCity.length() > 0) {
			params.putString("city", strCity);
		}

		return secureSyncRequest("users/", params, REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Sends a JSON body with a GET request
	 *
	 * @param method
	 * @param user
	 * @param params
	 * @param jsonstring
	 * @param accessToken
	 * @param tokenType
	 * @return
	 */
	public FenneVioApiResponse sendJSONUsingGet(String method, User user, Bundle params, String jsonstring,
												  String accessToken, String tokenType) {

		// Uses a new default HttpClient rather than the shared one, so the timeouts, gzip
		// interceptors and verifier set up in getHttpClient do not apply.
		HttpClient httpclient = new DefaultHttpClient();
		StringBuilder sb = new StringBuilder("");
		// session_id is added here as well, and the caller's Bundle is changed in place.
		params.putString("session_id", getSessionId());

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		TreeSet<String> keySet = new TreeSet<String>(new CallKeyComparator());
		keySet.addAll(params.keySet());
		for (String key : keySet) {
			nvps.add(new BasicNameValuePair(key, params.getString(key)));
		}

		// Append query parameters to GET url
		String URL = method + "?" + URLEncodedUtils.format(nvps, "UTF-8");

		// Returned as null when the base URL cannot be parsed as a URI, so callers must handle
		// null.
		FenneVioApiResponse ttApiResp = null;

		URI myURIbase;
		try {
			myURIbase = new URI(this.url);
		} catch (Exception e1) {
			return ttApiResp;
		}
		// A BasicHttpEntityEnclosingRequest is used because it allows a body on a GET; the request
		// line holds the base URL followed by the method path and encoded query.
		BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("GET", myURIbase.toString()
				+ URL);

		try {
			if (accessToken != null && tokenType != null) {
				request.setHeader("Authorization", tokenType + " " + accessToken);
			}

			request.setHeader("Content-Type", "application/json; charset=utf-8");
			request.setEntity(new StringEntity(jsonstring));

			// The target host is built from the base URL's host name alone.
			HttpHost myTarget = new HttpHost(myURIbase.getHost());

			HttpResponse resp = httpclient.execute(myTarget, request);
			InputStream input = resp.getEntity().getContent();
			String response = FenneVioApi.read(input);
			sb.append(response);

			if (FenneVioApplication.isDebugBuild(context)) {
				Log.i("API CALL", this.url);
				Log.i("Call PARAMETERS", nvps.toString());
				Log.i("API RESPONSE", response);
			}

			// Close the connection
			if (input != null) {
				input.close();
			}
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Now the resulte is returned, pass it to the FenneVioApiResponse to
		// parse if
		ttApiResp = new FenneVioApiResponse(context, sb.toString());

		// A non-null result always wraps the accumulated body text.
		return ttApiResp;
	}

	public FenneVioApiResponse uploadImage(User user, String mImageCaptureUri) {

		HttpClient httpclient = new DefaultHttpClient();
		StringBuilder sb = new StringBuilder("");

		// Builds a multipart POST with three parts: a "type" field, the image file as "source",
		// and a "filename" field. No session_id is sent.
		HttpPost httppost = new HttpPost(url + "users/" + user.getId() + "/pictures");
		try {
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody foto = new StringBody("photo");
			mpEntity.addPart("type", foto);

			File imageFile = new File(mImageCaptureUri);

			ContentBody cbFile = new FileBody(imageFile);
			mpEntity.addPart("source", cbFile);

			ContentBody cfilename = new StringBody("profile_picture");
			mpEntity.addPart("filename", cfilename);

			// The header is set without checking for null, so missing token values become the text
			// "null".
			httppost.addHeader("Authorization", user.getTokenType() + " " + user.getAccessToken());

			mpEntity.getContentType();
			httppost.setEntity(mpEntity);
			// Runs on its own default client, so none of the shared interceptors or timeouts
			// apply. The whole body is decoded as UTF-8, and the result is built from whatever was
			// read, even after an exception.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			InputStream inputStream = resEntity.getContent();

			// format output as string from buffer and execute process

			char[] buffer = new char[0x10000];
			// Reads in chunks of up to 65536 chars until read returns -1; a read of 0 adds nothing
			// and the loop continues.
			sb = new StringBuilder();
			Reader in = new InputStreamReader(inputStream, "UTF-8");
			int read;
			do {
				read = in.read(buffer, 0, buffer.length);
				if (read > 0) {
					sb.append(buffer, 0, read);
				}
			} while (read >= 0);

			if (FenneVioApplication.isDebugBuild(context)) {
				Log.i("API CALL", this.url);
				Log.i("Call PARAMETERS", mpEntity.toString());
				Log.i("API RESPONSE", sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();

			FenneVioApiResponse ttApiResponse = new FenneVioApiResponse(context, -1,
					"Unable to picture to myFennevio please try another picture or try again later.");
		}

		// Now the resulte is returned, pass it to the FenneVioApiResponse to
		// parse if
		return new FenneVioApiResponse(context, sb.toString());
	}

	/**
	 *
	 * @param user
	 * @param userProfile
	 *            The fields to set on the user
	 * @return
	 */
	public FenneVioApiResponse userSetInfo(User user, HashMap<String, String> userProfile) {

		// Map entries are put after user_id, so a "user_id" key in the map overrides it; HashMap
		// order does not matter because request() sorts keys.
		Bundle params = new Bundle();

		params.putString("user_id", String.valueOf(user.getId()));

		Collection<String> c = userProfile.keySet();
		Iterator<String> i = c.iterator();
		while (i.hasNext()) {
			String key = i.next();
			String val = userProfile.get(key);
			params.putString(key, val);
		}

		return this.secureSyncRequest("users/" + String.valueOf(user.getId()), params, REQUEST_TYPE_PUT,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Adds money to the wallet using stored card data.
	 *
	 * @param user
	 * @param conf
	 *            The confirmation number of the stored card
	 * @param iAmount
	 * @return
	 */
	public FenneVioApiResponse walletAddMoneyStoredData(User user, String conf, int iAmount) {
		Bundle params = new Bundle();
		params.putString("confirmation_number", conf);
		// The amount goes as an integer string, and the stored card is chosen by its confirmation
		// number.
		params.putString("amount", Integer.toString(iAmount));
		return secureSyncRequest("users/" + user.getId() + "/wallet/transactions/saved", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * Attempts to add money to the users account
	 *
	 * @param user
	 * @param creditCard
	 *            the card to charge
	 * @param iAmount
	 *            amount to add
	 * @return
	 */
	public FenneVioApiResponse walletAddMoney(User user, CreditCard creditCard, int iAmount) {

		Bundle params = new Bundle();
		params.putString("user_id", String.valueOf(user.getId()));

		params.putString("cc_type", creditCard.getTypeShort());
		params.putString("cc_number", creditCard.getNumber());
		params.putString("cc_first_name", creditCard.getFirstName());
		params.putString("cc_last_name", creditCard.getLastname());
		params.putString("cc_address", creditCard.getAddress());
		params.putString("cc_city", creditCard.getCity());
		params.putString("cc_state", creditCard.getStateShort());
		params.putString("cc_zip", creditCard.getzip());
		params.putString("cc_country", user.getCountryShort());
		params.putString("cc_cvv2", creditCard.getSecurityCode());
		// The month is zero-padded to two digits, so "3" becomes "03/" followed by the year as
		// stored. A non-numeric month throws NumberFormatException here, before any request is
		// made.
		params.putString("cc_expiry", String.format("%02d", Integer.valueOf(creditCard.getExpireMonth())) + "/"
				+ creditCard.getExpireYear());
		params.putString("amount", Integer.toString(iAmount));

		return secureSyncRequest("users/" + user.getId() + "/wallet/transactions", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());
	}

	public String getLocaleCountry() {
		// Only US and CA are kept; any other country, such as "FR" or an empty string, becomes
		// "US".
		String countryShort = context.getApplicationContext().getResources().getConfiguration().locale.getCountry();
		if (countryShort == null || (!countryShort.equals("US") && !countryShort.equals("CA"))) {
			countryShort = "US";
		}
		return countryShort;
	}

	/**
	 * Sends a JSON body with a POST request
	 *
	 * @param method
	 * @param user
	 * @param params
	 * @param jsonstring
	 * @param accessToken
	 * @param tokenType
	 * @return
	 */
	public FenneVioApiResponse sendJSONUsingPost(String method, User user, Bundle params, String jsonstring,
												   String accessToken, String tokenType) {

		// Uses a fresh default client. The Bundle plus session_id goes in the query string, and
		// jsonstring is sent as a UTF-8 JSON POST body.
		HttpClient httpclient = new DefaultHttpClient();
		StringBuilder sb = new StringBuilder("");
		params.putString("session_id", getSessionId());

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		TreeSet<String> keySet = new TreeSet<String>(new CallKeyComparator());
		keySet.addAll(params.keySet());
		for (String key : keySet) {
			nvps.add(new BasicNameValuePair(key, params.getString(key)));
		}

		// Append query parameters to the url
		String URL = method + "?" + URLEncodedUtils.format(nvps, "UTF-8");

		// Stays null and is returned as null when the full URL cannot be parsed as a URI.
		FenneVioApiResponse ttApiResp = null;

		URI myURIbase;
		try {

			myURIbase = new URI(this.url + URL);

		} catch (Exception e1) {
			return ttApiResp;
		}

		HttpPost request = new HttpPost(myURIbase);

		try {
			if (accessToken != null && tokenType != null) {
				request.setHeader("Authorization", tokenType + " " + accessToken);
			}

			request.setHeader("Content-Type", "application/json; charset=utf-8");
			request.setEntity(new StringEntity(jsonstring));

			HttpResponse response = httpclient.execute(request);
			InputStream inputStream = response.getEntity().getContent();

			// format output as string from buffer and execute process

			char[] buffer = new char[0x10000];
			// Same chunked UTF-8 read as uploadImage; any exception is swallowed and the text read
			// so far is passed on.
			sb = new StringBuilder();
			Reader in = new InputStreamReader(inputStream, "UTF-8");
			int read;
			do {
				read = in.read(buffer, 0, buffer.length);
				if (read > 0) {
					sb.append(buffer, 0, read);
				}
			} while (read >= 0);

		} catch (Exception e) {
			e.printStackTrace();

			FenneVioApiResponse ttApiResponse = new FenneVioApiResponse(context, -1,
					"Unable to picture to myFennevio please try another picture or try again later.");
		}

		// Now the resulte is returned, pass it to the FenneVioApiResponse to
		// parse if
		ttApiResp = new FenneVioApiResponse(context, sb.toString());

		// The HTTP status is not checked, so any body, including an error page, is passed to
		// FenneVioApiResponse.
		return ttApiResp;
	}

	/**
	 * Approving the user friends
	 *
	 * @param iUserId
	 * @return FenneVioApiResponse
	 */
	public FenneVioApiResponse userApproveFriends(User user, String iUserId) {
		Bundle params = new Bundle();
		params.putString("user_id", iUserId);

		// Approving and denying use the same user_id field and differ only in the final path
		// segment.
		return this.secureSyncRequest("users/" + user.getId() + "/friends/approved", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());

	}

	/**
	 * @param user
	 * @return The returned value from the API
	 */
	public FenneVioApiResponse randomKaraokeSongsAndArtitst(User user) {
		Bundle params = new Bundle();
		return this.secureSyncRequest("karaoke/music/random", params, REQUEST_TYPE_GET, user.getAccessToken(),
				user.getTokenType());

	}

	/**
	 * Ignoring the user friend requests
	 *
	 * @param iUserId
	 * @return FenneVioApiResponse
	 */
	public FenneVioApiResponse userIgnoreFriends(User user, String iUserId) {
		Bundle params = new Bundle();
		params.putString("user_id", iUserId);
		return this.secureSyncRequest("users/" + user.getId() + "/friends/denied", params, REQUEST_TYPE_POST,
				user.getAccessToken(), user.getTokenType());

	}

	/**
	 * @param user
	 * @param songID
	 * @param songKey
	 * @param locationID
	 * @param deviceID
	 * @return
	 */
	public FenneVioApiResponse addMeToLineUp(User user, String songID, String songKey, String locationID,
											   String deviceID, String latitude, String longitude, String stageName) {
		Bundle params = new Bundle();
		params.putString("song_id", songID);
		params.putString("song_key", songKey);
		params.putString("stage_name", stageName);
		// Coordinates are optional strings passed on unchanged; song, key and stage name are
		// always sent, even when null.
		if (latitude != null) {
			params.putString("latitude", latitude);
		}

		if (longitude != null) {
			params.putString("longitude", longitude);
		}

		return this.secureSyncRequest("locations/" + locationID + "/devices/" + deviceID + "/queues/karaoke/", params,
				REQUEST_TYPE_POST, user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param limit
	 * @param offset
	 * @return
	 */
	public FenneVioApiResponse getUserKaraokeHistory(User user, int limit, int offset) {

		Bundle params = new Bundle();

		params.putString("limit", "" + limit);
		params.putString("offset", "" + offset);

		return this.secureSyncRequest("users/" + user.getId() + "/music/history/karaoke", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @param friend
	 * @param limit
	 * @param offset
	 * @return
	 */
	public FenneVioApiResponse getUserKaraokeHistory(User user, User friend, int limit, int offset) {

		Bundle params = new Bundle();

		params.putString("limit", "" + limit);
		params.putString("offset", "" + offset);

		// The path uses friend's id, while the token is the calling user's.
		return this.secureSyncRequest("users/" + friend.getId() + "/music/history/karaoke", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse getUserKaraokeStats(User user) {

		Bundle params = new Bundle();

		return this.secureSyncRequest("users/" + user.getId() + "/karaoke/stats", params, REQUEST_TYPE_GET,
				user.getAccessToken(), user.getTokenType());
	}

	/**
	 * @param user
	 *            -- friend user object
	 * @param loggedinUser
	 *            -- current logged in user
	 * @return
	 */
	public FenneVioApiResponse getUserKaraokeStats(User user, User loggedinUser) {

		Bundle params = new Bundle();

		// The roles are reversed from the single-argument version: user supplies the path id and
		// loggedinUser supplies the token.
		return this.secureSyncRequest("users/" + user.getId() + "/karaoke/stats", params, REQUEST_TYPE_GET,
				loggedinUser.getAccessToken(), loggedinUser.getTokenType());
	}

	/**
	 * @param user
	 * @return
	 */
	public FenneVioApiResponse getDeviceCredits(User user) {
		Bundle params = new Bundle();

		// Needs both a current location and a device id on the user; both go into the path.
		return secureSyncRequest("locations/" + user.getLocation().getLocationId() + "/devices/" + user.getDeviceId(),
				params, REQUEST_TYPE_GET, user.getAccessToken(), user.getTokenType());
	}

	/**
	 *
	 * @param user
	 * @param friendId
	 * @return
	 */
	public FenneVioApiResponse removeUserFriend(User user, String friendId) {

		Bundle params = new Bundle();
		return secureSyncRequest("users/" + user.getId() + "/friends/" + friendId, params, REQUEST_TYPE_DELETE,
				user.getAccessToken(), user.getTokenType());
	}//removeUserFriend

	/**
	 * Hostname verifier that also accepts a host matching a wildcard common
	 * name without its "*." prefix.
	 */
	private static class MyVerifier extends AbstractVerifier {

		/**
		 * The verifier that was in place before wrapping; every check is first passed to it.
		 */
		private final X509HostnameVerifier delegate;

		public MyVerifier(X509HostnameVerifier delegate) {
			this.delegate = delegate;
		}

		/**
		 * Tries the wrapped verifier first. If it rejects the host, each common name starting with
		 * "*." is retried with that prefix removed, so a certificate for "*.host.test" also passes
		 * for "host.test". When no retry passes, the original exception is rethrown.
		 */
		public void verify(String host, String cns[], String subjectAlts[]) throws SSLException {
			try {
				delegate.verify(host, cns, subjectAlts);
			} catch (SSLException e) {
				boolean ok = false;
				for (String cn : cns) {
					if (cn.startsWith("*.")) {
						try {
							delegate.verify(host, new String[] { cn.substring(2) }, subjectAlts);
							ok = true;
						} catch (Exception e2) {
						}
					}
				}

				if (!ok) {
					throw e;
				}
			}
		}
	}

	/**
	 * Orders parameter keys, comparing indexed keys such as name[1] by their
	 * numeric index.
	 */
	class CallKeyComparator implements Comparator<String> {
		/**
		 * When both keys have a bracket and the same prefix, their indexes are compared as
		 * integers, so "ids[2]" comes before "ids[10]"; a plain string compare would put "ids[10]"
		 * first. Different prefixes, a key with no bracket, or an index that does not parse fall
		 * back to String.compareTo.
		 */
		public int compare(String lhs, String rhs) {
			if (lhs.contains("[") && rhs.contains("[")) {
				try {

					// the first character sequenace must be equal
					if (lhs.substring(0, lhs.indexOf("[")).equals(rhs.substring(0, rhs.indexOf("[")))) {
						// The index is the text between the first "[" and the first "]"; if it is
						// not an integer, the catch below falls back to a plain string compare.
						int left = Integer.parseInt(lhs.substring(lhs.indexOf("[") + 1, lhs.indexOf("]")));
						int right = Integer.parseInt(rhs.substring(rhs.indexOf("[") + 1, rhs.indexOf("]")));
						if (left < right) {
							return -1;
						} else if (left > right) {
							return 1;
						}
						// Equal indexes compare as 0, so a TreeSet keeps only one of two keys such
						// as "a[1]" and "a[01]".
						return 0;
					}
				} catch (Exception e) {
					return lhs.compareTo(rhs);
				}
			}
			return lhs.compareTo(rhs);
		}
	}

	/**
	 * Inflates HTTP response entities compressed with gzip.
	 */
	private static class InflatingEntity extends HttpEntityWrapper {

		/**
		 * Wraps the entity installed by the response interceptor whenever Content-Encoding lists
		 * gzip.
		 */
		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		/**
		 * Each call opens a new GZIPInputStream over the wrapped stream; its constructor reads the
		 * gzip header, so data that is not gzip fails with an IOException here.
		 */
		@Override
		public InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		/**
		 * Returns -1, meaning unknown, because the length on the wire is the compressed size, not
		 * the size after inflating.
		 */
		@Override
		public long getContentLength() {
			return -1;
		}
	}
}
