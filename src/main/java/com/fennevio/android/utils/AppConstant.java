/*
 * Holds shared string constants: default service URLs, user-facing message and button texts,
 * lookup keys and an HTTP header name. Fields in an interface are implicitly public, static and
 * final, so the explicit modifiers change nothing, and any class can read them as AppConstant.NAME
 * or by implementing the interface.
 */
package com.fennevio.android.utils;

public interface AppConstant {

    /**
     * The default URLs below are compile-time constants, so classes that read them get the value
     * inlined at build time; changing one needs those classes rebuilt too.
     */
    public static final String DEFAULT_SANDBOX_EXCEPTION_URL = "http://api-sandbox.jukeapp.example/android_exceptions.php";
    public static final String DEFAULT_PRIVACY_URL = "http://www.jukeapp.example/mobile-privacy/";
    public static final String DEFAULT_TERM_OF_USE_URL = "http://www.jukeapp.example/mobile-tou/";
    public static final String DEFAULT_FAQ_URL = "http://www.jukeapp.example/mobile-faq/";
    public static final String TEXT_SONGBOOK = "Songbooks";
    public static final String ALL_SONG_DATA = "all songs";
    public static final String ALL_ARTIST_DATA = "all songs";
    public static final String ERROR_MSG_USER_NOT_FOUND = "User not found.";
    public static final String TEXT_UPDATE_STAGE_NAME="Please Enter a Stage Name";
	
    public static final String DEFAULT_FOURSQUARE_URL = "https://www.jukeapp.example/foursquare/link/";
	
	
	public static final String CANCEL_TEXT = "CANCEL";
	
	public static final String YES_TEXT = "YES";
	public static final String NO_TEXT = "No";	
	public static final String DEFAULT_TWITTER_VERIFY_CREDENTIALS = "http://api.twitter.com/1/account/verify_credentials.json";
    public static final String FENNEVIO_TAG = "FENNEVIO";
    public static final String RESULT_SET_ARTISTS = "com.fennevio.android.artist";
    public static final String RESULT_SET_SONGS = "com.fennevio.android.song";
    public static final String RESULT_SET_QUEUES = "com.fennevio.android.karaoke.queue";
	public static final String RESULT_SET = "resultSet";
    public static final String DEFAULT_JEGAN_TEST_URL = "http://172.16.25.146/locationqueue.json";
    public static final String SUCCESFULLY_REGISTERED = "Successfully Registered";
    public static final String TEXT_SIGNIN_TO_ACCESS_FEATURE = "You must sign in to access this feature. Don't have an account? Create now.";
    public static final String CHECK_IN_CHECK_TEXT = "You must Check in to a location to perform this action";
    public static final String NO_DEVICE_AVAIABLE_TEXT = "No Device Available";
    public static final String DEFAULT_API_URL = "https://api.jukeapp.example/v2/";
    /**
     * Singular and plural forms of the same phrase; edit them together so both read alike.
     */
    public static final String TEXT_PEOPLE_APPLAUDING = "people applauding";
    public static final String TEXT_PERSON_APPLAUDING = "person applauding";
    public static final String TEXT_HAS_TO_ADD_TO_LINE = "has to add to line yp";
    /**
     * These three are snake_case names rather than display texts, so their exact spelling matters
     * wherever they are matched against other strings.
     */
    public static final String TEXT_BIRTH_DATE = "birth_date";
    public static final String TEXT_POSTAL_CODE = "postal_code";
    public static final String TEXT_EMAIL = "email";

    public static final String RESULT_SET_QUERY = "searchQuery";
    public static final String RESULT_SET_SEARCH_INDIV_ARTIST = "artistQuery";

    public static final String ARE_YOU_SURE_ATTENDE = "Please confirm that you want to attend this event.";
    public static final String CONFIRM_ATTENDANCE = "Confirm Attendance";
    
    
    public static final String ARE_YOU_SURE_FRIEND_DELETE = "Are you sure to remove this friend?";
    public static final String CONFIRM_FRIEND_DELETE = "Confirm Remove Friend";
    
    public static final String UNABLE_TO_LOGOUT = "Unable to Log Out";
    /**
     * Standard HTTP request header name; its value must be an HTTP date, and a server may answer
     * 304 Not Modified when the resource is unchanged.
     */
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

}
