/*
 * Reads and writes app state in the default SharedPreferences under fixed key names. Objects such
 * as the user and the login history are stored as Gson JSON strings. Getters that can find nothing
 * stored return a fresh default instead of null where documented. URL getters read user-editable
 * preferences with resource defaults and always add a trailing slash. Service keys come straight
 * from string resources. Every preference access holds the static LOCK, so each single read or
 * write is done whole across threads.
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fennevio.android.business.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.scribe.model.Token;

import java.util.ArrayList;
import java.util.Date;

/**
 * The app's persistent settings. Everything lives in the default SharedPreferences of the
 * application (the ones R.xml.settings edits), so every instance sees the same values. The
 * methods are synchronized on one lock shared by all instances, because commands call them from
 * background threads.
 */
public class Settings {

	/**
	 * Static so that separately created instances still exclude each other.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Keys in the preference file; renaming one loses the value already stored under it.
	 */
	private static final String USER = "user";
	private static final String LAST_CHECKIN_VERIFY = "last_checkin_verify";
	private static final String HISTORY_USERS = "history_users";
	private static final String SONGS_DB_DOWNLOADED = "songs_db_downloaded";
	private static final String IF_MODIFIED_LAST_HEADER_DATE = "if_modified_last_header_date";
	private static final String TWITTER_REQ_TOKEN = "twitter_req_token";
	private static final String TWITTER_REQ_SECRET = "twitter_req_secret";
	private static final String STAGE_NAME = "stage_name";
	private static final String PUBLIC_ACCESS_TOKEN = "public_access_token";
	private static final String PUBLIC_TOKEN_TYPE = "public_token_type";

	private Context context;
	private SharedPreferences prefs;
	private Gson gson = new Gson();

	public Settings(Context ctx) {
		// Keeping the application context means the instance does not hold on to the calling
		// activity.
		context = ctx.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Never null: a new User (logged out) when none is stored. Each call returns a new copy, so a
	 * changed user must be stored again with setUser.
	 */
	public User getUser() {
		synchronized (LOCK) {
			String json = prefs.getString(USER, null);
			// A stored string is turned back into a new User object on every read.
			User user = json != null ? gson.fromJson(json, User.class) : null;
			return user != null ? user : new User();
		}
	}

	public void setUser(User user) {
		synchronized (LOCK) {
			// commit writes on the calling thread before returning. Its success result is not
			// checked.
			prefs.edit().putString(USER, gson.toJson(user)).commit();
		}
	}

	/**
	 * Never null: the epoch when no check-in was verified yet.
	 */
	public Date getLastCheckInVerify() {
		synchronized (LOCK) {
			// The default 0 milliseconds gives the epoch date when nothing is stored.
			return new Date(prefs.getLong(LAST_CHECKIN_VERIFY, 0));
		}
	}

	public void setLastCheckInVerify() {
		synchronized (LOCK) {
			// Stores the current time in milliseconds, read back by getLastCheckInVerify.
			prefs.edit().putLong(LAST_CHECKIN_VERIFY, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * Ids of the users who logged in on this device; never null.
	 */
	public ArrayList<String> getHistoryUsers() {
		synchronized (LOCK) {
			String json = prefs.getString(HISTORY_USERS, null);
			ArrayList<String> users = json != null
					? gson.<ArrayList<String>> fromJson(json, new TypeToken<ArrayList<String>>() {}.getType()) : null;
			return users != null ? users : new ArrayList<String>();
		}
	}

	public void setHistoryUsers(ArrayList<String> users) {
		synchronized (LOCK) {
			prefs.edit().putString(HISTORY_USERS, gson.toJson(users)).commit();
		}
	}

	public void setIsSongsDBDownloaded(boolean downloaded) {
		synchronized (LOCK) {
			prefs.edit().putBoolean(SONGS_DB_DOWNLOADED, downloaded).commit();
		}
	}

	public void setStageName(String stageName) {
		synchronized (LOCK) {
			prefs.edit().putString(STAGE_NAME, stageName).commit();
		}
	}

	/**
	 * The anonymous (client credentials) token.
	 */
	public void setPublicAuth(String accessToken, String tokenType) {
		synchronized (LOCK) {
			// Both values go in one edit, so they are committed together.
			prefs.edit().putString(PUBLIC_ACCESS_TOKEN, accessToken).putString(PUBLIC_TOKEN_TYPE, tokenType).commit();
		}
	}

	/**
	 * The Twitter request token kept while the browser authorizes it; null when none is stored.
	 */
	public Token getTwitterRequestToken() {
		synchronized (LOCK) {
			String token = prefs.getString(TWITTER_REQ_TOKEN, null);
			// The secret defaults to "" when only the token is stored.
			return token != null ? new Token(token, prefs.getString(TWITTER_REQ_SECRET, "")) : null;
		}
	}

	public void setTwitterRequestToken(Token token) {
		synchronized (LOCK) {
			// The token must not be null, since both of its parts are read here.
			prefs.edit().putString(TWITTER_REQ_TOKEN, token.getToken()).putString(TWITTER_REQ_SECRET, token.getSecret()).commit();
		}
	}

	/**
	 * The HTTP-date for If-Modified-Since; null when none is stored.
	 */
	public String getIfModifiedLastHeaderDate() {
		synchronized (LOCK) {
			return prefs.getString(IF_MODIFIED_LAST_HEADER_DATE, null);
		}
	}

	/**
	 * The API base URL, always ending with "/".
	 */
	public String getMyttV2ApiUrl() {
		return getUrl(R.string.prefV2ApiUrl, R.string.default_api_url);
	}

	public String getMyttV2ApiPublicKey() {
		synchronized (LOCK) {
			// Both the preference key name and the fallback value come from string resources.
			return prefs.getString(context.getString(R.string.prefV2ApiKey), context.getString(R.string.default_api_key));
		}
	}

	/**
	 * Base of the Foursquare sign-in pages, always ending with "/".
	 */
	public String getFoursquareUrl() {
		return getUrl(R.string.prefFoursquareUrl, R.string.default_foursquare_url);
	}

	/**
	 * Base of the Foursquare API, always ending with "/".
	 */
	public String getFoursquareApiUrl() {
		return getUrl(R.string.prefFoursquareApiUrl, R.string.default_foursquare_api_url);
	}

	private String getUrl(int keyId, int defaultId) {
		synchronized (LOCK) {
			String url = prefs.getString(context.getString(keyId), context.getString(defaultId));
			// For example, a stored "base" gives "base/", and "base/" is returned unchanged.
			return url.endsWith("/") ? url : url + "/";
		}
	}

	public String getFacebookAppId() {
		// These keys come from string resources, not the preferences, so no stored setting can
		// change them.
		return context.getString(R.string.prefFacebookAppId);
	}

	public String getTwitterKey() {
		return context.getString(R.string.prefTwitterKey);
	}

	public String getTwitterSecret() {
		return context.getString(R.string.prefTwitterSecret);
	}

	public String getFoursquareKey() {
		return context.getString(R.string.prefFoursquareKey);
	}

	public String getFoursquareSecret() {
		return context.getString(R.string.prefFoursquareSecret);
	}

	public String getFoursquareCallBackUrl() {
		return context.getString(R.string.prefFoursquareCallbackUrl);
	}

	public String getFlurryApiKey() {
		return context.getString(R.string.prefFlurryKey);
	}

	/**
	 * The debug key on a debug build, else the production key.
	 */
	public String getGoogleMapsKey() {
		return context.getString(FenneVioApplication.isDebugBuild(context)
				? R.string.googleMapApiKey_debug : R.string.googleMapApiKey_prod);
	}
}
