/*
 * Lists karaoke venues near the device's position, with a toggle that opens a map screen instead.
 * On resume or a new intent it hides the list, shows the loading view and asks the application's
 * location listener for a fix. The locationResult callback turns the fix into a micro-degree
 * GeoPoint and starts LocationsNearTask, which queries the API off the main thread and passes the
 * venues to showLocationsList. A song extra from the launching intent is carried to the map and
 * venue detail screens so the chosen venue can add it to the line-up. isNewIntent links
 * onNewIntent to the onResume that follows, so a new intent starts one lookup instead of two.
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.fennevio.android.adapter.LocationAdapter;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.FenneVioLocationListener;
import com.fennevio.android.utils.LocationHelper;

import java.util.ArrayList;

public class LocationsActivity extends FenneVioActivity {
	/**
	 * Result count passed to every venue search; the offset passed with it is always 0, so only
	 * the first page is requested.
	 */
	private int MORE_RESULT_LIMIT = 15;
	private ListView locationsList;
	/**
	 * Last venue list returned by LocationsNearTask; the item click listener in showLocationsList
	 * uses its own final reference to the list it was given.
	 */
	ArrayList<com.fennevio.android.business.Location> locationList;
	
	private LinearLayout loading;
	private RelativeLayout noResultsLayout;
	/**
	 * Last fix in micro-degrees, set in gotLocation and passed to LocationsNearTask.
	 */
	private GeoPoint currentLocation;
	
	/**
	 * Set by onNewIntent, which has already started a location lookup. The resume that follows
	 * does not start a second one, and clears it.
	 */
	private boolean isNewIntent = false;
	/**
	 * True when the launching intent carried the line-up extra; the song in mSongExtraForLineUp is
	 * then forwarded to the map and detail screens.
	 */
	private boolean hasToLineUP;

	private SongsExtra mSongExtraForLineUp;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations);
        headerTitle.setText(R.string.locationsTitle); 
        //Storing a reference to the list, loading layout and no results layout
        locationsList = (ListView)findViewById(R.id.locationsList);
		loading = (LinearLayout)findViewById(R.id.loading);
		noResultsLayout = (RelativeLayout)findViewById(R.id.no_results);
		
		ImageButton venuesButton = (ImageButton)findViewById(R.id.venues);
		venuesButton.setBackgroundResource(R.drawable.ic_location_hover);		
		
		Intent mIntent = this.getIntent();
		// The key is used exactly as spelled here by every putExtra and read in this file and in
		// LocationsDetails, so all of them must keep the same string.
		if(mIntent != null && mIntent.hasExtra("has to add to line yp")){
			hasToLineUP = true;
			 mSongExtraForLineUp = (SongsExtra)mIntent.getExtras().get("has to add to line yp");
		}
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        
    	//Click listeners for the 2 islands buttons
    	ImageButton btnLocationList = (ImageButton)this.findViewById(R.id.btnLocationList);
    	ImageButton btnLocationMap = (ImageButton)this.findViewById(R.id.btnLocationMap);
    	btnLocationList.setOnClickListener(locationListListener);
    	btnLocationMap.setOnClickListener(locationMapListener);
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNewIntent = true;
		// The song to add to the line-up comes with the new intent, as in onCreate.
		hasToLineUP = intent.hasExtra("has to add to line yp");
		mSongExtraForLineUp = (SongsExtra)intent.getSerializableExtra("has to add to line yp");
		gpsRequired = true;

		this.locationsList.setVisibility(View.GONE);
		this.loading.setVisibility(View.VISIBLE);
		application.locationListener.getLocation(locationResult);
	}
	
	@Override
	protected void onResume() {
		// Set before super.onResume() runs, so the flag is already in place while the base class
		// resumes.
		if(!isNewIntent)
			gpsRequired = true;
		
		super.onResume();
		
		if(!isNewIntent) {
			this.locationsList.setVisibility(View.GONE);
			this.loading.setVisibility(View.VISIBLE);
			application.locationListener.getLocation(locationResult);
		}
		// Only the resume right after onNewIntent skips the lookup.
		isNewIntent = false;
		
		ImageButton btnLocationList = (ImageButton)this.findViewById(R.id.btnLocationList);
    	ImageButton btnLocationMap = (ImageButton)this.findViewById(R.id.btnLocationMap);
    	btnLocationList.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_list_hover));
    	btnLocationMap.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_map_normal));
    	
    	setupCommonViews(null);
	}
	
	/**
	 * A null fix shows the no-results view. Otherwise degrees become micro-degrees: 51.5 × 1E6 =
	 * 51500000, and intValue truncates toward zero, so 51.5000004 gives 51500000. The GPS warning
	 * is shown in both branches whenever the listener reports itself disabled, even if a fix was
	 * obtained.
	 */
	public FenneVioLocationListener.LocationResult locationResult = new FenneVioLocationListener.LocationResult(){
        @Override
        public void gotLocation(Location location){
        	if(location != null) {
	    		Double geoLat = location.getLatitude();
	    		Double geoLng = location.getLongitude();
	    		geoLat = geoLat*1E6;
	    		geoLng = geoLng*1E6;
	    		currentLocation = new GeoPoint(geoLat.intValue(), geoLng.intValue());
	    		
	    		LocationsNearTask task = new LocationsNearTask();
	            task.execute(currentLocation);
	            setRunningTask(task);

	            // A fix can arrive while the listener reports itself disabled, so the warning
	            // check is separate from the null check.
	            if(application.locationListener.isDisabled()) {
	            	application.setGpsWarningDone();
	            	showGpsEnableMessage();
	            }
        	} else {
        		loading.setVisibility(View.GONE);
    			noResultsLayout.setVisibility(View.VISIBLE);

	            if(application.locationListener.isDisabled()) {
	            	application.setGpsWarningDone();
	            	showGpsEnableMessage();
	            }
        	}
        }
    };
		
	/*
	 *  Called when the user clicks on the list button
	 *  It will show the list of surrounding locations
	 */
	public android.view.View.OnClickListener locationListListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Pressing the list button requests a new fix; the callback then reloads the list
			// through LocationsNearTask.
			application.locationListener.getLocation(locationResult);

			//Toggling the 2 buttons 
			ImageButton btnLocationList = (ImageButton)LocationsActivity.this.findViewById(R.id.btnLocationList);
	    	ImageButton btnLocationMap = (ImageButton)LocationsActivity.this.findViewById(R.id.btnLocationMap);
	    	btnLocationList.setBackgroundDrawable(LocationsActivity.this.getResources().getDrawable(R.drawable.btn_list_hover));
	    	btnLocationMap.setBackgroundDrawable(LocationsActivity.this.getResources().getDrawable(R.drawable.btn_map_normal));
	    	
	    	//Making the list visible
	    	LocationsActivity.this.locationsList.setVisibility(View.VISIBLE);
		}
	};

	/*
	 *  Called when the user clicks on the map button
	 *  It will show the map where all surrounding locations appear
	 */
	public android.view.View.OnClickListener locationMapListener = new View.OnClickListener() {
		public void onClick(View v) {
			//Toggling the 2 buttons 
			ImageButton btnLocationList = (ImageButton)LocationsActivity.this.findViewById(R.id.btnLocationList);
	    	ImageButton btnLocationMap = (ImageButton)LocationsActivity.this.findViewById(R.id.btnLocationMap);
	    	btnLocationList.setBackgroundDrawable(LocationsActivity.this.getResources().getDrawable(R.drawable.btn_list_normal));
	    	btnLocationMap.setBackgroundDrawable(LocationsActivity.this.getResources().getDrawable(R.drawable.btn_map_hover));
	    	
	    	//Hiding the list, we don't need it when displaying/waiting for the map
	    	LocationsActivity.this.locationsList.setVisibility(View.GONE);
			
	    	// The map screen receives the same line-up extra, so the song follows whichever view
	    	// the user picks.
	    	Intent mCurrentIntent = new Intent(LocationsActivity.this, LocationsMapActivity.class);
	    	if(hasToLineUP){
	    		mCurrentIntent.putExtra("has to add to line yp", mSongExtraForLineUp);
	    	}
			startActivity(mCurrentIntent);
		}
	};
	

	/**
	 * Expects a non-null list, since size() is called directly; onPostExecute checks for null
	 * before calling. An empty list shows the no-results view. Otherwise the adapter is built with
	 * the user's distance unit and division factor from LocationHelper.
	 */
	public void showLocationsList(ArrayList<com.fennevio.android.business.Location> locations) {
		final ArrayList<com.fennevio.android.business.Location> locationList = locations;

		loading.setVisibility(View.GONE);
		if(locations.size() == 0) {
			this.noResultsLayout.setVisibility(View.VISIBLE);
			this.locationsList.setVisibility(View.GONE);
		} else {
			this.noResultsLayout.setVisibility(View.GONE);
			this.locationsList.setVisibility(View.VISIBLE);
			
			Context context = getApplicationContext();			
			locationsList.setAdapter(new LocationAdapter(this, this, user, R.layout.locations_list_item_row, locations, LocationHelper.getDistanceMeasurementUnit(this.user, context), LocationHelper.getDistanceMeasurementDivisonFactor(this.user, context)));
			
			locationsList.setTextFilterEnabled(true);
			locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                Intent myIntent = new Intent(view.getContext(), LocationsDetails.class);
	                // position indexes the list captured above, so a click opens the venue that
	                // was shown even if the locationList field is replaced later. Each element
	                // must be Parcelable at runtime for the cast.
	                myIntent.putExtra(getString(R.string.location_intent), (Parcelable)locationList.get(position));
	                if(hasToLineUP){
	                	myIntent.putExtra("has to add to line yp", mSongExtraForLineUp);
	                }
	                LocationsActivity.this.startActivityForResult(myIntent,0);
	            }
	        });
		}		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.location_option_menu, menu);
	    return true;
	}
	
	/**
	 * Returns true for every item id, including unknown ones, so every selection counts as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.manual_check:
	    	mActivityHelper.startManualCheckInScreen();
			break;
	    case R.id.view_events_option:
			mActivityHelper.startEventsScreen();
		break;
	    case R.id.wallet_option:
			// The wallet needs a signed-in user; otherwise the not-logged-in dialog is shown
			// instead.
			if(user.isLoggedIn()){
				mActivityHelper.startWalletScreen();
			}else{
				mDialogHandler.showNotLoggedInDialog();
			}
		break;
	    default:
	    	break;
	    }
	    
	    return true;
	}

	/**
	 * Runs the geo search in the background and updates the views in onPostExecute on the main
	 * thread.
	 */
	private class LocationsNearTask extends AsyncTask<GeoPoint, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(GeoPoint... point) {
			FenneVioApi api = FenneVioApi.getInstance(LocationsActivity.this);			
			// Reverses the conversion in gotLocation: 51500000 / 1E6 = 51.5 degrees.
			return api.locationSearchByGeoCode((point[0].getLatitudeE6()/1E6),(point[0].getLongitudeE6()/1E6), MORE_RESULT_LIMIT, 0, user);
		}
		
		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			// An error response shows no-results plus the server's message; a successful response
			// with a null list shows no-results with no message.
			if(!response.isError()){
	            locationList = response.getLocations();
	            if(locationList != null) {
	            	showLocationsList(locationList);
	            } else {
	            	loading.setVisibility(View.GONE);
	            	noResultsLayout.setVisibility(View.VISIBLE);
	            }
        	}else{
        		loading.setVisibility(View.GONE);
        		noResultsLayout.setVisibility(View.VISIBLE);
        		showError(response.getErrorMessage());
        	}
		}
	}
}
