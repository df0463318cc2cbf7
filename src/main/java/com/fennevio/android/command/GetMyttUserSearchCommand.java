/*
 * Searches for users by name with paging, passing an access token and its type straight to the
 * API. The response is delivered to the handler, and the started task is registered on the
 * activity.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.karaoke.FenneVioActivity;

public class GetMyttUserSearchCommand extends FenneVioCommand {

	String username;
	int offset;
	int limit;
	String accessToken;
	String tokenType;

	/**
	 * offset and limit are stored and passed through unchanged, with no range check.
	 */
	public GetMyttUserSearchCommand(FenneVioActivity act, CommandHandler handler, String username, int offset, int limit, String accessToken, String tokenType) {
		super(act, handler);
		this.username = username;
		this.offset = offset;
		this.limit = limit;
		this.accessToken = accessToken;
		this.tokenType = tokenType;
	}

	@Override
	public void execute() {

		getActivity().setRunningTask(new MyttUserSearch().execute());

	}

	private class MyttUserSearch extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {

			// The activity itself, not its application, is passed when obtaining the API.
			FenneVioApi api = FenneVioApi.getInstance(getActivity());

			FenneVioApiResponse response = api.userSearchFriends(username, offset, limit, accessToken, tokenType);

			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
