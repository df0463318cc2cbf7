/*
 * Removes a location from the user's favorites on the server, then applies the change to the
 * in-memory User and the saved settings. A progress dialog covers the request, and a Flurry event
 * is logged when execute runs. The result goes to the given handler. With none, it goes to a
 * built-in one that shows a success message or the error.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.HashMap;

public class RemoveFavoriteLocationCommand extends FenneVioCommand {
    private User user;
    private Location location;
    /**
     * onPreExecute overwrites this, so the dialog passed to the constructor is neither shown nor
     * dismissed here.
     */
    private ProgressDialog dialog;

    /**
     * Used only when the constructor got a null handler.
     */
    private CommandHandler defaultHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse result) {
            if (!result.isError()) {
                getActivity().showMessage(getActivity().getText(R.string.unsetting_location_success));
            } else {
                getActivity().showError(result.getErrorMessage());
            }
        }
    };

    public RemoveFavoriteLocationCommand(FenneVioActivity act, CommandHandler handler,
            User user, Location location, ProgressDialog dialog)  {
        super(act, handler);
        this.user = user;
        this.location = location;
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        FlurryAgent.onEvent("location_remove_favorite_click");
        getActivity().setRunningTask(new RemoveFavoriteLocationTask().execute());
    }

    private class RemoveFavoriteLocationTask extends AsyncTask<Void, Void, FenneVioApiResponse> {
        @Override
        protected void onPreExecute() {
            // Empty title, so only the removing message shows.
            dialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getString(R.string.location_removing_favorite), true);
        }

        @Override
        protected FenneVioApiResponse doInBackground(Void... nothin) {
            FenneVioApi api = FenneVioApi.getInstance(getActivity());
            return api.userRemoveFavoriteLocation(user, location.getLocationId());
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse result) {
            dialog.dismiss();
            // The local copy changes only after the server succeeds, so an error leaves the
            // favorites as they were.
            if (!result.isError()) {
                HashMap<Integer, Location> locations =
                    user.getFavoriteLocations();
                // Removing an id that is not in the map leaves it unchanged.
                locations.remove(location.getLocationId());
                user.setFavoriteLocations(locations );
                // Saving the User keeps the stored copy in step with the in-memory map.
                FenneVioApplication.getSettings().setUser(user);
            }

            if (getHandler() == null) {
                defaultHandler.onPostExecute(result);
            } else {
                getHandler().onPostExecute(result);
            }
        }
    }
}
