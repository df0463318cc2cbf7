/*
 * Base activity for the app's screens: whenever content is set it looks up the shared header and
 * footer views, and it keeps the footer's login, check-in and credit display in step with the
 * cached user. It also offers common dialogs and navigation click handlers. onCreate must run
 * first, because it creates the helper, error and dialog handlers and loads the application and
 * user that later methods read. Each onResume reloads the user from settings and may warn once
 * about disabled location services. It may also start a background CheckInRefreshTask that
 * re-fetches the user, favourites and friends from the API, stores the result in settings and then
 * reacts on the UI thread to an account confirmation or a lost check-in.
 */
package com.fennevio.android.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nullwire.trace.ExceptionHandler;
import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.MetaObject;
import com.fennevio.android.business.Song;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.business.User;
import com.fennevio.android.command.DialogHandler;
import com.fennevio.android.command.ErrorHandler;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FenneVioActivity extends Activity 
{

    /**
     * These two codes are the only ones getLocaleCountry returns, and US is also its fallback.
     */
    public static final String COUNTRY_US_SHORT = "US";
    public static final String COUNTRY_CANADA_SHORT = "CA";
    
    public static final int CHECK_PINS = 11;
    public static final int REQUEST_CODE_PIN_POPUPS = 12;
    
    public static final int PLAY_PINS = 12;
    public static final int REQUEST_SHARE_PIN = 13;

    public static final int REFRESH_CONTENT_LIST = 6;

    public static final int RETURN_TO_HOME = 7;    
    public static final int RESULT_RETURN_TO_BASE = 5;

    public static final int REQUEST_RESEND_CONFIRMATION = 20;
    
    /* Songs Extra object */
    public static SongsExtra songsExtra = null;
    
    public static Location shareLocation = null;
    
    /* FenneVio Application object */
    public FenneVioApplication application;
    
    protected String flurryId = "MyFennevioActivity";
    
    /* User object */
    public User user;
    
    /* Context Menu Instance */
    protected ContextMenu contextMenu;
    
    protected PreActivityHelper mActivityHelper;
    
    protected String mClassName;
    
    /**
     * A subclass registers this through setRunningTask so that cancelRuningTask can stop it; only
     * the latest task is held.
     */
    protected AsyncTask runningTask;
    
    protected ImageButton imgBtnHome;
    
    protected ImageButton imgBtnLocation;
    
    /**
     * Replaced each time onResume starts a refresh; the previous reference is dropped, not
     * cancelled.
     */
    protected CheckInRefreshTask checkInRefreshTask;
    
    /**
     * When true, onResume turns on updates from the application's shared location listener.
     */
    protected boolean gpsRequired = false;
    
    protected boolean returnToBase = false;
    
    protected String afterPurchaseAction = null;
    
    protected DialogHandler mDialogHandler;
    
    protected ErrorHandler mErrorHandler;
    
    protected ViewGroup view;
    
    protected RelativeLayout footer;
    
    protected LinearLayout footerCreditCountWrapper;
    
    /**
     * Filled by updateFooterCredits with the numeric credit count.
     */
    private TextView footerCreditCount;
    
    protected TextView checkInAt;
    
    /**
     * Label next to the count, switched between singular and plural by updateFooterCredits.
     */
    private TextView footerCreditCount_text;
    
    protected TextView footerLocationName;
    
    protected TextView headerTitle;
    
    protected String targetDeviceId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The handlers built here are used by showError, showErrorAndFinish and onDestroy, so a
        // subclass must call this before any of those.
        mActivityHelper = new PreActivityHelper(this, this);

        mErrorHandler = new ErrorHandler(this);
        mDialogHandler = new DialogHandler(this, this);

        // Crash reports are registered only for builds not signed with a known debug signature;
        // isDebugBuild caches its answer for the process.
        if (!FenneVioApplication.isDebugBuild(this)) {
			ExceptionHandler.register(this, "http://api-sandbox.jukebox.example/android_exceptions.php");
		}

        application = (FenneVioApplication) getApplicationContext();
        // Snapshot of the stored user; onResume and CheckInRefreshTask replace it later.
        user = FenneVioApplication.getSettings().getUser();
    }
    
    /**
     * The inflated layout is already attached when setupCommonViews runs, so the common views are
     * looked up on the activity itself.
     */
    public void setContentView( int layoutResId ) 
    {
    	super.setContentView(layoutResId);
    	setupCommonViews(null);    	
    }
    
    /**
     * Caches the header and footer views from the activity window when v is null, otherwise from
     * v, and then redraws the footer. If a layout lacks one of these ids, that field is left null.
     */
    public void setupCommonViews( View v ) 
    {
    	if ( v == null )
    	{
    		imgBtnHome = (ImageButton) this.findViewById(R.id.home);
    		imgBtnLocation = (ImageButton) this.findViewById(R.id.venues);
    		headerTitle = (TextView) this.findViewById(R.id.header_title);
    		footer = (RelativeLayout) this.findViewById( R.id.status_footer );
    		footerCreditCountWrapper = (LinearLayout) this.findViewById( R.id.credit_count_wrapper );
    		footerCreditCount = (TextView) this.findViewById( R.id.credit_count );
    		footerCreditCount_text = (TextView) this.findViewById( R.id.creditText );
    		footerLocationName = (TextView) this.findViewById( R.id.footerLocationName );
    		checkInAt = (TextView) this.findViewById( R.id.txt_check_in_at );
    	}
    	else
    	{
    		imgBtnHome = (ImageButton) v.findViewById(R.id.home);
    		imgBtnLocation = (ImageButton) v.findViewById(R.id.venues);
    		headerTitle = (TextView) v.findViewById(R.id.header_title);
    		footer = (RelativeLayout) v.findViewById( R.id.status_footer );
    		footerCreditCountWrapper = (LinearLayout) v.findViewById( R.id.credit_count_wrapper );
    		footerCreditCount = (TextView) v.findViewById( R.id.credit_count );   
    		footerCreditCount_text = (TextView) this.findViewById( R.id.creditText );
    		footerLocationName = (TextView) v.findViewById( R.id.footerLocationName );
    		checkInAt = (TextView) v.findViewById( R.id.txt_check_in_at );
    	}
    	this.setupFooter();    	
    }
    
    @Override
    public void setContentView( View v ) 
    {
    	// The view must be attached before setupCommonViews runs, so that lookups made through the
    	// activity also find it.
    	super.setContentView(v);
    	
    	setupCommonViews( v );    	
    }
    
    public void setRunningTask(final AsyncTask runningTask) {
		this.runningTask = runningTask;
	}
    
    /**
     * Handles three states. Logged in and checked in shows the credit area and fills it when a
     * check-in record exists. Logged in but not checked in, and logged out, each hide the credit
     * area and check-in label and show the matching status text. With no user, nothing changes.
     */
    public void setupFooter() 
    {
    	if ( user != null ) 
    	{
    		if ( user.isLoggedIn() ) 
    		{
    			if ( user.isCheckedIn() ) 
    			{
    				if ( footerCreditCountWrapper != null ) {
    					footerCreditCountWrapper.setVisibility( View.VISIBLE );
    				}

    				if ( user.getCheckin() != null ) 
    				{
	    	            if (checkInAt != null) {
	    	            	checkInAt.setVisibility(View.VISIBLE);
	    	            }
    					updateFooterCredits();
    				}
    			} 
    			else 
    			{
    				if ( checkInAt != null ) {
    					checkInAt.setVisibility(View.GONE);
					}
    				if ( footerCreditCountWrapper != null ) {
    					footerCreditCountWrapper.setVisibility( View.GONE );
    				}
    				if ( footerLocationName != null ) {
	    					footerLocationName.setText( this.getString( R.string.footer_not_checked_in ) );
	    			}
    			}
    		} 
    		else 
    		{
    			if ( checkInAt != null ) {
					checkInAt.setVisibility(View.GONE);
				}
				if ( footerCreditCountWrapper != null ) {
					footerCreditCountWrapper.setVisibility( View.GONE );
				}
				if ( footerLocationName != null ) {
					footerLocationName.setText( this.getString( R.string.footer_not_logged_in ) );
				}
    		}
    	}
    }
    
    public void cancelRuningTask() 
    {
    	// cancel(true) allows the task's thread to be interrupted if it is running; with no task
    	// set, nothing happens.
    	if ( this.runningTask != null )
    		this.runningTask.cancel( true );
    }
    
	public void updateFooterCredits() 
	{
		// Nothing happens unless both the name view and the count view exist.
		if ( footerLocationName != null && footerCreditCount != null ) 
		{
			// The user's own location is written first; the check-in's location below overwrites
			// both values when present, so the check-in wins.
			if ( user.getLocation() != null )
			{
					footerLocationName.setText( user.getLocation().getName() );
					footerCreditCount.setText( Integer.toString( user.getCheckedInCredits() ) );
					
					// Numeric count: 1 gives "Credit", while 0 or 3 gives "Credits".
					if(user.getCheckedInCredits() == 1)
						footerCreditCount_text.setText("Credit");
					else
						footerCreditCount_text.setText("Credits");

			}
			if ( user.getCheckin() != null && user.getCheckin().getLocation() != null ) 
			{
				footerLocationName.setText( user.getCheckin().getLocation().getName() );
				footerCreditCount.setText( user.getCheckin().getCredits() );
					
				// Here the credits arrive as text, so spaces are trimmed before comparing: " 1 "
				// gives "Credit" and "10" gives "Credits".
				if(user.getCheckin().getCredits().trim().equals("1"))
					footerCreditCount_text.setText("Credit");
				else
					footerCreditCount_text.setText("Credits");
			}
		}
	}

	public void showError( String message )
    {
		// A BadTokenException, which is thrown when the activity's window can no longer host a
		// dialog, is caught, and the dialog is then silently skipped.
		try{
        // With no network, the given message is ignored and ErrorHandler shows a fixed
        // no-connection notice instead.
        if ( !hasNetwork() ) {
			mErrorHandler.showError("No internet connection detected", "Error", null);
        }
        else {
	        // set message
	        if ( message == null || message.trim().length() <= 0 ){
	        	// A null, empty or blank message is replaced by the generic unknown-error text.
	        	message = this.getString(R.string.error_unknown);
	        }
	        
	        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	        alt_bld.setMessage( message )
	        .setCancelable(false);
	        AlertDialog alert = alt_bld.create();
        // set title
        alert.setTitle( this.getString( R.string.error ) );
        // set button
        alert.setButton( this.getString( R.string.ok ), new DialogInterface.OnClickListener() {
                // OK only closes the dialog.
                public void onClick(DialogInterface dialog, int which) {
                }
            }
        );

      // show alert message
        alert.show();
        }
		}
	    catch (WindowManager.BadTokenException e) {
	    }
    } 
    
	/**
	 * @return true if network connection is available on device, false if not
	 */
	protected boolean hasNetwork() {
		// Returns false when the connectivity service or an active network is missing; otherwise
		// it returns true while the active network is connected or still connecting.
		boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( cm != null && cm.getActiveNetworkInfo() != null )
        	result = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        return result;
	}
	
    public void showErrorAndFinish( String message )
    {
		try {

			// This one listener serves both the no-network notice and the dialog's OK button, so
			// dismissing either one finishes this activity.
			final OnClickListener nClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FenneVioActivity.this.finish();
                }
            };
			if ( !hasNetwork() ) {
				mErrorHandler.showError("No network found, please check network connections", "Error", nClickListener);
			}
			else {
		        // set message
		        if ( message == null || message.trim().length() <= 0 ) {
		        	message = this.getString(R.string.error_unknown);
		        }
		        
		        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		        alt_bld.setMessage( message )
		        .setCancelable(false);
		        AlertDialog alert = alt_bld.create();
		        
		        // set title
		        alert.setTitle( this.getString( R.string.error ) );
		        // set button
		        alert.setButton( this.getString( R.string.ok ), nClickListener );
		        
		      // show alert message
		        alert.show();
			}
		} catch (final WindowManager.BadTokenException e) {
		}
    }
    
    /* Activity-Specific Methods */
    @Override
    protected void onResume() 
    {
        super.onResume();

        // A subclass that needs location sets gpsRequired before this runs, so updates resume with
        // the screen.
        if ( gpsRequired ) {
        	application.locationListener.enableUpdates();
        }
        
        application = (FenneVioApplication) getApplicationContext();
        // Reloaded on every resume so that changes stored by other screens or by
        // CheckInRefreshTask are picked up.
        user = FenneVioApplication.getSettings().getUser();

        // The warning flag lives on the application and is set before the dialog is shown, so the
        // warning appears at most once per process, on the first resumed screen that finds
        // location disabled.
        if ( !application.isGpsWarningDone() ) 
        {
        	if ( application.locationListener.isDisabled() ) 
        	{
        		application.setGpsWarningDone();
        		
        		this.showGpsEnableMessage();
        	}
        }        

    	// A refresh is considered only for a checked-in user with a non-empty access token.
    	if ( user.isCheckedIn() && user.getAccessToken() != null && !user.getAccessToken().equalsIgnoreCase( "" ) ) 
    	{
    		updateFooterCredits();
    		
    		// refresh user information if last verification is older than an hour
    		Date date = FenneVioApplication.getSettings().getLastCheckInVerify();
    		Calendar cal = Calendar.getInstance();
    		cal.add(Calendar.HOUR, -1);
    		
    		// Example: if the last verification was 90 minutes ago, it is before now minus one
    		// hour, so a refresh starts; at 20 minutes ago, it does not.
    		if (date.before(cal.getTime())) 
			{
    			checkInRefreshTask = new CheckInRefreshTask();
    			checkInRefreshTask.execute();
    		}
    	}
    	else if (user.isUnconfirmed() && this instanceof HomeActivity && user.isLoggedIn()) 
    	{
			// Unconfirmed, logged-in users on the home screen are re-checked on every resume with
			// no hour limit, so a confirmation made elsewhere is picked up.
			checkInRefreshTask = new CheckInRefreshTask();
			checkInRefreshTask.execute();
		}
    	
    	// Runs right after the task is started, so it reflects the stored user, not the task's
    	// result.
    	setupFooter();
     }
     
     protected void showGpsEnableMessage() 
     {
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         
         // The dialog can't be dismissed with back. The positive button opens the system
         // location-source settings, and the other button only closes the dialog.
         builder.setMessage( this.getString( R.string.no_location_services ) )
             .setCancelable(false)
             .setPositiveButton(this.getString( R.string.go_to_settings ), new DialogInterface.OnClickListener() {
                 public void onClick(final DialogInterface dialog, final int id) {
                      startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                 }
             })
             .setNegativeButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                 public void onClick(final DialogInterface dialog, final int id) {
                 }
             });
         final AlertDialog alert = builder.create();
         alert.show();
     }
    
    public void showMessage( final String title, final CharSequence messageString, final OnClickListener onClickListener ) {
    	this.showMessage( title, messageString, onClickListener, null );
    }
    
    /**
     * Falls back to the OK text when buttonText is null and to a dismiss-only listener when
     * onClickListener is null; the title is set only when given. Any exception while building or
     * showing the dialog is swallowed, so a failure shows nothing.
     */
    protected void showMessage( final String title, final CharSequence messageString, final OnClickListener onClickListener, final CharSequence buttonText ) {
    	try {
	    	OnClickListener defListener = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			};
			CharSequence defButtonTxt = getText(R.string.ok);
	
	        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	        alt_bld.setMessage( messageString )
	        	.setCancelable(false);
	        final AlertDialog alert = alt_bld.create();
	
	        // set title
	        if( title != null ){
	        	alert.setTitle( title );
	        }
	        // set button
	        alert.setButton( buttonText == null ? defButtonTxt : buttonText, onClickListener == null ? defListener : onClickListener );
	
	      // show alert message
	        alert.show();
    	}
    	catch (final Exception e) {
		}
    }
    
    public void showError( final MetaObject meta ) {
    	// Passes the error carried in the API metadata to ErrorHandler; a null meta is ignored.
    	if ( meta != null ) {
    		mErrorHandler.processError(meta.getError());
    	}
    }
    
    public void showMessage( final CharSequence messageString, final OnClickListener onClickListener ) {
    	this.showMessage( messageString, onClickListener, null );
    }
    
    public void showMessage( final CharSequence messageString ) {
    	// Goes through the four-argument overload, so it gets no title but does get that
    	// overload's exception guard.
    	this.showMessage( null, messageString, null, null );
    }
    
    /**
     * Uses the same defaults as the titled overload but has no title and no exception guard, so a
     * failure to show propagates to the caller.
     */
    protected void showMessage( final CharSequence messageString, final OnClickListener onClickListener, final CharSequence buttonText ) {
    	OnClickListener defListener = new OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		};
		CharSequence defButtonTxt = getText(R.string.ok);

        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage( messageString )
        	.setCancelable(false);
        final AlertDialog alert = alt_bld.create();
        
        // set button
        alert.setButton( buttonText == null ? defButtonTxt : buttonText, onClickListener == null ? defListener : onClickListener );

      // show alert message
        alert.show();
    }
  
  	public void onClickHome(final View v) {
  		mActivityHelper.startHomeScreen();
    }
  	
  	public void onClickVenues(final View v) {
  		mActivityHelper.startLocationsActivity();
    }
  
  	public void onClickSongsQueue(final View v) {
  		// Only logged-in users reach the queue; others get an error dialog, which becomes the
  		// no-connection notice when offline.
  		if ( user.isLoggedIn() )
  			mActivityHelper.startSongsQueueActivity();
  		else
  			showError("You must sign in to access this feature. Don't have an account? Create now.");
  	}
    
    public void onClickFindMusic(final View v) {
    	mActivityHelper.startSearchMusicScreen();
    }
    
    public void onClickGames(final View v) {
    	mActivityHelper.startGamesActivity();
    }
    
    /**
     * Builds a new SongsExtra holding the song's id, title, duration, key and both credit prices,
     * plus a separate copy of the artist record. The song must have an artist, because its fields
     * are read without a check.
     */
    public SongsExtra populateSongExtra(final Song song) {
    	SongsExtra mExtra = new SongsExtra();
    	
    	mExtra.setId(song.getId());
    	mExtra.setTitle(song.getTitle());
    	mExtra.setDuration(song.getDuration());
    	mExtra.setDefaultkey(song.getDefaultkey());
    	mExtra.setPlayCredits(song.getPlayCredits());
    	mExtra.setPlayNextCredits(song.getPlayNextCredits());
    	
    	SongsExtra.Artist mArtist = new SongsExtra.Artist();
    	mArtist.setId(song.getArtist().getId());
    	mArtist.setName(song.getArtist().getName());
    	mArtist.setPopularity(song.getArtist().getPopularity());
    	
    	mExtra.setArtist(mArtist);
    	
    	return mExtra;
    }
    
    /**
     * Example: a device set to CA gets "CA", while GB, an empty country or any other code gets
     * "US".
     */
    public String getLocaleCountry() {
    	final String country = getApplicationContext().getResources().getConfiguration().locale.getCountry();
    	if(country != null && (country.equals(COUNTRY_US_SHORT) || country.equals(COUNTRY_CANADA_SHORT)))
    		return country;
    	
    	return COUNTRY_US_SHORT;
    }
    
    @Override
    protected void onDestroy() {
    	// Releases the handler's dialog before the activity is torn down.
    	mDialogHandler.destroyDialog();
    	super.onDestroy();
    }
     
     /**
      * Re-fetches the user off the UI thread. doInBackground returns whether the check-in was
      * lost, and the confirmation change travels to onPostExecute in a field.
      */
     private class CheckInRefreshTask extends AsyncTask<Void, Void, Boolean> {
 		
 		private Boolean confirmationStatusChanged = false;
    	 
 		@Override
 		protected Boolean doInBackground(Void... nothing) {
 			FenneVioApi api = FenneVioApi.getInstance(FenneVioActivity.this);
 			Settings settings = FenneVioApplication.getSettings();
 			// Uses the token stored on the current user. On an error response nothing is stored
 			// and the last-verify time stays old, so the next qualifying onResume tries again.
 			FenneVioApiResponse response = api.userGetInfo(user.getAccessToken(), user.getTokenType());
 			Boolean noLongerCheckedIn = false;
 			
 			if (!response.isError()) {
 				FenneVioApplication.getSettings().setLastCheckInVerify();
 				
 				User updatedUser = response.getUser();
 				
 				// Only two transitions are tracked: unconfirmed to confirmed, and checked in to
 				// not checked in.
 				if (user.isUnconfirmed() && !updatedUser.isUnconfirmed()) {
 					confirmationStatusChanged = true;
 				}
 				
 				if (user.isCheckedIn() && !updatedUser.isCheckedIn()) {
 					
 					noLongerCheckedIn = true;
 				}
 				
 				// The token and favourites are carried over from the old user, so they survive
 				// even if the follow-up calls fail.
 				updatedUser.setFavoriteLocations(user.getFavoriteLocations());
 				updatedUser.setAccessToken(user.getAccessToken());
 				updatedUser.setTokenType(user.getTokenType());
 				
 				FenneVioApiResponse favResponse = api.userGetFavoriteLocations(user);
 				
 				if (!favResponse.isError()) {
     				ArrayList<Location> locations = favResponse.getLocations();
     				// Keyed by location id; if two entries share an id, the later one wins.
     				HashMap<Integer, Location> map = new HashMap<Integer, Location>();
     				
     				for (int i = 0; i < locations.size(); i++) {
     					map.put(locations.get(i).getLocationId(), locations.get(i));
     				}
     				
     				updatedUser.setFavoriteLocations(map);
 				}
 				
 				FenneVioApiResponse friendResponse = api.userGetUserFriends(user);
 				
 				if (!friendResponse.isError()) {
     				ArrayList<User> friends = friendResponse.getConfirmedFriends();
     				// Ids are narrowed to int to fit this array; if this call fails, the ids are
     				// left as the user-info response set them.
     				int[] friendIds = new int[friends.size()];
     				
     				for (int i = 0; i < friends.size(); i++) {
     					friendIds[i] = (int) friends.get(i).getId();
     				}
     				
     				updatedUser.setFriendIdsList(friendIds);
     			}
 				
 				// The stored user becomes the source for later onResume calls, and the field is
 				// re-read from settings rather than assigned directly.
 				settings.setUser(updatedUser);
 				user = settings.getUser();
 			}
 			
 			return noLongerCheckedIn;
 			
 		}
 		
 		@Override
 		protected void onPostExecute(Boolean isNoLongerCheckedIn) {
 			if (confirmationStatusChanged) {
 				confirmationStatusChanged = false;
 				
 				// On confirmation, the home screen rebuilds itself before the success dialog,
 				// which has the default dismiss-only button.
 				if (FenneVioActivity.this instanceof HomeActivity) {
 					((HomeActivity)FenneVioActivity.this).initHome();
 				}
 				
 				showMessage(FenneVioActivity.this.getString(R.string.success), FenneVioActivity.this.getString(R.string.account_confirmed), null);
 			}
 			
 			if (isNoLongerCheckedIn) {
 				
 				// Sends the user to the home screen with the extra nowCheckedOut set to true.
 				Intent intent = new Intent(FenneVioActivity.this, HomeActivity.class);
 				intent.putExtra("nowCheckedOut", true);
 				FenneVioActivity.this.startActivity(intent);
 			}
 		}
 	} 
}
