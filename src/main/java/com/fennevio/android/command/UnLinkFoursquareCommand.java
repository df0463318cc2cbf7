/*
 * Unlinks Foursquare from the user's account through the api on a background task, showing a
 * progress dialog meanwhile. It then dismisses the dialog and passes the response to the handler.
 * The handler must not be null, as it is called unchecked.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;

public class UnLinkFoursquareCommand extends FenneVioCommand {
    /**
     * The dialog passed to the constructor is overwritten by onPreExecute before use, so that one
     * is never shown or dismissed.
     */
    private ProgressDialog loadingDialog;
    private User user;

    public UnLinkFoursquareCommand(FenneVioActivity act, CommandHandler handler,
            User user, ProgressDialog dialog) {
        super(act, handler);
        this.loadingDialog = dialog;
        this.user = user;
    }

    @Override
    public void execute() {
        getActivity().setRunningTask(new UnlinkFoursquareTask().execute());
    }

    /**
     * execute() is called with no User arguments, so the task relies on the command's user field.
     */
    private class UnlinkFoursquareTask extends AsyncTask<User, Void, FenneVioApiResponse> {
        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.foursquare),
                    getActivity().getString(R.string.removing_foursquare), true);
        }

        @Override
        protected FenneVioApiResponse doInBackground(User... user) {
            FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
            // Without the UnLinkFoursquareCommand.this qualifier, user would refer to the empty
            // varargs array.
            return api.userUnLinkFoursquare(UnLinkFoursquareCommand.this.user);
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse response) {
            loadingDialog.dismiss();
            // Whether the unlink succeeded or not is left for the handler to read from the
            // response.
            getHandler().onPostExecute(response);
        }
    }
}
