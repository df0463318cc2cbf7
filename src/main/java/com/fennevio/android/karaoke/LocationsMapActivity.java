/*
 * Shows venues near the user as pins on a map and keeps the pins in step with where the map is
 * panned. onCreate builds the map with three overlays (venue pins, an empty overlay that feeds
 * touches to a double-tap zoom detector, and the user's position) and starts a two-second timer.
 * Whichever comes first, a fix through locationResult or the timer's fixed fallback point, centers
 * the map and starts a LocationsNearTask. Each successful search goes through showLocationsMap,
 * which rebuilds the pins, and every pin-overlay draw compares the map center with mapCenter and
 * starts a new search once the center has moved more than 600 meters. Tapping a pin opens a bubble
 * that leads to the venue's details screen, carrying the line-up song extra when one was passed
 * in.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.FenneVioLocationListener;
import com.fennevio.android.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationsMapActivity extends FenneVioMapActivity {

	/**
	 * Passed as the result count to every locationSearchByGeoCode call made from this screen.
	 */
	private static final int RESULTS_LIMIT = 50;

	private MapController mapController;
	private MapView mapView;

	private List<Overlay> mapOverlays;
	private ArrayList<com.fennevio.android.business.Location> locations;
	private ArrayList<com.fennevio.android.business.Location> newLocations;
	private LocationItemizedOverlay itemizedOverlay;
	private DoubleTapOverlay doubleTapOverlay;
	private FixedMyLocationOverlay myLocation;
	private Drawable marker;
	private Drawable selectedMarker;
	private com.fennevio.android.business.Location selectedLocation;
	private ViewGroup locationBubble;

	private Toast gpsToast;

	/**
	 * Center at which the last search was started; it begins at latitude and longitude 0, so the
	 * first draw of a map centered more than 600 m from that point launches a search.
	 */
	private Location mapCenter;
	/**
	 * Stays null until a fix arrives in locationResult, so searches started by the timer fallback
	 * pass null.
	 */
	private Location currentLocation;
	private GpsTimer timer;

	GestureDetector doubleTapDetector;

	private SongsExtra mSongExtraForLineUp;
	private boolean hasToLineUP = false;

	private final int INITIAL_ZOOM = 14;
	/**
	 * Cleared only when a non-null fix arrives; while true, each onResume asks the listener for a
	 * location again and re-enables the position overlay.
	 */
	private boolean waitingForLocation = true;

	@Override
	public void onPause() {
		super.onPause();
		myLocation.disableMyLocation();
		gpsToast.cancel();
	}

	@Override
	public void onResume() {
		// Set before the super call so the flag is already true when the base onResume runs.
		gpsRequired = true;
		super.onResume();
		if (waitingForLocation) {
			application.locationListener.getLocation(locationResult);
			myLocation.enableMyLocation();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flurryId = "locations_around_me_map_tab";
		locations = new ArrayList<com.fennevio.android.business.Location>();
		RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.locations_map, null);
		LinearLayout mapLayout = (LinearLayout) view.findViewById(R.id.lytLocationsMap);

		mapCenter = new Location("reverseGeocoded");

		mapView = new MapView(this, FenneVioApplication.getSettings().getGoogleMapsKey());
		mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);

        mapLayout.addView(mapView);

        doubleTapDetector = new GestureDetector(new DoubleTapDetector());

		locationBubble = (ViewGroup) View.inflate(this, R.layout.location_map_bubble, null);
		
		ImageButton btnLocations = (ImageButton) view.findViewById(R.id.venues);
		btnLocations.setBackgroundResource(R.drawable.ic_location_hover);
		
		ImageButton btnLocationList = (ImageButton) view.findViewById(R.id.btnLocationList);
		ImageButton btnLocationMap = (ImageButton) view.findViewById(R.id.btnLocationMap);
		btnLocationList.setOnClickListener(locationListListener);
		btnLocationList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_normal));
		btnLocationMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map_hover));
		
		// When launched with the line-up extra, the song is kept and later forwarded to the
		// details screen opened from a bubble.
		if (null != getIntent())
		{
			if (getIntent().hasExtra("has to add to line yp"))
			{
				hasToLineUP = true;
				mSongExtraForLineUp = (SongsExtra) getIntent().getExtras().get("has to add to line yp");
			}
		}
		
		setContentView(view);
        
		// Kept in a field so onPause and each finished search can cancel it.
		gpsToast = Toast.makeText(getApplicationContext(), getText(R.string.getting_location), Toast.LENGTH_LONG);
		gpsToast.show();

		mapController = mapView.getController();

		selectedMarker = getResources().getDrawable(R.drawable.map_pin_selected);
		selectedMarker.setBounds(0, 0, selectedMarker.getIntrinsicWidth(), selectedMarker.getIntrinsicHeight());
		marker = getResources().getDrawable(R.drawable.map_pin_selected);
		// This is the list the map draws from, so adding to it attaches each overlay; the order is
		// pins, double-tap overlay, then the user's position.
		mapOverlays = mapView.getOverlays();
		itemizedOverlay = new LocationItemizedOverlay(marker);
		mapOverlays.add(itemizedOverlay);
		doubleTapOverlay = new DoubleTapOverlay(marker);
		mapOverlays.add(doubleTapOverlay);


		myLocation = new FixedMyLocationOverlay(this, mapView);
		mapOverlays.add(myLocation);
		
		setContentView(view);
		
		// Calls onFinish once after 2000 ms unless a fix cancels it first; the tick interval
		// equals the duration and onTick does nothing.
		timer = new GpsTimer(2000, 2000);
		timer.start();

	}
	
	public void onLocationListClick(View v){
		mActivityHelper.startLocationsActivity();
    }
	
    public void onMapClick(View v){
    	
    	// Opens another instance of this map screen with request code 0.
    	Intent intent = new Intent(v.getContext(),LocationsMapActivity.class);
		startActivityForResult(intent, 0);
    	
    }

	/**
	 * Items are added in list order, so a pin's index in the overlay equals its venue's index in
	 * locations, which onTap relies on.
	 */
	public void showLocationsMap(ArrayList<com.fennevio.android.business.Location> newLocations) {

		itemizedOverlay.clear();
		// This also takes off any open bubble, since onTap adds the bubble as a child view of the
		// map.
		mapView.removeAllViews();
		locations = newLocations;

		for (com.fennevio.android.business.Location loc : locations) {
			
			// Maps points take integer microdegrees: a latitude of 40.5 becomes 40500000, and
			// intValue drops any fraction left after scaling.
			Double geoLat = loc.getLatitude() * 1E6;
			Double geoLng = loc.getLongitude() * 1E6;
			GeoPoint point = new GeoPoint(geoLat.intValue(), geoLng.intValue());
			OverlayItem overlayitem = new OverlayItem(point, "", "");
			itemizedOverlay.addOverlay(overlayitem);
		}

		// The pin overlay was added once in onCreate.
		if (!mapOverlays.contains(itemizedOverlay)) {
			mapOverlays.add(itemizedOverlay);
		}
		// postInvalidate may be called off the UI thread; the redraw runs
		// LocationItemizedOverlay.draw, which searches again only if the center has drifted past
		// 600 m.
		mapView.postInvalidate();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.location_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.manual_check:
			mActivityHelper.startManualCheckInScreen();
			break;
		case R.id.wallet_option:
			if(user.isLoggedIn())
				mActivityHelper.startWalletScreen();
			else
				mDialogHandler.showNotLoggedInDialog();
			break;
		case R.id.view_events_option:
			mActivityHelper.startEventsScreen();
			break;
		}
		
		// True is returned for every item, including ids the switch does not match.
		return true;
	}

	private class LocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		LocationItemizedOverlay(Drawable defaultMarker) {

			// boundCenterBottom anchors each pin's bottom center on its point; populate on the
			// empty list lets the overlay draw before any items exist.
			super(boundCenterBottom(defaultMarker));
			populate();

		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);

			// After every change to the list the focus index is reset to -1 and populate re-reads
			// all items through createItem and size.
			setLastFocusedIndex(-1);
			populate();
		}

		public void clear() {
			mOverlays.clear();
			setLastFocusedIndex(-1);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			super.draw(canvas, mapView, shadow);

			// The distance is measured from where the last search ran, so a slow drag adds up.
			GeoPoint center = mapView.getMapCenter();

			Location location = new Location("reverseGeocoded");
			location.setLatitude(center.getLatitudeE6() / 1E6);
			location.setLongitude(center.getLongitudeE6() / 1E6);

			// distanceTo gives meters: a pan of 0.006 degrees of latitude, about 667 m, starts a
			// search, while smaller pans keep the current pins.
			if (mapCenter.distanceTo(location) > 600) {

				// The running search is cancelled before the new one is registered, and mapCenter
				// moves to the new center at once, before the search returns.
				cancelRuningTask();
				setRunningTask(new LocationsNearTask().execute(center));
				mapCenter = location;
			}
		}

		public boolean onTouchEvent(MotionEvent e, MapView map) {
			// Only actions other than MOVE, DOWN and UP, such as CANCEL, reset the focused pin's
			// marker and close the bubble; returning false passes the event on to other overlays.
			if (e.getAction() != MotionEvent.ACTION_MOVE
					&& e.getAction() != MotionEvent.ACTION_DOWN
					&& e.getAction() != MotionEvent.ACTION_UP) {
				// The size check skips a focus index that no longer fits the current list.
				if (getLastFocusedIndex() != -1 && getLastFocusedIndex() < mOverlays.size()) {
					OverlayItem lastFocusedItem = mOverlays.get(getLastFocusedIndex());
					lastFocusedItem.setMarker(marker);
				}
				mapView.removeView(locationBubble);
			}
			return false;
		}

		public boolean onTap(int index) {
			selectedLocation = locations.get(index);
			ViewGroup bubble = locationBubble;
			

			// The previously selected pin gets the normal marker back and the old bubble is
			// removed before the new one is shown.
			if (getLastFocusedIndex() != -1) {
				OverlayItem lastFocusedItem = mOverlays.get(getLastFocusedIndex());
				lastFocusedItem.setMarker(marker);
			}
			mapView.removeView(locationBubble);
			
			// The one bubble view is reused, so each tap replaces its click listener; the listener
			// reads selectedLocation when clicked, which is the last tapped venue.
			bubble.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					Intent myIntent = new Intent(LocationsMapActivity.this,
							LocationsDetails.class);
					myIntent.putExtra(getString(R.string.location_intent), (Parcelable) selectedLocation);
					
					if (hasToLineUP)
					{
						myIntent.putExtra("has to add to line yp", mSongExtraForLineUp);
					}
					
					LocationsMapActivity.this.startActivity(myIntent);
				}
			});
			
			OverlayItem item = mOverlays.get(index);
			item.setMarker(boundCenterBottom(selectedMarker));

			TextView tv = (TextView) bubble.findViewById(R.id.txtEventName);
			tv.setText(selectedLocation.getName());
			
			TextView tv1 = (TextView) bubble.findViewById(R.id.txtEventAddress);
			tv1.setText(selectedLocation.getAddress1());

			// Offsets scale with screen density: with a factor of 1.5 the bubble sits 187 pixels
			// up and 82 pixels left of the pin's point (125 × 1.5 = 187.5 and 55 × 1.5 = 82.5,
			// truncated by the int cast).
			int deviceSpecifivVerPadding = (int) (125 * LocationHelper.getDensityFactor(LocationsMapActivity.this));
			int deviceSpecifivHorPadding = (int) (55 * LocationHelper.getDensityFactor(LocationsMapActivity.this));

			MapView.LayoutParams geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
					item.getPoint(), -deviceSpecifivHorPadding, -deviceSpecifivVerPadding, 3);

			mapView.addView(bubble, geoLP);
			return true;
		}
	}
	
	// Empty overlay that forwards touch events to the double tap detector.
	private class DoubleTapOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Never filled, so this overlay draws nothing and its size is 0.
		 */
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		DoubleTapOverlay(Drawable defaultMarker) {

			super(boundCenterBottom(defaultMarker));
			populate();

		}


		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
		
		public boolean onTouchEvent (MotionEvent e, MapView map){
			// Every touch reaches the gesture detector first; the returned value comes from the
			// base overlay alone.
			doubleTapDetector.onTouchEvent(e);
			return super.onTouchEvent(e, map);
		}

	}

	// Double Tap detector
	class DoubleTapDetector extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			
			
			MapController mapController = mapView.getController();
			// zoomInFixing zooms in one level while keeping the tapped screen point over the same
			// place on the map.
			mapController.zoomInFixing((int)event.getX(), (int)event.getY());
			
			return super.onDoubleTap(event);
		}

	}

	/**
	 * Sends the selected venue to LocationsActivity after setting its distance from the last known
	 * position.
	 */
	public void onLocationClick(View v) {
		
		Intent myIntent = new Intent(v.getContext(), LocationsActivity.class);
		
		Location lLocation = application.locationListener.getLastKnownLocation();
		
		// With no last known position, the venue keeps whatever distance it already had.
		if (null != lLocation)
		{
			double centerLat = lLocation.getLatitude();
			double centerLng = lLocation.getLongitude();
			double locLatitude = selectedLocation.getLatitude();
			double locLongitude = selectedLocation.getLongitude();
			// Spherical law of cosines on a 6371 km Earth radius, giving meters: two equator
			// points 1 degree of longitude apart give acos(cos 1°) = 0.017453 rad, times 6371000,
			// rounded to 111195 m.
			long distance = Math.round((Math.acos(Math.sin(Math.PI * centerLat/180) * Math.sin(Math.PI * locLatitude/180) + Math.cos(Math.PI * centerLat/180) * Math.cos(Math.PI * locLatitude/180) * Math.cos((centerLng - locLongitude) * Math.PI/180)) * 6371 * 1000));
			selectedLocation.setDistance(distance);
		}
		myIntent.putExtra("com.fennevio.android.location", (Parcelable) selectedLocation);
		startActivityForResult(myIntent, 0);

	}

	private class LocationsNearTask extends
			AsyncTask<GeoPoint, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(GeoPoint... point) {
			FenneVioApi api = FenneVioApi.getInstance(LocationsMapActivity.this);
			// The point is turned back into degrees by dividing by 1E6; currentLocation is null
			// when the search comes from the timer fallback.
			FenneVioApiResponse response = api.locationSearchByGeoCode(point[0].getLatitudeE6() / 1E6, point[0].getLongitudeE6() / 1E6, RESULTS_LIMIT, 0, currentLocation, user);

			if (!response.isError()) {
				// Written on the background thread; onPostExecute shows this task's own response,
				// since a cancelled older task may still write this field.
				newLocations = response.getLocations();
			}

			return response;

		}
		
		protected void onPostExecute(FenneVioApiResponse response) {

			// The toast is cancelled whether the search succeeded or not.
			gpsToast.cancel();
			if (!response.isError()) {
				showLocationsMap(response.getLocations());
			} else {
				// Errors show the response's message in a dialog that only its OK button closes,
				// and that button does nothing else.
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(LocationsMapActivity.this);
				alt_bld.setMessage(response.getErrorMessage()).setCancelable(false);

				AlertDialog alert = alt_bld.create();
				alert.setTitle(getString(R.string.loginErrorTitle));
				alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { }
				});
				alert.show();
			}

		}
	}

	public FenneVioLocationListener.LocationResult locationResult = new FenneVioLocationListener.LocationResult() {
		public void gotLocation(Location location) {
			if (location != null) {
				// A fix stops the fallback timer; if the timer has already fired, this still
				// starts a new search after cancelRuningTask.
				timer.cancel();
				waitingForLocation = false;
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				geoLat = geoLat * 1E6;
				geoLng = geoLng * 1E6;

				GeoPoint geoPoint = new GeoPoint(geoLat.intValue(), geoLng.intValue());

				currentLocation = location;

				// Zoom is set before animating so the map settles at INITIAL_ZOOM centered on the
				// fix.
				mapController.setZoom(INITIAL_ZOOM);
				mapController.animateTo(geoPoint);

				cancelRuningTask();
				setRunningTask(new LocationsNearTask().execute(geoPoint));

			} else {
				
				// A null result leaves the timer running, so unless it has already finished the
				// fallback point still loads after this dialog, and waitingForLocation stays true
				// for the next onResume.
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(LocationsMapActivity.this);
				alt_bld.setMessage(getString(R.string.location_unavailable)).setCancelable(false);
			
        		AlertDialog alert = alt_bld.create();
        		alert.setTitle(getString(R.string.error));
        		alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) { }
				});
        		alert.show();
			}
		};

	};
	
	private class GpsTimer extends CountDownTimer {

		public GpsTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
			// No location arrived in time: fall back to a fixed map position (E6 coordinates)
			Double latitude = 40725405.0;
			Double longitude = -73997898.0;
			GeoPoint geoPoint = new GeoPoint(latitude.intValue(), longitude.intValue());

			mapController.setZoom(INITIAL_ZOOM);
			mapController.animateTo(geoPoint);

			cancelRuningTask();
			setRunningTask(new LocationsNearTask().execute(geoPoint));
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
	
	/**
	 * Bound to the list button in onCreate; starts the list screen without expecting a result.
	 */
	public View.OnClickListener locationListListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent mCurrentIntent = new Intent(LocationsMapActivity.this, LocationsActivity.class);
        	startActivity(mCurrentIntent);
        }
	};

}
