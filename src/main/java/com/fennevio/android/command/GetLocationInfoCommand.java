/*
 * Fetches information about one location in the background. It hands the response, plus a stored
 * view, to a view-aware handler. No running task is registered on the activity.
 */
package com.fennevio.android.command;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.fennevio.android.business.User;

public class GetLocationInfoCommand {
	private User user;
	private long locationId = -1;
	private CommandViewHandler handler;
	private Activity context;
	private View view;

	/**
	 * This constructor leaves locationId at -1 and view null, and the task uses both as they are.
	 */
	public GetLocationInfoCommand(Activity context, CommandViewHandler handler, User user) {
		this.user = user;
		this.context = context;
		this.handler = handler;
	}

	public GetLocationInfoCommand(Activity context, CommandViewHandler handler, User user, View view, long locationId) {
		this.user = user;
		this.locationId = locationId;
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
			FenneVioApi api = FenneVioApi.getInstance(context.getApplication());
			// The location id comes before the user in this call.
			FenneVioApiResponse response = api.locationGetInfo(locationId, user);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			handler.onPostExecute(response, view);
		}
	}
}
