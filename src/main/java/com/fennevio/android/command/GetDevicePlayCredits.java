/*
 * Fetches the given user's device play credits off the UI thread and passes the API response to
 * the command's handler. The started task is registered on the activity while it runs.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetDevicePlayCredits extends FenneVioCommand {
	private User user;

	public GetDevicePlayCredits(FenneVioActivity act, CommandHandler handlerObj, User user) {
		super(act, handlerObj);
		this.user = user;
	}

	@Override
	public void execute() {
		// AsyncTask.execute returns the task itself, so the activity receives the task that was
		// just started.
		this.getActivity().setRunningTask(new DevicePlayCredits().execute());
	}

	private class DevicePlayCredits extends AsyncTask<Void, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity());

			FenneVioApiResponse response = null;
			// With a null user no request is made, and the handler receives null.
			if (user != null) {
				response = api.getDeviceCredits(user);
			}
			return response;
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse result) {
			super.onPostExecute(result);
			getHandler().onPostExecute(result);
		}
	}

}
