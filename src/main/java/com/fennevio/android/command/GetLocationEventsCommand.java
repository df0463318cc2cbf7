/*
 * Loads the events for a location and passes the response to the handler. Three constructors
 * choose the source: the plain-activity one stores its activity separately and gives the
 * superclass a null activity, while the map ones rely on the superclass. execute and
 * doInBackground both prefer plainActivity when it is set. The task is therefore registered on,
 * and the API obtained from, whichever activity was supplied.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioMapActivity;

public class GetLocationEventsCommand extends FenneVioMapCommand {
	private User user;
	/**
	 * Stays -1 when the three-argument map constructor is used, and is sent to the API unchanged.
	 */
	private long locationId = -1;
	/** Set by the plain activity constructor, which leaves the map activity null. */
	private FenneVioActivity plainActivity;

	public GetLocationEventsCommand(FenneVioActivity act, CommandHandler handler, User user, long locationId) {
		// The superclass gets no activity here, so later steps must test plainActivity first
		// before falling back on getActivity().
		super(null, handler);
		this.plainActivity = act;
		this.user = user;
		this.locationId = locationId;
	}

	public GetLocationEventsCommand(FenneVioMapActivity act, CommandHandler handler, User user) {
		super(act, handler);
		this.user = user;
	}

	public GetLocationEventsCommand(FenneVioMapActivity act, CommandHandler handler, User user, long locationId) {
		super(act, handler);
		this.user = user;
		this.locationId = locationId;
	}

	@Override
	public void execute() {

		if (plainActivity != null) {
			plainActivity.setRunningTask(new UserActivities().execute());
			// Returning here keeps a second task from being created and started by the line below.
			return;
		}
		this.getActivity().setRunningTask(new UserActivities().execute());
	}

	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance((plainActivity != null ? plainActivity : getActivity()).getApplication());

			FenneVioApiResponse response = api.getLoactionEvents(user, locationId);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
