package com.fennevio.android.karaoke;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennevio.android.adapter.EventAdapter;
import com.fennevio.android.business.Event;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetKaraokeEventsAroundMeCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.FenneVioLocationListener;
import com.fennevio.android.command.UpcomingKaraokeEventCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventsActivity extends FenneVioActivity {

	/**
	 * ListView adapter
	 */
	private EventAdapter eventAdapter;

	/**
	 * Linear layout to show while the events are being obtained.
	 */
	private LinearLayout loading;

	/**
	 * When no results are found, we show this layout
	 */
	private RelativeLayout noResultsLayout;

	/**
	 * The ListView that contains the events.
	 */
	private ListView eventsList;


	/**
	 * Binds the loading, no-results and list views that every handler uses later. Loading is left
	 * visible because onPostCreate starts a request right after.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events);
		headerTitle.setText(R.string.myeventsTitle);
		loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(LinearLayout.VISIBLE);
		noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);
		ImageView btnIamin = (ImageView) findViewById(R.id.btnIamin);
		btnIamin.setSelected(true);
		
		eventsList = (ListView) findViewById(R.id.eventsList);
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}

	/**
	 * When the user clicks the button with "I am in", we show the user's upcoming events in the list.
	 */
	public View.OnClickListener iamAllListener = new View.OnClickListener() {
		public void onClick(View v) {
			loading.setVisibility(LinearLayout.VISIBLE);
			ImageView btnIamin = (ImageView)findViewById(R.id.btnIamin);
			ImageView btnViewall = (ImageView)findViewById(R.id.btnViewall);
			
			btnIamin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_iamin_enable));
			btnViewall.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_viewall_normal));
			
			// Location updates are removed before switching back to upcoming events, which use no
			// location. Both modes end in showEventsList.
			application.locationListener.removeUpdates();
			UpcomingKaraokeEventCommand karaokeEventCommand = new UpcomingKaraokeEventCommand(EventsActivity.this, locationEventsCommandHandler, user);
			karaokeEventCommand.execute();
		}
	};

	/**
	 * When the user clicks the button with "View all", we show all the events.
	 */
	public View.OnClickListener viewAllListener = new View.OnClickListener() {
		public void onClick(View v) {
			loading.setVisibility(LinearLayout.VISIBLE);
			ImageView btnIamin = (ImageView)findViewById(R.id.btnIamin);
			ImageView btnViewall = (ImageView)findViewById(R.id.btnViewall);

			btnIamin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_iamin_normal));
			btnViewall.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_viewall_enable));
			// Only asks for a location here. The request itself is made from locationResult once a
			// location arrives, and loading stays visible until then.
			application.locationListener.getLocation(locationResult);	
		}
	};
	
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		ImageView btnIamin = (ImageView)findViewById(R.id.btnIamin);
		ImageView btnViewall = (ImageView)findViewById(R.id.btnViewall);

		btnIamin.setOnClickListener(iamAllListener);
		btnViewall.setOnClickListener(viewAllListener);
		
		btnIamin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_iamin_enable));
		btnViewall.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_viewall_normal));
		
		UpcomingKaraokeEventCommand karaokeEventCommand = new UpcomingKaraokeEventCommand(EventsActivity.this, locationEventsCommandHandler, user);
		karaokeEventCommand.execute();
	}
	
	/**
	 * When the location is obtained this is the callback we get with it.
	 */
	public FenneVioLocationListener.LocationResult locationResult = new FenneVioLocationListener.LocationResult() {
		public void gotLocation(final Location location) {
			// With no location or no logged-in user, updates are stopped, no request is sent and
			// the list shows no results.
			if(location != null && user.isLoggedIn()){
				// The nearby request starts on a new thread rather than on the thread that
				// delivers the location. Its result comes back through
				// mGetKaraokeEventsAroundMeHandler.
				new Thread(new Runnable() {
					public void run() {
						invokeGetKaraokeEventsAroundMe(location);   					
					}
				}).start();
			}else{
				application.locationListener.removeUpdates();
				showEventsList(new ArrayList<Event>());
			}
		}
	};

	CommandHandler locationEventsCommandHandler = new CommandHandler(){

		@Override
		public void onPostExecute(FenneVioApiResponse response) {			
			if(response.isError()){
				loading.setVisibility(LinearLayout.INVISIBLE);
				showError(response.getErrorMessage());
			}else{
				ArrayList<Event> events = response.getLocationEvents();

				//The server is providing start - time in GMT. We need to adapt that.
		        for (int i=0; i<events.size(); i++){
		        	Event event = events.get(i);
		        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		        	Calendar cal = Calendar.getInstance();
		        	TimeZone localTime = cal.getTimeZone();
		        	simpleDateFormat.setTimeZone(localTime);
		        	SimpleDateFormat gmtFormat = new SimpleDateFormat("HH:mm:ss");
		        	TimeZone gmtTime = TimeZone.getTimeZone("GMT");
		        	// Parsing uses GMT, set last here, while gmtFormat keeps the device's default
		        	// zone, so each time is shifted from GMT to local time. With a fixed GMT+2
		        	// default zone, "20:00:00" becomes "22:00:00".
		        	simpleDateFormat.setTimeZone(gmtTime);
		        	try {
		        		// If the start time fails to parse, neither time changes; if only the end
		        		// time fails, the start is already converted. The event stays in the list
		        		// either way.
		        		Date startLocalTime = simpleDateFormat.parse(event.getStartTime());
		        		event.setStartTime(gmtFormat.format(startLocalTime));
		        		Date endLocalTime = simpleDateFormat.parse(event.getEndTime());
		        		event.setEndTime(gmtFormat.format(endLocalTime));
		        	} catch (ParseException e) {
		        		e.printStackTrace();
		        	} 
		        }
				showEventsList(events);
			}

		}

	};
	
	/**
	 * This is how we actually show the list once it has been obtained.
	 * @param resultEvents - The events we have gotten from the server.
	 */
	public void showEventsList(ArrayList<Event> resultEvents){
		// An empty list, whether from the failed location check or from the server, shows the
		// no-results view and hides the list.
		if(resultEvents.size()==0){
			loading.setVisibility(LinearLayout.GONE);
			noResultsLayout.setVisibility(LinearLayout.VISIBLE);
			eventsList.setVisibility(LinearLayout.GONE);
		}else{
			//Hide the loading gif.
			loading.setVisibility(LinearLayout.GONE);
			noResultsLayout.setVisibility(LinearLayout.GONE);
			eventsList.setVisibility(LinearLayout.VISIBLE);

			// A new adapter is built on each call and replaces the previous list contents.
			eventAdapter = new EventAdapter(EventsActivity.this, R.layout.karaoke_events_aroundme_row, resultEvents, false, user);		  
			eventsList.setAdapter(eventAdapter);
			

			eventsList.setTextFilterEnabled(true);
			eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Event event = (Event)eventsList.getItemAtPosition(position);
					Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
					// The tapped event and the current user go to EventDetailsActivity as extras
					// under these keys. The casts require both objects to be Parcelable.
					intent.putExtra("com.fennevio.android.karaoke.event", (Parcelable)event);
					intent.putExtra("com.fennevio.android.karaoke.user", (Parcelable)user);
					startActivity(intent);
				}
			});
		}
	}
	
    /**
     * Receives the nearby-events result and hides the loading view first in both outcomes. It then
     * converts the times the same way as locationEventsCommandHandler and shows the list, or shows
     * the error.
     */
    private CommandHandler mGetKaraokeEventsAroundMeHandler = new CommandHandler(){
    	
    	public void onPostExecute(FenneVioApiResponse response) {
    		loading.setVisibility(LinearLayout.GONE);
    		if(!response.isError()){
    			ArrayList<Event> mEvents = response.getLocationEvents();
		        
		        //The server is providing start - time in GMT. We need to adapt that.
		        for (int i=0; i<mEvents.size(); i++){
		        	Event event = mEvents.get(i);
		        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		        	Calendar cal = Calendar.getInstance();
		        	TimeZone localTime = cal.getTimeZone();
		        	simpleDateFormat.setTimeZone(localTime);
		        	SimpleDateFormat gmtFormat = new SimpleDateFormat("HH:mm:ss");
		        	TimeZone gmtTime = TimeZone.getTimeZone("GMT");
		        	simpleDateFormat.setTimeZone(gmtTime);
		        	try {
		        		Date startLocalTime = simpleDateFormat.parse(event.getStartTime());
		        		event.setStartTime(gmtFormat.format(startLocalTime));
		        		Date endLocalTime = simpleDateFormat.parse(event.getEndTime());
		        		event.setEndTime(gmtFormat.format(endLocalTime));
		        	} catch (ParseException e) {
		        		e.printStackTrace();
		        	} 
		        }
    			
		        showEventsList(mEvents);
    		}else{
    			showError(response.getErrorMessage());
    		}
        }
    };
	
	/**
	 * Invokes the API to get karaoke events around the given location that are known to the server.
	 *
	 * @param location - Where to find events.
	 */
	private void invokeGetKaraokeEventsAroundMe(Location location){	
		
		// The same fix serves as both the search centre and the user's position. Accuracy, in
		// metres, is rounded to a whole number, so 12.6 becomes "13".
		Bundle params = new Bundle();
    	params.putString(getString(R.string.get_karaoke_events_latitude), String.valueOf(location.getLatitude()));
    	params.putString(getString(R.string.get_karaoke_events_longitude), String.valueOf(location.getLongitude()));
    	params.putString(getString(R.string.get_karaoke_events_user_latitude), String.valueOf(location.getLatitude()));
    	params.putString(getString(R.string.get_karaoke_events_user_longitude), String.valueOf(location.getLongitude()));
    	params.putString(getString(R.string.get_karaoke_events_user_horizontal_accuracy), String.valueOf(java.lang.Math.round(location.getAccuracy())));
    	// Sends limit 200 and offset 0 as fixed paging values.
    	params.putString("limit", "200");
    	params.putString("offset", "0");
    	
    	GetKaraokeEventsAroundMeCommand command = new GetKaraokeEventsAroundMeCommand(this, mGetKaraokeEventsAroundMeHandler, user, params);
    	command.execute();
		
	}

	// Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.myfriends_option_menu, menu);
		return true;
	}

	/**
	 * Only the wallet item has an action, but true is returned for every item, so every selection
	 * is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.wallet_option:
			mActivityHelper.startWalletScreen();
			break;
		}

		return true;
	}

}
