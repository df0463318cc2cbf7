/*
 * Fetches the user's upcoming karaoke event. execute registers an AsyncTask with the activity, the
 * task queries the API for the stored user on a worker thread, and onPostExecute hands the
 * response to the handler on the UI thread. No progress dialog is shown.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class UpcomingKaraokeEventCommand extends FenneVioCommand{

	private User user; 
	
	public UpcomingKaraokeEventCommand(FenneVioActivity act,CommandHandler handler,User user) {
		super(act,handler);
		this.user = user;
	}
	
	@Override
	public void execute() {
		getActivity().setRunningTask(new UserActivities().execute());
	}
	
	
	private class UserActivities extends AsyncTask<Void,Void,FenneVioApiResponse>{
		@Override
		protected FenneVioApiResponse doInBackground(Void... noPram) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());							
			FenneVioApiResponse res = api.userUpcomingKaraokeEvent(user);
			return res;
		}
		
		@Override
		protected void onPostExecute(FenneVioApiResponse res) {
			// The response may be null or an error; the handler decides what to do with it.
			getHandler().onPostExecute(res);
		}
	}
}
