/*
 * Fetches a location's events in the background and writes a one-line summary of the first one
 * into a text view. download hands the work to GetLocationEventsCommand, whose execute starts an
 * AsyncTask and passes it to the activity's setRunningTask. doInBackground calls the API off the
 * UI thread and onPostExecute writes the result on the UI thread. An error response, an empty or
 * null list, or a null first event all show "No Events Available".
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.Event;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.FenneVioCommand;
import com.fennevio.android.utils.EventHelper;

import java.util.ArrayList;

/**
 * Keeps the activity, context and user handed to each command it starts.
 */
public class EventDownloader 
{
    User user;
    Context mContext;
    FenneVioActivity act;
    
    public EventDownloader(FenneVioActivity act, Context context, User user)
    {
        this.user = user;
        mContext = context;
        this.act = act;
    }
    /**
     * Starts a fresh request on every call; nothing is cached between calls for the same location.
     */
    public void download (final ImageView mImageView, final TextView textView ,
			final int locationId,
			final User user)
	{			
		forceDownload(mImageView,textView,locationId);		
			
	}
        
    private void forceDownload (final ImageView mImageView, final TextView textView ,
			final int locationId)	
	{
    	//execute this in a async task		 
    	GetLocationEventsCommand getLocationCmd= new GetLocationEventsCommand(act,null, user, locationId, textView, mImageView);
    	getLocationCmd.execute();
	}
    
    /**
     * Loads a location's events and shows the next one in the given text view.
     */ 
    public class GetLocationEventsCommand extends FenneVioCommand {
        
        /**
         * -1 is only the field default; the constructor always replaces it.
         */
        private int locationId = -1;
        private User user;
        private TextView textView;
        ImageView mImageView;
        public GetLocationEventsCommand(FenneVioActivity act, CommandHandler commandHandler, User user, 
        									 int locationId,TextView textView, ImageView mImageView) {
            super(act, commandHandler);
            this.user = user;
            this.mImageView = mImageView;
            this.locationId = locationId;
            this.textView = textView;
        }

        @Override
        public void execute(){
            // execute returns as soon as the task starts, so the text view is updated later, when
            // the request ends.
            getActivity().setRunningTask(new UserActivities().execute());
        }

        private class UserActivities  extends AsyncTask<Void, Void, FenneVioApiResponse >{
            
            @Override
            protected FenneVioApiResponse doInBackground(Void... nothing) {
                // Runs off the UI thread, with the API instance obtained from the application
                // rather than the activity.
                FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
                FenneVioApiResponse response  = api.getLoactionEvents(user, locationId);
                return response;
            }

            @Override
            protected void onPostExecute(FenneVioApiResponse response){
                // Runs on the UI thread, so the text view can be written directly; a null text
                // view is skipped on every branch.
                if(!response.isError()){
                	
                	ArrayList<Event> events = response.getLocationEvents();
                	if(events!=null && events.size()>0) {
                		Event mEvent = events.get(0);
                		if(mEvent!=null) {
                			if(textView!=null) {
                		    	String event = "Next Event: ";
	                    		// Only the first event in the response is summarised, e.g. "Next
	                    		// Event: <short date> at <time>".
	                    		event += EventHelper.getEventDatesWithShortDate(mEvent.getStartDate()) + " at ";
	                    		event += EventHelper.getEventTimeOnly(mEvent.getStartTime());
                				
                    			textView.setText(event);
                			}
                		} else {
                			if(textView!=null) {
                				textView.setText("No Events Available");
                			}
                		}
                	} else if(textView!=null) {
                		textView.setText("No Events Available");
                	}
                } else {
            		if(textView!=null) {
            			textView.setText("No Events Available");
            		}
                }
            }
        }   
    }

    
    
}
