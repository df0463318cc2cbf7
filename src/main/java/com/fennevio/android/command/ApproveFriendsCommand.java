/*
 * Approves a pending friend request on a background task by passing the user and the friend's id
 * string to the API, then delivers the response to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class ApproveFriendsCommand extends FenneVioCommand {
	
	private User  user;
	private String friendId;

	public ApproveFriendsCommand(FenneVioActivity act,
			CommandHandler handler, User user,String friendId) {
		super(act, handler);
		this.user = user;
		this.friendId = friendId;
	}

	public void execute() {
		getActivity().setRunningTask((new UserActivities()).execute());
	}
	
	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		protected FenneVioApiResponse doInBackground(Void ... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			FenneVioApiResponse response = api.userApproveFriends(user,friendId);
			return response;
		}
		
        protected void onPostExecute(final FenneVioApiResponse response) { 
			
			// Nothing local changes here; acting on success or error is left entirely to the
			// handler, which must not be null.
			getHandler().onPostExecute(response);
			
		}

	}

}
