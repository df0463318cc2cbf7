/*
 * Loads a page of karaoke history in the background, either for the user alone or for the user
 * together with a friend, and forwards the result to the handler. The constructor decides the
 * mode: with the five-argument one, friend stays null. limit and offset reach either API overload
 * unchanged.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

import org.scribe.model.Verifier;

public class GetUserKaraokeHistoryCommand extends FenneVioCommand {
	private User user;
	int limit;
	int offset;
	private User friend;

	public GetUserKaraokeHistoryCommand(FenneVioActivity act, CommandHandler handlerObj, User user, int limit, int offset) {
		super(act, handlerObj);
		this.user = user;
		this.limit = limit;
		this.offset = offset;
	}

	public GetUserKaraokeHistoryCommand(FenneVioActivity act, CommandHandler handlerObj, User user, User friend, int limit, int offset) {
		super(act, handlerObj);
		this.user = user;
		this.friend = friend;
		this.limit = limit;
		this.offset = offset;
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new LocationQueueTask().execute());
	}

	private class LocationQueueTask extends AsyncTask<Verifier, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Verifier... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().application);

			FenneVioApiResponse response;

			// A non-null friend selects the four-argument overload; otherwise the three-argument
			// one is used.
			if (friend != null) {
				response = api.getUserKaraokeHistory(user, friend, limit, offset);
			} else {
				response = api.getUserKaraokeHistory(user, limit, offset);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse result) {
			// The handler is optional here, and with none the result is dropped.
			if (getHandler() != null)
				getHandler().onPostExecute(result);
			super.onPostExecute(result);
		}
	}

}
