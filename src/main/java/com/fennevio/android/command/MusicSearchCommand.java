/*
 * Runs one karaoke song search on a background task and gives the api response to the handler
 * unchanged.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

/**
 * Searches karaoke songs one page at a time. Results go straight to the handler, so a handler is
 * required.
 */
public class MusicSearchCommand extends FenneVioCommand {
    String query;
    int limit;
    /**
     * The constructor takes offset before limit, while searchKaraokeSongs takes limit before
     * offset. Keep the order in mind when editing either call.
     */
    int offset;
    User user;

    public MusicSearchCommand(FenneVioActivity act, CommandHandler handler, String query, int offset, int limit, User user) {
        super(act, handler);
        this.query = query;
        this.offset = offset;
        this.limit = limit;
        this.user = user;
    }

    @Override
    public void execute() {
        getActivity().setRunningTask(new MyttUserSearch().execute());
    }

    /**
     * The String parameters of execute are not used. The search reads its inputs from the
     * command's fields.
     */
    private class MyttUserSearch extends AsyncTask<String, Void, FenneVioApiResponse> {
        @Override
        protected FenneVioApiResponse doInBackground(String... searchParams) {
            FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
            // A country is sent only for a user who is not logged in, taken from the activity's
            // locale. A logged-in user sends null.
            String country = null;
            if (!user.isLoggedIn())
                country = getActivity().getLocaleCountry();
            return api.searchKaraokeSongs(user, query, limit, offset, country);
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse result) {
            // Called on the UI thread once the search returns.
            getHandler().onPostExecute(result);
        }
    }
}
