/*
 * Registers the user as attending a karaoke event on a background task and passes the API response
 * to the handler on the UI thread, without changing any local state.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class AttendKaraokeEventCommand extends FenneVioCommand {
	
	private User  user;
	private String eventId;
	

	public AttendKaraokeEventCommand(FenneVioActivity act,
			CommandHandler handler, User user,String eventId) {
		super(act, handler);
		this.user = user;
		this.eventId = eventId;
	}

	
	public void execute() {
		getActivity().setRunningTask((new UserActivities()).execute());
	}
	
	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		protected FenneVioApiResponse doInBackground(Void ... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			// The event id is sent as the string given to the constructor.
			FenneVioApiResponse response = api.attendKaraokeEvent(user,eventId);
			return response;
		}
		
        protected void onPostExecute(final FenneVioApiResponse response) { 
			
			// The handler must be non-null; it alone decides what to show for success or error.
			getHandler().onPostExecute(response);
		}

	}


}
