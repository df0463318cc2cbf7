/*
 * Fetches karaoke statistics for a user on a background thread, optionally together with a second
 * user stored as mLoggedInUser. The response is sent to the handler if one is set. Which API
 * overload runs depends only on which constructor built the command.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

import org.scribe.model.Verifier;

public class GetUserKaraokeStatsCommand extends FenneVioCommand {
	private User user;
	User mLoggedInUser;

	public GetUserKaraokeStatsCommand(FenneVioActivity act, CommandHandler handlerObj, User user, User mLoggedInUser) {
		super(act, handlerObj);
		this.user = user;
		this.mLoggedInUser = mLoggedInUser;
	}

	/**
	 * Leaves mLoggedInUser null, which makes the task call the single-user overload.
	 */
	public GetUserKaraokeStatsCommand(FenneVioActivity act, CommandHandler handlerObj, User user) {
		super(act, handlerObj);
		this.user = user;
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new UserKaraokeStats().execute());
	}

	private class UserKaraokeStats extends AsyncTask<Verifier, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Verifier... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().application);

			FenneVioApiResponse response;

			if (mLoggedInUser != null) {
				response = api.getUserKaraokeStats(user, mLoggedInUser);
			} else {
				response = api.getUserKaraokeStats(user);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse result) {
			// Skips delivery when no handler was supplied; the superclass callback still runs.
			if (getHandler() != null)
				getHandler().onPostExecute(result);
			super.onPostExecute(result);
		}
	}

}
