/*
 * Shows one venue: its name, address and phone, a fixed map with a pin, and the scheduled karaoke
 * events fetched for it. The venue arrives as a Parcelable in the launching intent, along with an
 * optional line-up song and a "frm_share" flag. init builds all views in onCreate, and each
 * onResume fetches the events again through GetLocationEventsCommand, whose handler fills the
 * list. The check-in button either checks in to the venue's karaoke device, asking the user to
 * pick one when several exist, or, when the user is already checked in here, opens the wallet
 * transfer screen. A successful check-in switches the button to the wallet role and shows the
 * check-in dialog with the line-up song.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.fennevio.android.adapter.EventAdapter;
import com.fennevio.android.business.Device;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.command.CheckInCommand;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetLocationEventsCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.LocationHelper;
import com.fennevio.android.utils.MapItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class LocationsDetails extends FenneVioMapActivity{
	
	private LinearLayout loading;
	private RelativeLayout noResultsLayout;
	
	private Location location;
	private ListView scheduledKaraokeList;
	
	private MapView mapView;
	private Button btnCheckIn;
	private Button btnCheckInDial;
	/**
	 * Zoom applied when the map is centered on the venue pin.
	 */
	final int DEFAULT_ZOOM_LEVEL = 15;
	private EventAdapter eventAdapter;
	/**
	 * Set in init when the line-up extra is present; passed with the song to the check-in dialog
	 * after a successful check-in.
	 */
	private boolean hasToLineUp = false;

	private SongsExtra mSongExtraForLineUp; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The loading view becomes visible after onCreate and stays until the events handler hides
		// it.
		this.loading = (LinearLayout)findViewById(R.id.loading);
		this.loading.setVisibility(View.VISIBLE);
		this.noResultsLayout = (RelativeLayout)findViewById(R.id.no_results);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		invokeGetLocationAPI();
	}
	
	private void init() {
		this.setContentView(R.layout.location_details);
		boolean showShareDialog = false;
		Intent intent = getIntent();
		if(intent != null){
			if(intent.hasExtra("has to add to line yp")){
				hasToLineUp = true;
				mSongExtraForLineUp = (SongsExtra)intent.getExtras().get("has to add to line yp");
			}
		}
		
		// The venue is read under the R.string.location_intent key, the same key LocationsActivity
		// uses when it starts this screen.
		Bundle bundle = intent.getExtras();
		
		if(bundle != null){
			location = bundle.getParcelable(getString(R.string.location_intent));
			// getBoolean returns false when "frm_share" is absent; when it is true, the check-in
			// dialog opens at the end of init.
			showShareDialog = bundle.getBoolean("frm_share");
		}
		
		ImageButton venuesButton = (ImageButton)findViewById(R.id.venues);
		venuesButton.setBackgroundResource(R.drawable.ic_location_hover);
		
		headerTitle.setText(R.string.locationDetailsTitle);

		// init views
		this.scheduledKaraokeList = (ListView)findViewById(R.id.karaoke_scheduled_list);
		this.btnCheckIn = (Button)findViewById(R.id.btn_check_in);
		// If the user's current check-in is at this same venue id, the button adds credits instead
		// of checking in again.
		if(this.user.getCheckin() != null && this.user.getCheckin().getLocation() != null && this.user.getCheckin().getLocation().getLocationId() == this.location.getLocationId()) {
			btnCheckIn.setText(getString(R.string.button_add_credits));
			btnCheckIn.setOnClickListener(mAddCreditsListener);
		} else {
			btnCheckIn.setText(getString(R.string.check_in));
			btnCheckIn.setOnClickListener(mCheckInListener);
		}
		
		this.btnCheckInDial = (Button)findViewById(R.id.btn_call_phone_number);
		btnCheckInDial.setText(location.getPhoneNumber());
		
		
		btnCheckInDial.setOnClickListener(mCheckInDialListener);
		
		TextView txtLocationName = (TextView)findViewById(R.id.txt_location_name);
		txtLocationName.setText(location.getName());
		
		TextView txtLocationAddr = (TextView)findViewById(R.id.txt_location_address);
		txtLocationAddr.setText(com.fennevio.android.utils.LocationHelper.getLocationAddress(location));

		LinearLayout mapLayout = (LinearLayout)findViewById(R.id.lytLocationsMap);
		// The map view is built in code with the key from the settings; without zoom controls or
		// clicks it acts as a static preview.
		this.mapView = new MapView(this, FenneVioApplication.getSettings().getGoogleMapsKey());
		this.mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.mapView.setBuiltInZoomControls(false);
		this.mapView.setClickable(false);
		mapLayout.addView(this.mapView);
				
		setOverlayPin();		
		if(showShareDialog) mDialogHandler.showCheckInDialog(user, false, null, true);
	}
	
	/**
	 * Converts the venue to micro-degrees the same way as LocationsActivity (for example 40.75 ×
	 * 1E6 gives 40750000, truncated by intValue), drops one pin there, and centers the map on it
	 * at DEFAULT_ZOOM_LEVEL.
	 */
	private void setOverlayPin(){
		List<Overlay> mapOverlays = this.mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin_selected);
		MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(this,
            drawable);
    
		itemizedoverlay.clear();
		
		Double geoLat = location.getLatitude() * 1E6;
		Double geoLng = location.getLongitude() *  1E6;
		
		GeoPoint currentLoc = new GeoPoint(geoLat.intValue(), geoLng.intValue());
		OverlayItem overlayitem = new OverlayItem(currentLoc, null, null);     
		
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		
		MapController mapController = mapView.getController();
		mapController.setZoom(DEFAULT_ZOOM_LEVEL);
		mapController.setCenter(currentLoc);
	}	

	/**
	 * The loading view is hidden for both outcomes; on an error the list is hidden and the
	 * no-results view and the message are shown.
	 */
	CommandHandler locationEventsCommandHandler = new CommandHandler() {
		@Override
		public void onPostExecute(FenneVioApiResponse response) {
			//Events received, the loading indicator is no longer needed
        	LocationsDetails.this.loading.setVisibility(View.GONE);
        	
        if(response.isError()){
        	LocationsDetails.this.scheduledKaraokeList.setVisibility(View.GONE);
            LocationsDetails.this.noResultsLayout.setVisibility(View.VISIBLE);
			showError(response.getErrorMessage());
        }else{
        	showEventsList(response.getLocationEvents());
        }
	  }
	};
	
	/**
	 * Called on every resume, so events are fetched again after returning from the event, wallet
	 * or dial screens. With no venue, a toast is shown and no request is made.
	 */
	private void invokeGetLocationAPI() {
		if(location != null){
			GetLocationEventsCommand locEventsCom = new GetLocationEventsCommand(this, locationEventsCommandHandler, user, location.getLocationId());
			locEventsCom.execute();
		}else{
			Toast.makeText(this, "No Events found for this location", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * A signed-out user gets a message whose button opens the home screen. Otherwise only
	 * karaoke-enabled devices count: for devices A (enabled), B (disabled) and C (enabled) the
	 * count is 2, so a picker lists A and C. With one, it checks in directly; with none, or no
	 * device list, a toast is shown.
	 */
	private OnClickListener mCheckInListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (!user.isLoggedIn()) {
				showMessage("Error", "You must sign in to access this feature. Don't have an account? Create now.", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	mActivityHelper.startHomeScreen();
		            }
		        });	
			} else {
				if(user != null && location != null && location.getDevices() != null && location.getDevices().size() >0){
					int deviceKaraokeEnabledCount = 0;
					ArrayList<Device> mKaraokeEnabledDevice = new ArrayList<Device>();
					Device mCurrentCheckInDevice = null;
					for(Device device : location.getDevices()){
						if(device.getKaraokeEnabled()){
							deviceKaraokeEnabledCount++;
							// After the loop this holds the last enabled device; it is used only
							// when the count is 1, where it is the single one.
							mCurrentCheckInDevice = device;
							mKaraokeEnabledDevice.add(device);
						}
					}
					if(deviceKaraokeEnabledCount>1){
						// Show Devices list
						showMultipleDevice(mKaraokeEnabledDevice);
					}else if (deviceKaraokeEnabledCount == 1) {
						// Execute CheckIn command
						executeDeviceCommand(mCurrentCheckInDevice);
					}else{
						Toast.makeText(LocationsDetails.this, "No Device available", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(LocationsDetails.this, "No Device available", Toast.LENGTH_SHORT).show();
				}
			}
		}	
	};
	
	private OnClickListener mCheckInDialListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent dial = new Intent();
			dial.setAction("android.intent.action.CALL");
			// ACTION_CALL with a tel: URI places the call directly instead of opening the dialer,
			// which requires the CALL_PHONE permission.
			dial.setData(Uri.parse("tel:" + location.getPhoneNumber()));
			startActivity(dial);			
		}
	};

	/**
	 * Acts only on success; an error response changes nothing here. The venue is stored in the
	 * static FenneVioActivity.shareLocation and the static songsExtra is cleared before the dialog
	 * opens.
	 */
	CommandHandler checkinCommandHandler = new CommandHandler() {
		@Override
		public void onPostExecute(FenneVioApiResponse response){
			if(!response.isError()){
				btnCheckIn.setText(getString(R.string.button_add_credits));
				btnCheckIn.setOnClickListener(mAddCreditsListener);
				setupFooter();
				FenneVioActivity.shareLocation = location;
				FenneVioActivity.songsExtra = null;
				mDialogHandler.showCheckInDialog(user, hasToLineUp, mSongExtraForLineUp, false);
			}
		}
	};
	
	public void executeDeviceCommand(Device mCurrentCheckInDevice){
		if(mCurrentCheckInDevice != null){
			// The device id is sent to the check-in command as a string.
			CheckInCommand checkinCom = new CheckInCommand(LocationsDetails.this, checkinCommandHandler, user, String.valueOf(mCurrentCheckInDevice.getId()));
			checkinCom.execute();
		}else{
			Toast.makeText(LocationsDetails.this, "No Device available", Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * The picker lists device descriptions. A choice is mapped back by case-insensitive
	 * description match over the listed karaoke devices, and the first match wins, so devices
	 * with the same description resolve to the first one.
	 */
	private void showMultipleDevice(ArrayList<Device> mKaraokeEnabledDevice){
		final ArrayList<String> multipleDevice = new ArrayList<String>();
		for(Device device : mKaraokeEnabledDevice){
			multipleDevice.add(device.getDescription());
		}
		DialogInterface.OnClickListener mMulitpleChoiceDeviceListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try{
					if(location != null){
						// which indexes multipleDevice, built in the same order as
						// mKaraokeEnabledDevice. Any exception raised here is caught and printed,
						// so the dialog just closes.
						String mSelectedDevice = multipleDevice.get(which);
						for (Device mEnabledDevice : mKaraokeEnabledDevice) {
							if(mSelectedDevice != null && mSelectedDevice.equalsIgnoreCase(mEnabledDevice.getDescription())) {
								executeDeviceCommand(mEnabledDevice);
								break;
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please select a Device");
		builder.setItems(multipleDevice.toArray(new String[multipleDevice.size()]), mMulitpleChoiceDeviceListener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Expects a non-null list. An empty list shows the no-results view; otherwise each row opens
	 * the event details with the event and the user as Parcelables.
	 */
	public void showEventsList(ArrayList<Event> resultEvents) {
		if(resultEvents.size() == 0) {
			// show no scheduled karaoke info
			this.noResultsLayout.setVisibility(View.VISIBLE);
			this.scheduledKaraokeList.setVisibility(View.GONE);
		} else {
			// show list of scheduled karaoke info
			this.scheduledKaraokeList.setVisibility(View.VISIBLE);
			this.noResultsLayout.setVisibility(View.GONE);
			this.eventAdapter = new EventAdapter(this, R.layout.karaoke_events_aroundme_row, resultEvents, true, this.user);
			this.scheduledKaraokeList.setAdapter(this.eventAdapter);
           
			//Adding event to each item
			this.scheduledKaraokeList.setTextFilterEnabled(true);
            this.scheduledKaraokeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                	// The item comes from the adapter and must be an Event that is also Parcelable
                	// for the cast below.
                	Event event = (Event)scheduledKaraokeList.getItemAtPosition(position);
                  
                	Intent intent = new Intent(LocationsDetails.this, EventDetailsActivity.class);
					intent.putExtra("com.fennevio.android.karaoke.event", (Parcelable)event);
					intent.putExtra("com.fennevio.android.karaoke.user", (Parcelable)user);
					startActivity(intent);
                }
            });
		}
	}
	
	//Click listener for adding credits
	private android.view.View.OnClickListener mAddCreditsListener = new OnClickListener() {
		public void onClick(View v) {			
			// Opens the wallet transfer screen with returnToBase set, started for a result with
			// request code 0.
			Intent newIntent = new Intent(v.getContext(), WalletTransferActivity.class);
			newIntent.putExtra("returnToBase", true);
			startActivityForResult(newIntent, 0);
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.myfriends_option_menu, menu);
		return true;
	}
	/**
	 * Only the wallet item is handled; a signed-out user sees an error message. Returns true for
	 * every item id.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.wallet_option:
			if(user.isLoggedIn()){
				mActivityHelper.startWalletScreen();
			}else{
				showError("You must sign in to access this feature. Don't have an account? Create now.");
			}
			break;
		default:
			break;
		}
		return true;
	}
}
