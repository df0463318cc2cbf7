/*
 * Displays one event passed in through the intent: its date, time and host text, its venue fetched
 * by location id and pinned on a map, and the friends attending it fetched as users and listed.
 * onCreate reads the event and user extras and fills the static text, onPostCreate shows the
 * spinner and starts the location request, and onResume starts the friends request when a user is
 * present and the event lists attending friends. The two command handlers share the loading
 * spinner and the no-results view, so whichever path has nothing to show swaps one for the other.
 * The options menu opens the wallet screen or a share dialog whose choices send the venue and
 * event name by email or SMS.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.adapter.UserAdapter;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandViewHandler;
import com.fennevio.android.command.DialogHandler;
import com.fennevio.android.command.GetFriendsAttendingAnEvent;
import com.fennevio.android.command.GetLocationInfoCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.EventHelper;
import com.fennevio.android.utils.LocationHelper;
import com.fennevio.android.utils.MapItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an event's details, its venue on a map and the friends attending it
 */
public class EventDetailsActivity extends FenneVioMapActivity {
	
	
	private Event event;
	private LinearLayout loading;
	private ListView attendingFriendsList;
	private UserAdapter userAdapter;
	private User user;
	private GeoPoint currentLocation;
	/**
	 * Zoom applied when showEventMapDetails centres the map on the venue.
	 */
	final int DEFAULT_ZOOM_LEVEL = 15;
	private ImageButton countMeIn;
	private RelativeLayout noResultsLayout;
	private PreActivityHelper mActivityHelper;
	private DialogHandler mDialogHandler;
	private TextView venuePlace;
	private TextView venueAddress;
	private ImageButton myAttendingFriends;
	/**
	 * Venue from the location request; it stays null until a request succeeds, and getDefaultMsg
	 * then leaves out the venue prefix.
	 */
	private Location location;
    /**
     * Holds whatever task was last passed to setRunningTask.
     */
    protected AsyncTask runningTask;
    /**
     * Dialog id passed to showDialog by the share menu item and matched in onCreateDialog.
     */
    private static final int SHARE_DIALOG_LIST = 1;
    private LinearLayout popupLoading;
	
    /**
     * Opens the attending-friends screen, passing the event and user on under the same extra keys
     * onCreate reads them from.
     */
    private View.OnClickListener mAttendingFriendsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EventDetailsActivity.this, MyAttendingFriendsActivity.class);
			intent.putExtra("com.fennevio.android.karaoke.event", (Parcelable)event);
			intent.putExtra("com.fennevio.android.karaoke.user", (Parcelable)user);
			startActivity(intent);
			
		}
	};

    /**
     * With no event extra only the header and the friends button are set up; the date, time, venue
     * views and count-me-in button are filled only when an event arrived.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mActivityHelper = new PreActivityHelper(this, this);
        mDialogHandler = new DialogHandler(this, this);

        // Android rejects window features requested after content is set, so the title bar is
        // removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Debug builds inflate a separate layout, which must define every view id looked up in
        // this class.
        if(FenneVioApplication.isDebugBuild(this)) {
			setContentView(R.layout.event_details_debug);
		} else {
	        setContentView(R.layout.event_details);
		}
        headerTitle.setText(R.string.eventdetails_title);
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			if(bundle.containsKey("com.fennevio.android.karaoke.event")) {
				 event = bundle.getParcelable("com.fennevio.android.karaoke.event");
			}
			if(bundle.containsKey("com.fennevio.android.karaoke.user")) {
				 user = bundle.getParcelable("com.fennevio.android.karaoke.user");
			}
		}
        
		myAttendingFriends = (ImageButton) findViewById(R.id.myAttendingFriends);
		myAttendingFriends.setOnClickListener(mAttendingFriendsListener);
		
        if (event != null) {
        	TextView venuDate = ((TextView) findViewById(R.id.venueDate));
            venuDate.setText(EventHelper.getEventDate(event.getStartDate()));

            // Built as " - ", then the start time, then "to " and the end time; e.g. both times
            // give " - <start> to <end>", an empty end leaves " - <start> ", and only an end gives
            // " - to <end>".
            String eventTime = " - ";
            if (event.getStartTime() != null
        			&& !event.getStartTime().equalsIgnoreCase("")) {
        		eventTime = eventTime
        				+ EventHelper.getEventTimeNoZero(event.getStartTime())
        				+ " ";
        	}

        	if (event.getEndTime() != null
        			&& !event.getEndTime().equalsIgnoreCase("")) {
        		eventTime = eventTime + "to "
        				+ EventHelper.getEventTimeNoZero(event.getEndTime());
        	}

        	TextView venuTime = (TextView) findViewById(R.id.venueTime);
        	venuTime.setText(eventTime);
            
            venuePlace = ((TextView) findViewById(R.id.venuePlace));
            venueAddress = ((TextView) findViewById(R.id.venueAddress));
            TextView venueDate = ((TextView) findViewById(R.id.venueDate));
            TextView text_theme = ((TextView) findViewById(R.id.text_theme));
            
            venueDate.setText(EventHelper.getEventDate(event.getStartDate()));
            // Without a host the theme text keeps whatever the layout gives it.
            if (event.getHost() != null) {
            	text_theme.setText(event.getHost().getStageName());	
            }
            
            countMeIn = (ImageButton) findViewById(R.id.countMeIn);
            countMeIn.setEnabled(true);            
            countMeIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A guest gets a sign-in prompt whose button sends them to the home screen
					// instead of the confirm dialog.
					if(!user.isLoggedIn()){
						showMessage("Error", "You must sign in to access this feature. Don't have an account? Create now.", 
			                    new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            							mActivityHelper.startHomeScreen();
            						}
            					});
					} else {
						// Compares the user's id as a string, ignoring case, with each attending
						// user id; e.g. id 42 matches the entry "42". A null list counts as not
						// signed up.
						boolean isUserSignedUp = false;
						if(event.getAttending_users() != null) {
							for(int i=0; i<event.getAttending_users().length; i++) {
								if(String.valueOf(user.getId()).equalsIgnoreCase(event.getAttending_users()[i])) {
									isUserSignedUp = true;
									break;
								}
							}
						}
						// Only users not yet listed get the confirm dialog, which takes the event
						// id as a string.
						if(!isUserSignedUp) {
							mDialogHandler.showConfirmAttandanceDialog(user, String.valueOf(event.getId()));
						} else {
							showError("You are already scheduled to attend this event");
						}
						
					}
				}
			});
        }
    }
    
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// These views are looked up here, after onCreate has set the content view, and the spinner
		// is shown before the request starts so that either handler can later hide it.
		attendingFriendsList = (ListView) findViewById(R.id.attendingFriendsList);
        loading = (LinearLayout) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);
        invokeLocationInfoCommand();
	}

    /**
     * A location id of 0 is treated as no venue. No request is made, and the toast is the only
     * feedback besides the no-results view.
     */
    private void invokeLocationInfoCommand() {
        if (event != null && event.getLocationId() != 0) {
            // The result arrives in locationInfoCommandHandler, which fills the venue and may swap
            // the spinner for the no-results view.
            GetLocationInfoCommand command = new GetLocationInfoCommand(EventDetailsActivity.this, locationInfoCommandHandler, user, null, event.getLocationId());
            command.execute();
        } else {
            Toast.makeText(this, "No Events found for this location", Toast.LENGTH_SHORT).show();
            // No friends request follows either when nobody is attending, so the spinner goes.
            if (event == null || event.getAttending_friends() == null || event.getAttending_friends().length == 0) {
                loading.setVisibility(View.INVISIBLE);
                noResultsLayout.setVisibility(View.VISIBLE);
            }
        }
    }
	
	/**
	 * On success this fills the map and venue text. When the event has no attending friends, it
	 * also swaps the spinner for the no-results view, after an error too, because onResume never
	 * starts the friends request in that case.
	 */
	CommandViewHandler locationInfoCommandHandler = new CommandViewHandler() {
        public void onPostExecute(FenneVioApiResponse response, View view) {
            if (response.isError()) {
                showError(response.getErrorMessage());
                // On error only the venue name changes, to the not-available string; the address
                // keeps its layout text.
                venuePlace.setText(R.string.na);
            } else {
                location = response.getLocation();
                // A successful response without a location leaves the map and venue text
                // untouched.
                if (location != null) {	
                	showEventMapDetails(location);
                	
                	// E.g. event "Open Mic" at location "Blue Room" reads "Open Mic at Blue Room".
                	venuePlace.setText(event.getEventName() + " at " + location.getName());
                	venueAddress.setText(LocationHelper.getLocationAddress(location));
                	
                } 
            }
            if (user != null && event != null) {
            	if(event.getAttending_friends() == null || 
            			(event.getAttending_friends() != null && event.getAttending_friends().length == 0)) {
                    loading.setVisibility(View.INVISIBLE);
               		noResultsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

	/**
	 * Centres the map on the venue and adds a pin. GeoPoint takes microdegrees, so each coordinate
	 * is multiplied by a million and truncated; e.g. latitude 40.7128 becomes 40712800.
	 */
	private void showEventMapDetails(Location location) {
		//set the x,y geo point
		currentLocation = new GeoPoint(
				(int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));

		//show the mapview
		MapView mapView = (MapView) findViewById(R.id.mapview1);
		MapController mapController = mapView.getController();
		mapController.setZoom(DEFAULT_ZOOM_LEVEL); //Default Zoom level
		mapController.setCenter(currentLocation);

		Drawable drawable = getResources().getDrawable(R.drawable.map_pin_selected);
		List<Overlay> mapOverlays = mapView.getOverlays();
		// A new overlay holding one item is appended on each call; overlays already on the map are
		// not removed.
		MapItemizedOverlay itemizedOverlay = new MapItemizedOverlay(this, drawable);
		itemizedOverlay.clear();
		
		OverlayItem overlayitem = new OverlayItem(currentLocation, null, null);
		itemizedOverlay.addOverlay(overlayitem);
		
		mapOverlays.add(itemizedOverlay);			
		countMeIn = (ImageButton) findViewById(R.id.countMeIn);
		
	}

	@Override
	public void showError(String message) {
        // Shows a non-cancelable alert whose OK button only dismisses it, and a null or blank
        // message falls back to the unknown-error string. BadTokenException comes when the window
        // is no longer valid, e.g. the activity finished before a command result arrived, and the
        // error is then dropped.
        try {
            if (message == null || message.trim().length() <= 0) {
                message = getString(R.string.error_unknown);
            }
            
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setMessage(message)
                    .setCancelable(false);
            AlertDialog alert = alt_bld.create();
            alert.setTitle(getString(R.string.error));
            alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        } catch (android.view.WindowManager.BadTokenException be) {
            // Ignore
        }
    }
    
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Runs on every resume, so coming back from another screen reloads the friends list; without a
     * user or attending friends no request starts and the location handler swaps the spinner
     * instead.
     */
    protected void onResume() {
        super.onResume();
        if(user != null && event!=null && event.getAttending_friends()!=null && event.getAttending_friends().length > 0) {
        	GetFriendsAttendingAnEvent command = new GetFriendsAttendingAnEvent(EventDetailsActivity.this, attendingFriendsCommandHandler, null, user, event.getAttending_friends());
			command.execute();
        }
    }
    
    /**
     * On error the spinner gives way to the no-results view; on success the shape of the response
     * depends on how many friend ids were sent.
     */
    CommandViewHandler attendingFriendsCommandHandler = new CommandViewHandler() {
        public void onPostExecute(FenneVioApiResponse response, View view) {
            if (response.isError()) {
                showError(response.getErrorMessage());
                loading.setVisibility(View.INVISIBLE);
                noResultsLayout.setVisibility(View.VISIBLE);
            } else {	
            	ArrayList<User> attendingFriends;
            	// This check is necessary as when we invoke this command with just 1 arg,
                // we dont get the getSearchUsers
                if (event.getAttending_friends().length == 1) {
                    attendingFriends = new ArrayList<User>();
                    attendingFriends.add(response.getUser());
                } else {
                    attendingFriends = response.getSearchUsers();
                }
                
            	// Drops the current user from the list by id before it is shown.
            	for(int i=0; i<attendingFriends.size(); i++) {
                	User attnUser = attendingFriends.get(i);
                	if(attnUser.getId() == user.getId()) {
                		attendingFriends.remove(i);
                	}
                }
            	
                showUsersList(attendingFriends);
            }
        }
    };
    
    /**
     * Hides the spinner, then shows the no-results view for an empty list or binds the list to a
     * UserAdapter built with the last known location and the current user. A null list takes the
     * binding branch. Any exception is printed, leaving the spinner hidden and the other views as
     * they were.
     */
    public void showUsersList(ArrayList<User> attendingFriends) {
        try {
            loading.setVisibility(View.GONE);
            if (attendingFriends != null && attendingFriends.size() == 0) {
                attendingFriendsList.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
            } else {
            	attendingFriendsList.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);
                userAdapter = new UserAdapter(this, R.layout.friends_detail_row,
                        attendingFriends, application.getLocationListener().getLastKnownLocation(), user);
                attendingFriendsList.setAdapter(userAdapter);
                attendingFriendsList.setTextFilterEnabled(true);
                // A tapped row opens that user's info screen with the invite option turned off.
                attendingFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(EventDetailsActivity.this, UserInfoActivity.class);
						intent.putExtra(getString(R.string.friend_intent), (Parcelable) attendingFriendsList.getItemAtPosition(position));
						intent.putExtra(getString(R.string.intent_show_invite_friend), false);
						startActivity(intent);
					}
				});            
            }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected boolean isRouteDisplayed() {
		// The map only shows a venue pin, never a route.
		return false;
	}

	/**
	 * Android caches dialogs created here for showDialog, so the share dialog is built once; any
	 * other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

        switch (id) {
        case SHARE_DIALOG_LIST:
        	// Rows come from getItems, and their positions line up with the which values
        	// shareDialogListener checks.
        	ItemsAdapter adapter = new ItemsAdapter(this, R.layout.share_list_view, getItems(), R.layout.sharedialoglist);  
        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
        		.setTitle(R.string.shareDialogTitle)        
        		.setIcon(null)
        		.setItems(R.array.shareDialogListItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	String[] items = getResources().getStringArray(R.array.shareDialogListItems);
                        new AlertDialog.Builder(EventDetailsActivity.this)
                                .setMessage("You selected: " + which + " , " + items[which])
                                .show();
                    }
                })
        		.setAdapter(adapter, shareDialogListener());
            dialog = builder.create();
            break;
        }

        return dialog;
	}
	
	/**
	 * Order matters: index 0 is email and index 1 SMS, since ItemsAdapter picks icons and
	 * shareDialogListener picks actions by position.
	 */
	private ArrayList<String> getItems() {
		ArrayList<String> items = new ArrayList<String>();
		
		items.add("Email");
		items.add("SMS");
		
		return items;
	}
	
	private ArrayList<String> getAttendingFriendsList() {
		ArrayList<String> items = new ArrayList<String>();
		
		items.add("Jamie Doe");
		items.add("Casey Roe");
		items.add("Exampleton");
		items.add("Friends 4");
		
		return items;
	}

	/**
	 * Position 0 sends email; any other position sends an SMS.
	 */
	private DialogInterface.OnClickListener shareDialogListener() {
		return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgInterface, int which) {
            	if(which==0){
            		invokeEmail();
            	} else {
            		invokeSMS();
            	}
            }
          };
	}

	/**
	 * Binds share labels into rows inflated from layoutID, reusing convertView when one is given;
	 * position 0 gets the email icon and every other position the SMS icon.
	 */
	public class ItemsAdapter extends ArrayAdapter<String>
	{
	    private ArrayList<String> items;
	    Context context;
	    int layoutID;

	    public ItemsAdapter(Context context, int textViewResourceId,
	            ArrayList<String> items, int layoutID) {
	        super(context, textViewResourceId, items);
	        this.context = context;
	        this.items = items;
	        this.layoutID = layoutID;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        if(view == null)
	        {               
	            // As an inner class it uses the activity's inflater service, and rows are inflated
	            // without a parent.
	            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(layoutID, null);
	        }

	        String itemValue = items.get(position);
	        if(itemValue != null) {
	                ImageView imgView = (ImageView) view.findViewById(R.id.imgShare);
	                // Each view is null-checked, so a row layout lacking imgShare or txtShare just
	                // skips that part.
	                if(imgView != null){
	                	if(position==0)
	                		imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.email_icon));
	                	else
	                		imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.sms_icon));
	                	
	                }
	                TextView txtView = (TextView) view.findViewById(R.id.txtShare);                
	                if(txtView != null){
	                	txtView.setText(itemValue);
	                }
	        }
	        return view;
	    }
	}
	
	
	/**
	 * Binds plain strings into the txt_attendingFriends text of rows inflated from layoutID,
	 * reusing convertView when one is given.
	 */
	public class AttendingFriendsAdapter extends ArrayAdapter<String>
	{
	    private ArrayList<String> items;
	    Context context;
	    int layoutID;

	    public AttendingFriendsAdapter(Context context, int textViewResourceId,
	            ArrayList<String> items, int layoutID) {
	        super(context, textViewResourceId, items);
	        this.context = context;
	        this.items = items;
	        this.layoutID = layoutID;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        if(view == null)
	        {               
	            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(layoutID, null);
	        }

	        String itemValue = items.get(position);
	        if(itemValue != null) {
	                TextView txtView = (TextView) view.findViewById(R.id.txt_attendingFriends);                
	                if(txtView != null){
	                	txtView.setText(itemValue);
	                }
	        }
	        return view;
	    }
	}

	/**
	 * The message/rfc822 type limits the chooser to apps that handle email; the subject is a
	 * string resource and the body comes from getDefaultMsg.
	 */
	private void invokeEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getDefaultMsg());
		emailIntent.setType("message/rfc822");        
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	private void invokeSMS() {
		mDialogHandler.showCustomSMSDialog(getDefaultMsg());
	}

	/**
	 * Gives "<venue> is hosting <event>" once the venue has loaded, else just the event name; e.g.
	 * "Blue Room is hosting Open Mic".
	 */
	private String getDefaultMsg() {
		StringBuilder builder = new StringBuilder();
		if(location != null) {
			builder.append(location.getName()).append(" is hosting ");            					
		}
		builder.append(event.getEventName());                					
		return builder.toString();
	}

	@Override
	public void setRunningTask(AsyncTask runningTask) {
		this.runningTask=runningTask;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater(); inflater.inflate(R.menu.event_options_menu, menu);
	    return true;
	}

	/**
	 * Wallet needs a logged-in user and otherwise shows the not-logged-in dialog; share opens the
	 * managed share dialog. Every item, known or not, is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.wallet:
				if (user.isLoggedIn()) {
		    	    mActivityHelper.startWalletScreen();
		    	} else {
		    	    mDialogHandler.showNotLoggedInDialog();
		    	}
		        break;
			case R.id.share:
				showDialog(SHARE_DIALOG_LIST);
				break;
			default:
				
				break;
		}
		return true;
	}

	public Event getEvent() {
		return event;
	}

	/**
	 * Changing the event after onCreate does not refresh the views already filled from it.
	 */
	public void setEvent(Event event) {
		this.event = event;
	}
}
