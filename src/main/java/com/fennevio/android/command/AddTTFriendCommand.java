/*
 * Sends a friend request for a user on a background task and hands the API response, success or
 * error, unchanged to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class AddTTFriendCommand extends FenneVioCommand {
	
	User user;
	long friendId;

	public AddTTFriendCommand(FenneVioActivity act,
			CommandHandler handler, long friendId,User user) {
		super(act, handler);
		this.user = user;
		this.friendId = friendId;
	}


	@Override
	public void execute() {
		getActivity().setRunningTask((new MyttUserSearch()).execute());
	}
	
	private class MyttUserSearch extends AsyncTask<Void, Void, FenneVioApiResponse> {

		protected FenneVioApiResponse doInBackground(Void ... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			// The numeric friend id is sent as its decimal string form, so 42 becomes "42".
			FenneVioApiResponse response = api.userAddFriends(user,String.valueOf(friendId));
			return response;
		}
		
       protected void onPostExecute(final FenneVioApiResponse response) { 
			
			// A handler must be supplied, because it is called here without a null check.
			getHandler().onPostExecute(response);
			
		}

	}

}
