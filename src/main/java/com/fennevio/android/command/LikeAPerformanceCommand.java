/*
 * Applauds a queued performance for a user. The inner task calls applaudAPerformance off the UI
 * thread with the location, device and queue ids from the constructor, then hands the response to
 * the command handler in onPostExecute. execute registers the started task with the activity
 * through setRunningTask.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class LikeAPerformanceCommand extends FenneVioCommand {
	private long locationId;
	private long deviceId;
	private long queueId;
	private User user;

	public LikeAPerformanceCommand(FenneVioActivity activity, CommandHandler handler, User user, long locationId, long deviceId,
			long queueId) {
		super(activity, handler);
		this.user = user;
		this.locationId = locationId;
		this.deviceId = deviceId;
		this.queueId = queueId;
	}

	@Override
	public void execute() {
		getActivity().setRunningTask(new GetActivities().execute());
	}

	private class GetActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			// Whether it is an error or a success, the response is returned unchanged, so the
			// handler alone decides how to report it.
			FenneVioApiResponse response = api.applaudAPerformance(locationId, deviceId, queueId, user);
			return response;
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
