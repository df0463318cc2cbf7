/*
 * Removes one friend, given by id, from the user's friends through the api on a background task.
 * It passes the response to the handler, which must be set.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class RemoveTTFriendCommand extends FenneVioCommand {
    long ttId;
    User user;

    public RemoveTTFriendCommand(FenneVioActivity act, CommandHandler handler, long ttId, User user) {
        super(act,handler);
        this.user = user;
        this.ttId = ttId;
    }

    @Override
    public void execute() {
        getActivity().setRunningTask(new RemoveFriendTask().execute());
    }

    private class RemoveFriendTask extends AsyncTask<Void, Void, FenneVioApiResponse> {
        @Override
        protected FenneVioApiResponse doInBackground(Void... nothing) {
            FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
            // The id is sent as its decimal string, e.g. 42 becomes "42".
            FenneVioApiResponse response = api.userRemoveFriends(user, String.valueOf(ttId));
            return response;
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse result) {
            // The User's stored friend ids are not changed here, whether or not the call
            // succeeded.
            getHandler().onPostExecute(result);
        }
    }
}
