/*
 * Fetches a karaoke location's queue for a user from FenneVioApi on a background task, then hands
 * the response to the command handler on the UI thread. The location and device ids are passed to
 * the API as the strings given.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

import org.scribe.model.Verifier;

public class LocationQueueCommand extends FenneVioCommand {
	private User user;
	String locationId;
	String deviceId;

	public LocationQueueCommand(FenneVioActivity activity, CommandHandler handlerObj, User user, String locationId, String deviceId) {
		super(activity, handlerObj);
		this.user = user;
		this.locationId = locationId;
		this.deviceId = deviceId;
	}

	@Override
	public void execute() {
		getActivity().setRunningTask(new LocationQueueTask().execute());
	}

	private class LocationQueueTask extends AsyncTask<Verifier, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Verifier... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().application);

			FenneVioApiResponse response = api.getKaraokeLocationQueue(user, locationId, deviceId);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse result) {
			// A null handler is allowed, so the command can run with no listener; the result is
			// then dropped.
			if (getHandler() != null) {
				getHandler().onPostExecute(result);
			}
			super.onPostExecute(result);
		}
	}
}
