/*
 * Adds a location to a user's favorites through the API on a background task, with a progress
 * dialog showing in the meantime. On success it puts the location into the user's favorite map and
 * saves the user in settings. It then passes the response to the supplied handler, or to a
 * built-in one that shows a success message or the error text.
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

public class AddFavoriteLocationCommand extends FenneVioCommand {

	private User user;
	private Location location;
	private ProgressDialog dialog;

	public AddFavoriteLocationCommand(FenneVioActivity act,
			CommandHandler handler, User user, Location location,
			ProgressDialog dialog) {
		super(act, handler);
		this.user = user;
		this.location = location;
		this.dialog = dialog;
	}

	public void execute() {
		FlurryAgent.onEvent("location_add_favorite_click");
		getActivity().setRunningTask(
				(new AddFavoriteLocationTask()).execute());
	}

	private class AddFavoriteLocationTask extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		/**
		 * Runs on the UI thread before the request and assigns a new dialog to the field, so the
		 * dialog given to the constructor is replaced by this one.
		 */
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", getActivity()
					.getString(R.string.location_adding_favorite), true);
		}

		protected FenneVioApiResponse doInBackground(Void... nothin) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity());
			return api.userAddFavoriteLocation(user,
					location.getLocationId());
		}

		protected void onPostExecute(FenneVioApiResponse result) {
			dialog.dismiss();
			if (!result.isError()) {
				HashMap<Integer, Location> favLocations = user
						.getFavoriteLocations();
				// The map is keyed by location id, so adding a location that is already a favorite
				// just replaces its entry.
				favLocations.put(location.getLocationId(), location);
				user.setFavoriteLocations(favLocations);
				FenneVioApplication.getSettings().setUser(user);
			}

			if (getHandler() == null) {
				defaultHandler.onPostExecute(result);
			} else {
				getHandler().onPostExecute(result);
			}

		}
	}
	

	
	/**
	 * Used only when no handler was passed in; it is created along with the instance, so it exists
	 * before any task finishes.
	 */
	private CommandHandler defaultHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse result) {

			if (!result.isError()) {
				
					getActivity().showMessage(
							getActivity().getText(R.string.setting_location_success));
				
			} else {
				
				getActivity().showError(result.getErrorMessage());
			}
		};

	};

}
