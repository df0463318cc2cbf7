/*
 * Logs a user in on a background task and saves the resulting profile in the settings. The task
 * fetches an access token, then the user's info, favorite locations and confirmed friends,
 * attaching each to the User before saving it. An info error is returned in place of the token
 * response. Failing to get favorites or friends only leaves those fields unset. On the UI thread
 * it dismisses the progress dialog. It then gives the response to the handler or, with no handler,
 * opens the next screen or shows the error.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.fennevio.android.business.Location;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.AddSocialNetworksActivity;
import com.fennevio.android.karaoke.HomeActivity;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.Settings;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginCommand extends FenneVioCommand {

    private String username;
    private String password;
    private ProgressDialog loginDialog;
    private User user;
    /**
     * Optional. When set, the soft keyboard of that window is hidden after a successful login that
     * has no handler.
     */
    private IBinder windowToken = null;

    public LoginCommand(FenneVioActivity act, CommandHandler handler, String username, String password) {
        super(act, handler);
        this.username = username;
        this.password = password;
    }

    public LoginCommand(FenneVioActivity act, CommandHandler handler, String username, String password, IBinder windowToken) {
        super(act, handler);
        this.windowToken = windowToken;
        this.username = username;
        this.password = password;
    }

    @Override
    public void execute() {
        // execute() returns the running AsyncTask, which the activity keeps through
        // setRunningTask.
        this.getActivity().setRunningTask(new LoginTask().execute());
    }

    private class LoginTask extends AsyncTask<Void, Void, FenneVioApiResponse> {

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog not cancelable, so it stays up until
            // onPostExecute dismisses it.
            loginDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.loginLoadingTitle),
                    getActivity().getString(R.string.loginLoadingBody), true, false);
        }

        @Override
        protected FenneVioApiResponse doInBackground(Void... arg0) {
            // Runs on a background thread, so nothing in this method may touch views.
            FenneVioApi api = FenneVioApi.getInstance(getActivity());
            FenneVioApiResponse response = api.userGetAccessToken(username, password);

            if (!response.isError()) {
                Settings settings = FenneVioApplication.getSettings();
                // Get user info, if error return
                FenneVioApiResponse infoResponse = api.userGetInfo(response.getAccessToken(), response.getTokenType());
                // Returning here leaves user null and nothing saved. The caller sees the info
                // error instead of the token response.
                if (infoResponse.isError()) {
                    return infoResponse;
                }

                user = infoResponse.getUser();
                // The later api calls in this method receive the User, which now carries the token
                // and its type.
                user.setAccessToken(response.getAccessToken());
                user.setTokenType(response.getTokenType());
                settings.setLastCheckInVerify();

                ArrayList<String> historyUsers = settings.getHistoryUsers();
                // Ids are kept as strings. An id not yet in the history is added and turns on the
                // wizard popup.
                if (!historyUsers.contains(String.valueOf(user.getId()))) {
                    historyUsers.add(String.valueOf(user.getId()));
                    settings.setHistoryUsers(historyUsers);
                    getActivity().application.setShowWizardPopup(true);
                }

                // Get user favorite locations
                FenneVioApiResponse favLocationsResponse = api.userGetFavoriteLocations(user);
                if (!favLocationsResponse.isError()) {
                    ArrayList<Location> favoriteLocations = favLocationsResponse.getLocations();
                    // Keyed by location id. If two entries share an id, the last one wins.
                    HashMap<Integer, Location> locations = new HashMap<Integer, Location>();
                    for (int i = 0; i < favoriteLocations.size(); i++)
                        locations.put(favoriteLocations.get(i).getLocationId(), favoriteLocations.get(i));
                    user.setFavoriteLocations(locations);
                }

                FenneVioApiResponse friendResponse = api.userGetUserFriends(user);
                if (!friendResponse.isError()) {
                    ArrayList<User> ttFriends = friendResponse.getConfirmedFriends();
                    // Each friend id is cast to int before storing.
                    int[] friendIds = new int[ttFriends.size()];
                    for (int i = 0; i < ttFriends.size(); i++) {
                        friendIds[i] = (int)ttFriends.get(i).getId();
                    }
                    user.setFriendIdsList(friendIds);
                }

                // Saved only when the token request succeeded. A failed token request stores
                // nothing and returns its error.
                settings.setUser(user);
            }

            return response;
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse result) {
            // Dismissed before branching, so the dialog closes on success and on error alike.
            loginDialog.dismiss();

            // A handler takes over all result handling, including navigation and error display.
            if (getHandler() != null) {
                getHandler().onPostExecute(result);
            } else {
                if (!result.isError()) {

                    if (windowToken != null) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(FenneVioActivity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    Intent intent;
                    // Opens Home when all three networks are linked or the account is unconfirmed,
                    // and the link-networks screen otherwise. For example, Twitter and Facebook
                    // linked but not Foursquare opens AddSocialNetworksActivity.
                    if ((user.isTwitterLinked() && user.isFacebookLinked() && user
                            .isFourSquareLinked()) || user.isUnconfirmed())
                        intent = new Intent(getActivity(), HomeActivity.class);
                    else
                        intent = new Intent(getActivity(), AddSocialNetworksActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    getActivity().showError(result.getErrorMessage());
                }
            }
        }
    }
}
