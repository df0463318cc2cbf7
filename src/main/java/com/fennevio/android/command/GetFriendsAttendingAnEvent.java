/*
 * Requests user records for a set of friend ids on a background thread. The response goes, with a
 * view given at construction, to a view-aware handler. execute starts the task, doInBackground
 * calls the API, and onPostExecute forwards the result and the stored view on the UI thread.
 */
package com.fennevio.android.command;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.fennevio.android.business.User;

/**
 * Looks up users for the given friend ids. This is not a FenneVioCommand, so no running task is
 * registered on the activity.
 */
public class GetFriendsAttendingAnEvent {
	private User user;
	private String[] friendIds;
	private CommandViewHandler handler;
	private Activity context;
	/**
	 * Passed through unchanged so the handler knows which view the result belongs to.
	 */
	private View view;

	public GetFriendsAttendingAnEvent(Activity context, CommandViewHandler handler, View view, User user,
			String[] friendIds) {
		this.user = user;
		this.friendIds = friendIds;
		this.context = context;
		this.handler = handler;
		this.view = view;
	}

	public void execute() {
		new GetLocations().execute();
	}

	private class GetLocations extends AsyncTask<Void, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			// The API is obtained with the application object, not the activity.
			FenneVioApi api = FenneVioApi.getInstance(context.getApplication());
			FenneVioApiResponse response = api.userGetUsers(user, friendIds);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			handler.onPostExecute(response, view);
		}
	}
}
