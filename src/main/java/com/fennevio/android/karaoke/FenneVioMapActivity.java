/*
 * Base map screen that gives its subclasses a shared header, status footer, navigation handlers
 * and dialog helpers. onCreate gets the application object and current user and builds the helper,
 * dialog and error handlers. Each setContentView override then binds the header and footer views
 * and calls setupFooter. onResume rereads the user and calls setupFooter again, so the footer
 * follows login and check-in state. onStart and onStop open and close an analytics session, and
 * onPause cancels the last AsyncTask handed to setRunningTask.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.MapActivity;
import com.nullwire.trace.ExceptionHandler;
import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.business.User;
import com.fennevio.android.command.DialogHandler;
import com.fennevio.android.command.ErrorHandler;

/**
 * Subclasses can change flurryId before onStart to log a different event name when the session
 * opens.
 */
public class FenneVioMapActivity extends MapActivity{
	protected TextView headerTitle,checkInAt;
	protected ImageButton imgBtnHome, imgBtnLocation;
    public FenneVioApplication application;
	protected String flurryId="FennevioActivity";
	protected DialogHandler mDialogHandler;
    private TextView footerCreditCount, footerCreditCount_text, footerLocationName ;
    protected PreActivityHelper mActivityHelper;
    protected ErrorHandler mErrorHandler;
    protected User user;
    /**
     * Only one task is tracked: setRunningTask replaces the reference without cancelling the old
     * task, so onPause cancels just the latest one.
     */
    private AsyncTask runningTask;
    protected View footer;
    protected LinearLayout footerCreditCountWrapper;
    /**
     * Set to true by a subclass to have onResume turn on location updates through the
     * application's listener.
     */
    protected boolean gpsRequired = false;

	
	@Override
	public void onStart() {
	    super.onStart();
	 	// The session opened here is closed in onStop, so the two calls stay paired across each
	 	// start/stop cycle.
	 	FlurryAgent.onStartSession(this, 
	 			FenneVioApplication.getSettings().getFlurryApiKey());
	    FlurryAgent.onEvent(flurryId);
	}
	
	@Override
	protected void onResume() {
	     super.onResume();
	     // This runs before application is reassigned below, so it relies on the value already set
	     // in onCreate.
	     if(gpsRequired == true){
	     		application.locationListener.enableUpdates();
	     }
	     application = (FenneVioApplication)getApplicationContext();
	 	 // The user is reread on every resume so the footer reflects logins or check-ins made on
	 	 // other screens since this one was created.
	 	 user = FenneVioApplication.getSettings().getUser();
	 	 
	 	 // The warning flag is kept on the application and set before the dialog opens, so the
	 	 // prompt appears at most once across all activities sharing it.
	 	 if(!application.isGpsWarningDone() && application.locationListener.isDisabled()){
	 		 application.setGpsWarningDone();
	 		 showGpsEnableMessage();
	 	 }
	 	 // setContentView already ran setupFooter during creation; this call repeats it with the
	 	 // user just reread.
	 	 setupFooter();
	}
	protected void showGpsEnableMessage() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must press a button; the negative button
		// only closes it, and the positive one opens the system location settings.
		builder.setMessage(getString(R.string.no_location_services)).setCancelable(false)
				.setPositiveButton(getString(R.string.go_to_settings),
						new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						}).setNegativeButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }
	  
	  public void onPause(){
		  super.onPause();
		  // Cancelling here stops a pending task from delivering results to a screen no longer in
		  // front; cancel(true) may also interrupt it if it is running.
		  cancelRuningTask();
	  }
		 
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  application = (FenneVioApplication)getApplicationContext();
		  user = FenneVioApplication.getSettings().getUser();
		 
		  mActivityHelper = new PreActivityHelper(this, this);
		  mDialogHandler = new DialogHandler(this,this);	
		  mErrorHandler = new ErrorHandler(this);
		 
		  // The remote crash handler is registered only for non-debug builds.
		  if (!FenneVioApplication.isDebugBuild(this)) {
			ExceptionHandler.register(this, "http://api-sandbox.example/android_exceptions.php");
		  }
	  }
	  
	  @Override
	  protected void onDestroy() {
	    // Releases any dialog still held by the handler before the activity's window is torn down.
	    mDialogHandler.destroyDialog();
	    super.onDestroy();
	  }
 	
 
	  public void onHomeClick(View v){
		  Intent intent = new Intent(v.getContext(), HomeActivity.class);
		  startActivityForResult(intent, 0);
	  }
	  
	  public void onSearchClick(View v){
		  // Overriding onSearchRequested sends the search key to the music search screen, and
		  // returning true reports the request as handled.
		  onSearchRequested();
	  }
	  public boolean onSearchRequested(){
		  Intent intent = new Intent(this, SearchMusicActivity.class);
		  startActivityForResult(intent, 0);
		  return true;
	  }
	
	  public void onFindLocationClick(View v){
		  Intent intent = new Intent(v.getContext(), LocationsActivity.class);
		  startActivityForResult(intent, 0);
	  }
	  
	  public void onWalletClick(View v){
		  // Logged-out users get a non-cancelable notice whose OK button only closes it, instead
		  // of the wallet screen.
		  if (user.isLoggedIn()){
			  Intent intent = new Intent(v.getContext(), WalletActivity.class);
			  startActivity(intent);
		  } else {
			  final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			  alt_bld.setMessage(R.string.notLoggedIn)
			  .setCancelable(false);
			  final AlertDialog alert = alt_bld.create();
					CharSequence okStr = this.getText(R.string.ok);
					alert.setButton(okStr, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {}});
					alert.show();
		  }
	  }
	  
	  /**
	   * Required by MapActivity; false reports that no route is being shown on the map.
	   */
	  protected boolean isRouteDisplayed() {
		    return false;
	  }
	  
	  /**
	   * Both overrides wrap the platform call so every subclass gets its header and footer fields
	   * bound right after its layout is set.
	   */
	  @Override
	    public void setContentView(int layoutResID) {
	        super.setContentView(layoutResID);
	        this.setupCommonViews(null);
	    }
	  
	  @Override
	    public void setContentView(View view) {
	        super.setContentView(view);
	        this.setupCommonViews(view);
	    }
	  
    
	    /**
	     * A null view means the layout came from a resource id, so lookups go through the
	     * activity; otherwise they search the given tree. Any id the layout lacks leaves its field
	     * null, and setupFooter and updateFooterCredits check for that.
	     */
	    public void setupCommonViews(View view) {
		    if(view == null){
		        imgBtnHome = (ImageButton)findViewById(R.id.home);
		        imgBtnLocation = (ImageButton)findViewById(R.id.venues);
		        headerTitle = (TextView) findViewById(R.id.header_title);
		        footer = (RelativeLayout) findViewById(R.id.status_footer);
		        footerCreditCountWrapper = (LinearLayout) findViewById(R.id.credit_count_wrapper);
		        footerCreditCount = (TextView) findViewById(R.id.credit_count);
		        footerCreditCount_text = (TextView) findViewById(R.id.creditText);
		        footerLocationName = (TextView) findViewById(R.id.footerLocationName);
		        checkInAt = (TextView) findViewById(R.id.txt_check_in_at);
		    }else{
		        imgBtnHome = (ImageButton)view.findViewById(R.id.home);
		        imgBtnLocation = (ImageButton)view.findViewById(R.id.venues);
		        headerTitle = (TextView) view.findViewById(R.id.header_title);
		        footer = (RelativeLayout) view.findViewById(R.id.status_footer);
		        footerCreditCountWrapper = (LinearLayout) view.findViewById(R.id.credit_count_wrapper);
		        footerCreditCount = (TextView) view.findViewById(R.id.credit_count);
		        footerCreditCount_text = (TextView) findViewById(R.id.creditText);
		        footerLocationName = (TextView) view.findViewById(R.id.footerLocationName);
		        checkInAt = (TextView) view.findViewById(R.id.txt_check_in_at);
		    }
		    setupFooter();
	    }
	    
	    /**
	     * A checked-in user gets the credit wrapper shown, and the check-in label and credits
	     * filled only when a check-in object exists. A logged-in user who is not checked in, and a
	     * logged-out user, both get those hidden and a status string in the location name. A null
	     * user leaves the footer untouched.
	     */
	    public void setupFooter() {
	    	 if(user != null){
	    		 if(user.isLoggedIn()) {
	    			 if( user.isCheckedIn() ) {
	    				 if (footerCreditCountWrapper!=null)
	    					footerCreditCountWrapper.setVisibility(View.VISIBLE);
	    				 if(user.getCheckin() != null) {
	    					 if (null!=checkInAt) 
	    						 checkInAt.setVisibility(View.VISIBLE);
	    					 updateFooterCredits();
	    				 }
	    			 } else {//signed in not checked in
	    				 if (null!=checkInAt) 
	    					 checkInAt.setVisibility(View.GONE);
	    				 if (footerCreditCountWrapper!=null)
	    					 footerCreditCountWrapper.setVisibility(View.GONE);
	    				if(footerLocationName != null){
	    					footerLocationName.setText( getString(R.string.footer_not_checked_in)); 
			    		}
	    			}
	    		 } else {//not logged in
	    			 if (null!=checkInAt) checkInAt.setVisibility(View.GONE);
	    			 if (footerCreditCountWrapper!=null)
	    				 footerCreditCountWrapper.setVisibility(View.GONE);
			    	 if(footerLocationName != null) {
			    		 footerLocationName.setText( getString(R.string.footer_not_logged_in));
			    	 }
	    		 }
	    	 }
		}
	    
	/**
	 * The user's own location is written first and the check-in location second, so when both
	 * exist the check-in values win. The label is singular only for exactly one credit: 1 gives
	 * "Credit", and 0 or 3 give "Credits". Check-in credits are a string compared after trimming,
	 * so " 1 " also counts as one.
	 */
	public void updateFooterCredits() {
		if (footerLocationName != null && footerCreditCount != null) {
			if (user.getLocation() != null) {
				footerLocationName.setText(user.getLocation().getName());
				footerCreditCount.setText(Integer.toString(user.getCheckedInCredits()));
				if(user.getCheckedInCredits() == 1) {
					footerCreditCount_text.setText("Credit");
				} else {
					footerCreditCount_text.setText("Credits");
				}
			}
			if (user.getCheckin() != null && user.getCheckin().getLocation() != null) {
				footerLocationName.setText(user.getCheckin().getLocation().getName());
				footerCreditCount.setText(user.getCheckin().getCredits());
				if(user.getCheckin().getCredits().trim().equals("1")) {
					footerCreditCount_text.setText("Credit");
				} else {
					footerCreditCount_text.setText("Credits");
				}
			}
		}
	}
	
	public void cancelRuningTask() {
		if (runningTask != null) {
			runningTask.cancel(true);
		}
	}

	public void setRunningTask(AsyncTask runningTask) {
		this.runningTask = runningTask;
	}
	
	public void onClickHome(View v) {
		   mActivityHelper.startHomeScreen();
	}
 	 
	public void onClickVenues(View v) {
	   mActivityHelper.startLocationsActivity();
    }
 	 
    public void onClickSongsQueue(View v) {
    	// Logged-out users get an error dialog instead of the queue screen; with no network,
    	// showError swaps this text for its connectivity message.
    	if(user.isLoggedIn()) {
    		mActivityHelper.startSongsQueueActivity();
    	} else {
    		showError("You must sign in to access this feature. "+
    				"Don't have an account? Create now.");
    	}
    }
 	 
    public void onClickFindMusic(View v) {
       mActivityHelper.startSearchMusicScreen();
    }
    
    public void onClickGames(View v) {
        mActivityHelper.startGamesActivity();
    }
	 
	public void showMessage(CharSequence messageString, DialogInterface.OnClickListener onClickListener) {
        // Delegates with no custom button text, so the button reads OK.
        showMessage( messageString, onClickListener, null);
    }
	
	public void showMessage(CharSequence messageString) {
        // Passes null for the title, listener and button text, so the dialog has no title and an
        // OK button that just dismisses it.
        showMessage( null, messageString, null, null);
    }
	
	
	/**
	 * A null button text falls back to the ok string, and a null listener to one that dismisses
	 * the dialog. The dialog is not cancelable, so that button is the only way to close it.
	 */
	protected void showMessage(CharSequence messageString, DialogInterface.OnClickListener onClickListener,  CharSequence buttonText) {
		final DialogInterface.OnClickListener defListener = new DialogInterface.OnClickListener() {
        	public void onClick(final DialogInterface dialog, final int which) {
    	        dialog.dismiss();
        	}
        };
        CharSequence defButtonTxt = this.getText(R.string.ok);

        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage( messageString )
        .setCancelable(false);
        final AlertDialog alert = alt_bld.create();

        alert.setButton( (buttonText==null?defButtonTxt:buttonText), onClickListener==null?defListener:onClickListener );
        alert.show();
		return;
	}
	
	protected void showMessage(String title, CharSequence messageString, DialogInterface.OnClickListener onClickListener) {
        showMessage(title, messageString, onClickListener, null);
    }
	
	/**
	 * Works like the untitled variant, and sets a title only when one is given.
	 */
	protected void showMessage(String title, CharSequence messageString, DialogInterface.OnClickListener onClickListener,  CharSequence buttonText) {
		final DialogInterface.OnClickListener defListener = new DialogInterface.OnClickListener() {
        	public void onClick(final DialogInterface dialog, final int which) {
    	        dialog.dismiss();
        	}
        };
        CharSequence defButtonTxt = this.getText(R.string.ok);

        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage( messageString )
        .setCancelable(false);
        final AlertDialog alert = alt_bld.create();
        if(title != null){
        	alert.setTitle(title);
        }
        alert.setButton( (buttonText==null?defButtonTxt:buttonText), onClickListener==null?defListener:onClickListener );
        alert.show();
		return;
	}
	
    /**
     * A network that is still connecting counts as present; a missing ConnectivityManager or no
     * active network gives false.
     */
    protected boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetworkInfo()==null) 
			return false;
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
	
	public void showError(String message)	{
        // A WindowManager.BadTokenException raised while showing the dialog is caught and ignored,
        // so the call returns without a dialog.
        try {
	        // With no network, the given message is dropped and the error handler shows a fixed
	        // connectivity message instead.
	        if(!hasNetwork()){
	        	mErrorHandler.showError("No network found, please check network connections","Error", null);
	        } else {
	    	    // A null or blank message, for example "  ", is replaced by the generic
	    	    // unknown-error string.
	    	    message = ( message!=null && message.trim().length()>0)? message : this.getString(R.string.error_unknown);
	    	    final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    	    alt_bld.setMessage( message)
	    	    .setCancelable(false);
	    	    final AlertDialog alert = alt_bld.create();
	    	    if ( !alert.isShowing()) {
			        alert.setTitle(getString(R.string.error));
					String okStr = getString(R.string.ok);
					alert.setButton(okStr, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();alert.dismiss();}});
					alert.show();
	    	    }
	        }
        } catch(WindowManager.BadTokenException ex){
        	
        }
    }
	
}
