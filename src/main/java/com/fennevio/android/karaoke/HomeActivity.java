/*
 * Runs the app's home screen, which shows a login form to anonymous users and, to logged-in users,
 * their profile summary, last check-in, credits, nearby karaoke events and a now-performing panel
 * for the checked-in venue's queue. On resume it asks the application's location listener for a
 * fix. The locationResult callback forwards that fix through a main-thread Handler to a request
 * command, whose handler fills the events list in showEventsList. The queue request's handler
 * calls populateNowPerforming, and the applaud button sends a like command whose handler updates
 * the applause count. Because init replaces the whole content view, initHome calls it again on
 * every resume and new intent, and all view fields and listeners are looked up and attached anew.
 */
package com.fennevio.android.karaoke;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.android.adapter.EventAdapter;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetKaraokeEventsAroundMeCommand;
import com.fennevio.android.command.LikeAPerformanceCommand;
import com.fennevio.android.command.LocationQueueCommand;
import com.fennevio.android.command.LoginCommand;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.FenneVioLocationListener;
import com.fennevio.android.utils.TimeHelper;
import com.fennevio.android.utils.FenneVioUtil;
import com.fennevio.android.utils.UserHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeActivity extends FenneVioActivity {

	private EditText	username;
	private EditText	password;
	private RelativeLayout btnLogin;
	private RelativeLayout btnSignup;
	private Button		btnApplaud;
	private ImageButton	btnClearUsername;
	private ImageButton	btnClearPassword;
	private RelativeLayout	creditInfolayout;
	private Button		btnForgotPassword;
	private RelativeLayout noResultLayout;

	/**
	 * Replaced with a new adapter each time showEventsList receives a non-empty result.
	 */
	private EventAdapter eventAdapter;
	private ListView eventsList;

	private LinearLayout loading;
	/**
	 * Starts true so the first resume requests a location. Cleared once a location result reaches
	 * a logged-in user, and set back to true by a login attempt so the following resume asks
	 * again.
	 */
	private boolean waitingForLocation = true;
	private RelativeLayout nowPerformingLayout;

	private TextView nameOfThePerformer;
	private TextView nameOfThePerformingSong;
	private TextView noOfPeopleApplauding;
	private ImageButton btnShow;
	private RelativeLayout layout_applaude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * setContentView must come before every findViewById here, because it rebuilds the view tree
	 * and leaves any earlier view references pointing at discarded views. The loading indicator is
	 * made visible on each call and stays up until the events handler, the no-fix path in
	 * locationResult or showEventsList hides it.
	 */
	public void init() {
		
		setContentView(R.layout.login_anonymus);
		
		setTabState();
		
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		btnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		btnSignup = (RelativeLayout) findViewById(R.id.btn_signup);
		btnApplaud = (Button) findViewById(R.id.btnApplaud);
		btnClearUsername = (ImageButton) findViewById(R.id.btnClearUsername);
		btnClearPassword = (ImageButton) findViewById(R.id.btnClearPassword);
		btnClearUsername.setOnClickListener(mClearButtonUsernameListener);
		btnClearPassword.setOnClickListener(mClearButtonPasswordListener);
		creditInfolayout = (RelativeLayout) findViewById(R.id.layout_creditinfo);
		btnForgotPassword = (Button) findViewById(R.id.btn_forgot_password);
		eventsList = (ListView) findViewById(R.id.eventsFeedList);
		loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		noResultLayout = (RelativeLayout) findViewById(R.id.no_results);
		layout_applaude = (RelativeLayout) findViewById(R.id.layout_applaude);

		btnLogin.setOnClickListener(mLoginClickListener);
		btnForgotPassword.setOnClickListener(mForgetPasswordListener);
		btnSignup.setOnClickListener(mSignUpListener);
		btnApplaud.setOnClickListener(applaudClickListener);

		
		// setUpNowPerforming runs last because it hides the panel and may start the queue request
		// whose result shows it again.
		setupFooter();
		setUpNowPerforming();
	}
	
	/**
	 * Finds the now-performing views and decides whether to show the panel toggle. It hides the
	 * panel until a queue entry with zero ETA arrives. The venue queue is requested only for a
	 * checked-in user whose check-in has a location and a non-empty device id; a check-in missing
	 * either gets a toast instead.
	 */
	private void setUpNowPerforming() {
		nowPerformingLayout = (RelativeLayout) findViewById(R.id.layout_now_performing);
		
		btnShow = (ImageButton) findViewById(R.id.btnShow);
		if (btnShow != null)
		btnShow.setOnClickListener(mBtnShowClickListener);
		
		nameOfThePerformer = (TextView) findViewById(R.id.name_events);
		nameOfThePerformingSong = (TextView) findViewById(R.id.text_master_puppets);
		noOfPeopleApplauding = (TextView) findViewById(R.id.text_no_people_applauding);

		// small screens and some devices get a toggle for the now performing panel
		String devicename = android.os.Build.MODEL;
		// The toggle is shown only when the screen is 480 pixels tall or less, or the device model
		// is one of the two listed. For example, heightPixels 480 gives the toggle, while 800 on
		// another model leaves the button as the layout defines it.
		if (getResources().getDisplayMetrics().heightPixels > 480
				&& !(devicename.equals("Droid Pro") || devicename
						.equals("motosdk"))) {
		} else {
			if (btnShow != null) {
				btnShow.setVisibility(View.VISIBLE);
				// A tag of true means the panel counts as expanded, which mBtnShowClickListener
				// reads and flips. It starts true, matching the hide icon set next.
				btnShow.setTag(new Boolean(true));
				btnShow.setBackgroundResource(R.drawable.btn_hide);
			}
		}

		nowPerformingLayout.setVisibility(View.GONE);

		if (user != null && user.getCheckin() != null) {

			if (user.getCheckin().getLocation() != null
					&& user.getCheckin().getDeviceId() != null
					&& user.getCheckin().getDeviceId().length() > 0)
			{
				// The location id and device id are passed as strings, built by concatenating with
				// an empty string.
				LocationQueueCommand mLocationQueueCommand = new LocationQueueCommand(
						this, mNowPerformingHandler, user, ""
								+ user.getCheckin().getLocation().getLocationId(), ""
								+ user.getCheckin().getDeviceId());
				mLocationQueueCommand.execute();
			}
			else
			{
				Toast.makeText(this, "No Device Available", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Async Command for Get Karoke Events
	 */
	private void invokeGetKaraokeEventsAroundMe(Location location) { 
	
		// The search centre and the user position both take the same device fix. Accuracy is
		// rounded to a whole number, so 12.6 becomes "13" and 12.4 becomes "12". limit 200 with
		// offset 0 asks for the first page of at most 200 events.
		try { 
			Bundle params = new Bundle(); 
			
			params.putString(getString(R.string.get_karaoke_events_latitude),
					String.valueOf(location.getLatitude()));
	
			params.putString(getString(R.string.get_karaoke_events_longitude),
					String.valueOf(location.getLongitude()));

			params.putString(
					getString(R.string.get_karaoke_events_user_latitude),
					String.valueOf(location.getLatitude()));

			params.putString(
					getString(R.string.get_karaoke_events_user_longitude),
					String.valueOf(location.getLongitude()));

			params.putString(getString(
					R.string.get_karaoke_events_user_horizontal_accuracy),
					String.valueOf(Math.round(location.getAccuracy())));
			
			params.putString("limit", "200");
			params.putString("offset", "0");
	
			GetKaraokeEventsAroundMeCommand command = new GetKaraokeEventsAroundMeCommand(
					this, mGetKaraokeEventsAroundMeHandler, user, params);
			command.execute();
		} catch (RuntimeException e) { 
		} 
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there. The worker thread
	 * in locationResult posts the Location here, which makes the events command start on the UI
	 * thread.
	 */
	private Handler mGetkaraokeEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			invokeGetKaraokeEventsAroundMe((Location) msg.obj);
		}
	};

	/**
	 * Async Command for Get Karoke Events
	 */
	private void invokeGetKaraokeEventsAroundMe(
			com.fennevio.android.business.Location loc) {

		// Builds the same request as the device-location overload, but from the checked-in venue's
		// stored location. locationResult uses it when no device fix is available.
		Bundle params = new Bundle();

		params.putString(getString(R.string.get_karaoke_events_latitude),
				String.valueOf(loc.getLatitude()));

		params.putString(getString(R.string.get_karaoke_events_longitude),
				String.valueOf(loc.getLongitude()));

		params.putString(
				getString(R.string.get_karaoke_events_user_latitude),
				String.valueOf(loc.getLatitude()));

		params.putString(
				getString(R.string.get_karaoke_events_user_longitude),
				String.valueOf(loc.getLongitude()));

		params.putString(getString(
				R.string.get_karaoke_events_user_horizontal_accuracy),
				String.valueOf(Math.round(loc.getAccuracy())));
		
		params.putString("limit", "200");
		params.putString("offset", "0");

		GetKaraokeEventsAroundMeCommand command = new GetKaraokeEventsAroundMeCommand(
				this, mGetKaraokeEventsAroundMeHandler, user, params);
		command.execute();
	}
	
	/**
	 * Marks the home tab button as selected with the hover drawable.
	 */
	private void setTabState() {
		
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing and re-inflating on every prepare keeps the menu in step with login state after
		// a login or logout, without recreating the activity.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (user.isLoggedIn()) {
			inflater.inflate(R.menu.main_menu_logged_in, menu);
		} else {
			inflater.inflate(R.menu.main_menu_anonymous, menu);
		}
		return true;
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (user.isLoggedIn()) {
			inflater.inflate(R.menu.main_menu_logged_in, menu);
		} else {
			inflater.inflate(R.menu.main_menu_anonymous, menu);
		}
		return true;
	}

	/**
	 * The wallet entry needs a logged-in user and otherwise shows the not-logged-in dialog.
	 * Unhandled ids fall through to the base class, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = true;
		switch (item.getItemId()) {
		case R.id.wallet:
			if(user.isLoggedIn()){
				mActivityHelper.startWalletScreen();
			} else {
				mDialogHandler.showNotLoggedInDialog();
			}
			break;
		case R.id.preferences:
			mActivityHelper.startSettingScreen();
			break;
		case R.id.logout:
			UserHelper.logoutUser(HomeActivity.this);
			break;
		default:
			rc = super.onOptionsItemSelected(item);
		}
		return rc;
	}
	
	@Override
	protected void onResume() {
		// gpsRequired and mClassName are set before super.onResume so the base class sees them
		// during its own resume.
		gpsRequired = true;
		mClassName = "HomeActivity";
		super.onResume();
		if(gpsRequired||waitingForLocation){
			
			application.locationListener.getLocation(locationResult);
		}
		// For an unconfirmed account, the resend dialog shows a name built from the first and last
		// names, falling back to the username. For example, first "Ann" with empty last gives "Ann
		// "; that trims to a non-empty string, so it is used as is.
		if(user.isLoggedIn()&&user.isUnconfirmed()){
			String user_name = "";
			if (user.getFirstName() != null
					&& user.getFirstName().length() > 0) {
				user_name = user_name + user.getFirstName() + " ";
			}

			if (user.getLastName() != null
					&& user.getLastName().length() > 0) {
				user_name = user_name + user.getLastName();
			}

			if (user_name.trim().length() <= 0) {
				user_name = user.getUsername();
			}
			mDialogHandler.showCustomResendDialog(user_name, user.getEmail(),mResendClickListner);
		}
		
		// initHome rebuilds the layout after the location request has been made, so the loading
		// indicator it shows covers the pending events request.
		initHome();
		setupCommonViews(null);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		
		// The user is read again from settings because another screen may have logged in or out
		// before this intent arrived.
		user = FenneVioApplication.getSettings().getUser();
		// A session counts as present when the user is logged in or holds a non-empty access
		// token. Without one, the splash screen is started.
		if (user.isLoggedIn()
				|| !(user.getAccessToken() == null || user.getAccessToken().equals(""))){
			initHome();
		} else {
			// no session left: go back to the splash screen
			Intent i;
			i = new Intent(this, SplashScreen.class);
			startActivity(i);
		}
		
		// The nowCheckedOut and crashed extras are checked independently of each other and of the
		// session check, so one intent can show both errors.
		boolean nowCheckedOut =  intent.getBooleanExtra("nowCheckedOut", false);
		if ( nowCheckedOut )
			showError( getString( R.string.you_are_no_longer_checked_in ) );
		
		boolean crashed =  intent.getBooleanExtra("crashed", false);
		if ( crashed )
			showError( getString( R.string.application_crashed ) );
	}


	/**
	 * Calls init first so the login form is rebuilt, then, for a logged-in user, swaps it for the
	 * home layout and fills in the name, check-in, picture, credits and navigation tiles.
	 * Anonymous users keep the login form.
	 */
	protected void initHome() {
		
		init();
		
		if (user.isLoggedIn()) {

			
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.home_layout);
			layout.setVisibility(View.VISIBLE);

			
			RelativeLayout loginLayout =(RelativeLayout)findViewById(R.id.login_layout);
			loginLayout.setVisibility(View.GONE);
			
			TextView userName = (TextView) findViewById(R.id.userfullname);
			// The display name uses both names when both are non-empty, otherwise whichever one is
			// present, and the username when both are empty.
			if(user.getFirstName().length()>0 && user.getLastName().length()>0){
				userName.setText(user.getFirstName() + " " + user.getLastName());
			} else {
				if(user.getFirstName().length()>0 && user.getLastName().length()==0){
					userName.setText(user.getFirstName());
				} else if(user.getFirstName().length()==0 && user.getLastName().length()>0){
					userName.setText(user.getLastName());
				} else {
					userName.setText(user.getUsername());
				}
			}
			
			TextView pubName = (TextView) findViewById(R.id.pub_name);
			TextView lastCheckIn = (TextView) findViewById(R.id.time_ago);
			
			if(user.getCheckin() != null){
				String date = TimeHelper.getFormattedTimeSince(this, user.getCheckin().getDate());
				// A formatted time equal to "- 1 " plus the minute-ago text is shown as the
				// just-now text. Any other value gets " ago" appended before it replaces {time} in
				// the last-check-in template.
				if(date.equalsIgnoreCase("- 1 "+getString(R.string.minute_ago_string))){
					date = getString(R.string.just_now_string);
				} else {
					date = date + " ago";
				}
				lastCheckIn.setText(getString(R.string.last_check_in_time).replace("{time}", date));
				if(user.getCheckin().getLocation()!=null&&user.getCheckin().getLocation().getName()!=null){
					pubName.setText(user.getCheckin().getLocation().getName());
				}
			} else {
				pubName.setText(getString(R.string.not_checked_in));
				lastCheckIn.setVisibility(View.GONE);
				nowPerformingLayout.setVisibility(View.GONE);
			}
			
			ImageView userPicture = (ImageView) findViewById(R.id.img_user);
			userPicture.setOnClickListener(userIconClickListener);
			BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
			bitmaps.fetchBitmapOnThread(
					user.getPictureUrl(User.PICTURE_120),
					userPicture, User.PICTURE_67_DIP_SIZE);
			
			
			
			
			TextView creditScore = (TextView)findViewById(R.id.creditScore);
			TextView credit = (TextView)findViewById(R.id.credit);
			// While checked in, the credit count comes from the check-in as a string and the
			// credits tile opens the wallet. Without a check-in, the last checked-in credit count
			// is padded to two digits: 5 shows "05", 12 shows "12" and 0 shows "0".
			if(user.getCheckin()!=null){
				creditInfolayout.setVisibility(View.VISIBLE);
				creditScore.setVisibility(View.VISIBLE);
				credit.setVisibility(View.VISIBLE);
				creditScore.setText(String.valueOf(user.getCheckin().getCredits()));
				// The singular label is set only when the trimmed credit string is exactly "1".
				if (user.getCheckin().getCredits().trim().equals("1"))
					credit.setText("CREDIT");
				creditInfolayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(user.isLoggedIn()){
							mActivityHelper.startWalletScreen();
						} else {
							mDialogHandler.showNotLoggedInDialog();
						}
					}
				});
				
			} else {
				int credits = user.getLastCheckedInCredits();
				if(credits!=0){
					DecimalFormat decfor = new DecimalFormat("00");
					creditScore.setText(decfor.format(credits));
					if (credits==1)
						credit.setText("CREDIT");
				} else {
					creditScore.setText(""+credits);
				}
			}
			
			
			

			RelativeLayout layoutFriends = (RelativeLayout) findViewById(R.id.layout_myfriends);
			layoutFriends.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mActivityHelper.startMyFriendsListScreen();
				}
			});
			
			RelativeLayout layoutEvents = (RelativeLayout) findViewById(R.id.layout_myevents);
			layoutEvents.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mActivityHelper.startEventsScreen();
				}
			});
		
		}
	}
	
	public FenneVioLocationListener.LocationResult locationResult = new FenneVioLocationListener.LocationResult() {
		
		@Override
		public void gotLocation(final Location location) {
			// With a fix and a logged-in user, a worker thread clears the flag and posts the fix
			// to mGetkaraokeEventHandler. Anonymous users trigger nothing.
			if( location != null && user.isLoggedIn() ) {
				new Thread(new Runnable() {
					public void run() {
						waitingForLocation = false;
						Message msg = new Message();
						msg.obj = location;
						mGetkaraokeEventHandler.sendMessage(msg);
					}
				}).start();
			}
			else if( user.isLoggedIn() ){
				waitingForLocation = false;
				if( user.getCheckin() != null && user.getCheckin().getLocation() != null ){
					invokeGetKaraokeEventsAroundMe( user.getCheckin().getLocation() );
				}
				loading.setVisibility(View.GONE);
				application.locationListener.removeUpdates();
			}
		}
	};
	
	/**
	 * Reads the edited email from the clicked view's tag and ignores the click when the tag holds
	 * no string or only whitespace.
	 */
	private View.OnClickListener mResendClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialogHandler.destroyDialog();
			String mEditedUserEmail = "";
			if (v.getTag() instanceof String) {
				mEditedUserEmail = (String) v.getTag();
			}

			if (mEditedUserEmail.trim().length() > 0) {
				// Stored in a field because ResendConfirmationTask reads it on its background
				// thread. The progress dialog is indeterminate and cannot be cancelled, so it
				// stays up until onPostExecute dismisses it.
				mEditedEmailAddress = mEditedUserEmail;
				progressDialog = ProgressDialog
						.show(v.getContext(),
								"Resend",
								getString(R.string.resend_confirmation_progress_msg),
								true, false);
				setRunningTask(new ResendConfirmationTask().execute());
			}
		}
	};
	
	String mEditedEmailAddress;
	ProgressDialog progressDialog;

	/**
	 * Sends the confirmation email off the main thread using the edited address, then reports the
	 * outcome on the main thread.
	 */
	private class ResendConfirmationTask extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... locationInfo) {

			FenneVioApi api = FenneVioApi.getInstance(getApplication());
			return api.userResendConfirmationEmail(user, mEditedEmailAddress);
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On success it sets RESULT_OK, merges any returned user into the global user, and
			// confirms using the returned email, or the edited address when no user came back. On
			// failure it shows the API error message.
			if (!response.isError()) {
				// Set return values
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);

				User resultUser = response.getUser();
				if (resultUser != null) {
					UserHelper.updateGlobalUser(user, response.getUser(),
							FenneVioApplication.getSettings());
				}

				showMessage(getText(R.string.confirmation_resent_msg) + " "
						+ (resultUser != null ? resultUser.getEmail() : mEditedEmailAddress),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
			} else {
				showError(response.getErrorMessage());
			}
		}
	}
	
	

	private View.OnClickListener mClearButtonUsernameListener = new View.OnClickListener() {
		public void onClick(View v) {
			username.setText("");
		}
	};
	
	private View.OnClickListener mClearButtonPasswordListener = new View.OnClickListener() {
		public void onClick(View v) {
			password.setText("");
		}
	};
	
	private View.OnClickListener mBtnShowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag holds the current state set in setUpNowPerforming, and each click flips it.
			// A tag of true hides now_performing_layout and shows the show icon; false does the
			// reverse.
			Boolean mBoolean = (Boolean) v.getTag();
			if (mBoolean) {
				v.setTag(new Boolean(false));
				if (findViewById(R.id.now_performing_layout) != null)
					findViewById(R.id.now_performing_layout).setVisibility(

							View.GONE);
					if (btnShow != null)
					btnShow.setBackgroundResource(R.drawable.btn_show);

			} else {
				v.setTag(new Boolean(true));
				if (findViewById(R.id.now_performing_layout) != null)
					findViewById(R.id.now_performing_layout).setVisibility(

							View.VISIBLE);
					if (btnShow != null)
					btnShow.setBackgroundResource(R.drawable.btn_hide);

			}
		}
	};
		
	/**
	 * sign up 
	 */
	private View.OnClickListener mSignUpListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			mActivityHelper.startSignupScreen();
		}
	};
	
	
	/**
	 * forget password
	 */
	private View.OnClickListener mForgetPasswordListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			mActivityHelper.startForgetPasswordScreen();

		}
	};
	
	/**
	 * login
	 */
	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Both fields empty gives the combined message; otherwise the first empty field gives
			// its own message. For example, username "amy" with an empty password gives the
			// password-required error.
			String username_txt = username.getText().toString();
			String password_txt = password.getText().toString();
			
			if ((username_txt != null && (!username_txt.equalsIgnoreCase("")))
					|| (password_txt != null && (!password_txt
							.equalsIgnoreCase("")))) {

				if (username_txt == null
						|| (username_txt.equalsIgnoreCase(""))) {
					showError(getString(R.string.required_username_login_error));
				} else if (password_txt == null
						|| (password_txt.equalsIgnoreCase(""))) {
					showError(getString(R.string.required_password_login_error));
				} else {
					// Flags a pending location so the next resume requests events again. The
					// command gets no handler, only the username field's window token.
					waitingForLocation = true;
					LoginCommand loginCommand = new LoginCommand(HomeActivity.this, null,
							username_txt, password_txt, findViewById(R.id.username)
									.getApplicationWindowToken());
					loginCommand.execute();
				}
			} else {

				showError(getString(R.string.required_username_password_login));
			}
		}
	};
	
	/**
	 * Fills the now-performing panel only on success; an error response leaves the panel as it
	 * was.
	 */
	private CommandHandler mNowPerformingHandler = new CommandHandler() {

		public void onPostExecute(FenneVioApiResponse response) {
			if (!response.isError()){
				final ArrayList<Queue> mQueues = response.getLocationsQueue();
				populateNowPerforming(mQueues);
			}
		}
	};
	
	/**
	 * Scans every queue entry and skips any whose ETA is null or contains "-". An ETA that
	 * converts to 0 marks the current performance. The panel and the applaud button take that
	 * entry as their tag for the click handlers, and the loop does not stop, so a later zero-ETA
	 * entry overwrites an earlier one.
	 */
	private void populateNowPerforming(
			final ArrayList<Queue> mQueues) {


				for (Queue mQueue : mQueues) {

					if (mQueue.getEta() != null
							&& !mQueue.getEta().contains("-")) {

						int mEta = FenneVioUtil.convertStringToInt(mQueue
								.getEta());

						if (mEta == 0) {
							nowPerformingLayout.setVisibility(View.VISIBLE);
							nowPerformingLayout.setTag(mQueue);
							nowPerformingLayout
									.setOnClickListener(mPerformingClickListner);

							nameOfThePerformer.setText("" + mQueue.getPerformer());

		
							BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
							if(mQueue.getUser()!=null){
								String url = mQueue.getUser().getPictureUrl(User.PICTURE_120);

								if (url != null && url.length() > 0) {
									ImageView picture = (ImageView) findViewById(R.id.img_events);
									bitmaps.fetchBitmapOnThread(
											url, picture, User.PICTURE_60_DIP_SIZE);
								}
							}
							
							btnApplaud.setTag(mQueue);
							
							nameOfThePerformingSong.setText("" +mQueue.getSong().getTitle());
							TextView artistName = (TextView) findViewById(R.id.text_metalica);
							artistName.setText("" +mQueue.getSong().getArtist().getName());
							
							
							// Likes decide the applause controls. Null shows "0 people applauding"
							// with both controls visible. One like hides both and shows "1 person
							// applauding". Zero shows both. Three likes show the button while
							// layout_applaude stays hidden from the step before.
							if (mQueue.getLikes() != null) {
								
								
								btnApplaud.setVisibility(View.GONE);
								layout_applaude.setVisibility(View.GONE);
								if (mQueue.getLikes().length == 1) {
									noOfPeopleApplauding.setText(mQueue.getLikes().length
											+ " person applauding");
								} else {

									if (mQueue.getLikes().length == 0) {
										btnApplaud.setVisibility(View.VISIBLE);
										layout_applaude.setVisibility(View.VISIBLE);
										noOfPeopleApplauding.setText(mQueue.getLikes().length
												+ " people applauding");
									} else {
										btnApplaud.setVisibility(View.VISIBLE);
										noOfPeopleApplauding.setText(mQueue.getLikes().length
												+ " people applauding");
									}
								}

							} else {
								
								btnApplaud.setVisibility(View.VISIBLE);
								layout_applaude.setVisibility(View.VISIBLE);
								noOfPeopleApplauding.setText("0" + " people applauding");
							}
						}
					}

				}

			}

	private View.OnClickListener mPerformingClickListner = new View.OnClickListener() {

		public void onClick(View v) {

			// The tag is the zero-ETA queue entry set in populateNowPerforming; without one, a tap
			// does nothing.
			Queue mQueue = (Queue) v.getTag();
			if (mQueue != null) {
				
				navigateToSongs(mQueue);
			}

		}
	};
	
	private void navigateToSongs(Queue mQueue) {
		
		mActivityHelper.startSongDetailsActivity(
				mQueue);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private View.OnClickListener applaudClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The button's tag is a Queue only after populateNowPerforming has found a current
			// performance; before that the click is ignored.
			Object mObject = v.getTag();
			if (mObject != null && mObject instanceof Queue) {
				Queue mQueue = (Queue) mObject;
				invokeApplaudCommand(mQueue);
			}
		}
	};

	/**
	 * Sends a like only for a checked-in user whose check-in has a location and a non-empty device
	 * id, and shows an error otherwise. The device id string is parsed with Long.valueOf, so it
	 * must be a decimal number.
	 */
	private void invokeApplaudCommand(Queue mQueue) {

		if (user != null && user.getCheckin() != null) {

			if (user.getCheckin().getLocation() != null
					&& user.getCheckin().getDeviceId() != null
					&& user.getCheckin().getDeviceId().length() > 0)
			{
				long locationID = user.getCheckin().getLocation().getLocationId();
				LikeAPerformanceCommand command = new LikeAPerformanceCommand(HomeActivity.this,
						likeAPerformanceCommandHandler, user, locationID,
						Long.valueOf(user.getCheckin().getDeviceId()), mQueue.getId());
				command.execute();
			}
			else
			{
				showError("Device Not Available");
			}
		}
	}

	CommandHandler likeAPerformanceCommandHandler = new CommandHandler() {

		public void onPostExecute(FenneVioApiResponse response) {
			
			// An error brings the applaud controls back so the user can retry. Success hides them
			// and shows the count from the response, singular only for exactly one like.
			if (response.isError()) {
				
				btnApplaud.setVisibility(View.VISIBLE);
				layout_applaude.setVisibility(View.VISIBLE);
				showError(response.getErrorMessage());
				
			} else {
				btnApplaud.setVisibility(View.GONE);
				layout_applaude.setVisibility(View.GONE);
				if (response.getLikes().size() == 1) {
					noOfPeopleApplauding.setText(response.getLikes().size()
							+ " person applauding");
				} else {
					noOfPeopleApplauding.setText(response.getLikes().size()
							+ " people applauding");
				}
			}
			
		}
	};
	
	private CommandHandler mGetKaraokeEventsAroundMeHandler = new CommandHandler() {

		public void onPostExecute(FenneVioApiResponse response) {

			// Hides the loading indicator before either outcome. An error response shows the API
			// message and leaves the list's visibility unchanged.
			loading.setVisibility(View.GONE);

			if (!response.isError()) {

				eventsList.setVisibility(View.VISIBLE);
				showEventsList(response.getLocationEvents());

			} else {
				showError(response.getErrorMessage());
			}
		}
	};
	
	private View.OnClickListener userIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the profile screen, passing the current user as a parcelable under a fixed
			// key.
			Intent intent = new Intent(HomeActivity.this, MyProfileActivity.class);
			
			Bundle mBundle = new Bundle();
			mBundle.putParcelable( "com.fennevio.android.user", user );
			
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	};

	public void showEventsList(ArrayList<Event> resultEvents) {
		// An empty result shows the no-results layout and hides the list. Otherwise a new adapter
		// is built on every call, and a tapped row opens event details with both the event and the
		// user passed as parcelables.
		if (resultEvents.size() == 0) {

			loading.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.VISIBLE);
			eventsList.setVisibility(View.GONE);

		} else {

			loading.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.GONE);
			eventsList.setVisibility(View.VISIBLE);
			
			if(user.getLocation()!=null){
				user.getLocation().getName();
			}

			eventAdapter = new EventAdapter(this, R.layout.karaoke_events_aroundme_row,
					resultEvents, false, user);
			eventsList.setAdapter(eventAdapter);

			eventsList.setTextFilterEnabled(true);
			eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Event event = (Event) eventsList.getItemAtPosition(position);
					Intent intent = new Intent(HomeActivity.this, EventDetailsActivity.class);
					intent.putExtra("com.fennevio.android.karaoke.event", (Parcelable) event);
					intent.putExtra("com.fennevio.android.karaoke.user", (Parcelable) user);
					startActivity(intent);
				}
			});
		}

	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Destroying the dialog on pause keeps no dialog, such as the resend dialog, attached
		// while the screen is hidden. onResume shows it again if the account is still unconfirmed.
		mDialogHandler.destroyDialog();
	}
	
}
