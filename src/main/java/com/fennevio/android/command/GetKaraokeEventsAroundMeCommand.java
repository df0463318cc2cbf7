/*
 * Loads karaoke events near the user, sending a caller-supplied Bundle of request parameters. It
 * reports the API response to the handler once the background call finishes. The started task is
 * registered on the activity.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;
import android.os.Bundle;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetKaraokeEventsAroundMeCommand extends FenneVioCommand {
	private User user;
	private Bundle params;

	public GetKaraokeEventsAroundMeCommand(FenneVioActivity act, CommandHandler handler, User user, Bundle params) {
		super(act, handler);
		this.user = user;
		this.params = params;
	}

	@Override
	public void execute() {

		this.getActivity().setRunningTask(new UserActivities().execute());
	}

	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());

			// The outer class name is needed because doInBackground's own varargs parameter is
			// also called params and would shadow the Bundle field.
			FenneVioApiResponse response = api.getKaraokeEventsAroundMe(user, GetKaraokeEventsAroundMeCommand.this.params);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
