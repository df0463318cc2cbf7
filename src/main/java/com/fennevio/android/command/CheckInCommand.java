/*
 * Checks the user in at their current position. The task asks the app's location listener for a
 * fresh fix, then polls a volatile flag once a second until the callback sets it or about a minute
 * passes, and sends whichever location it has to the check-in API. On success the returned
 * check-in is stored on the user and saved in settings, and on failure an error dialog appears. In
 * both cases the optional handler gets the response.
 */
package com.fennevio.android.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.fennevio.android.business.CheckIn;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.karaoke.FenneVioMapActivity;

public class CheckInCommand extends FenneVioMapCommand {

	private FenneVioApplication app;

	private User user;

	private String deviceId;

	private int waitingTimeTracker;
	private static final int MAXMUM_TIME_FOR_WAITING = 60;
	private Location currentLocation;

	/**
	 * The location callback writes this flag and the polling loop on the background thread reads
	 * it, which is why it is volatile.
	 */
	private volatile boolean isLatestLocationFound;


	public FenneVioLocationListener.LocationResult locationResult = new FenneVioLocationListener.LocationResult() {
		@Override
		public void gotLocation(Location recentFixOfLocation) {
			// A null fix falls back to the listener's last known location, and the flag is set in
			// both cases, which ends the wait.
			Location fixOfLocation = recentFixOfLocation;

			if (recentFixOfLocation == null)
				fixOfLocation = app.getLocationListener().getLastKnownLocation();

			currentLocation = fixOfLocation;
			isLatestLocationFound = true;
		}
	};

	public CheckInCommand(FenneVioMapActivity act, CommandHandler handler,
			User userObj, String deviceId) {
		super(act, handler);
		app = (FenneVioApplication) act.getApplicationContext();
		user = userObj;
		this.deviceId = deviceId;
	}

	public void execute() {
		// The empty array only fills the varargs parameter; doInBackground never reads it.
		getActivity().setRunningTask(
				(new CheckInTask())
						.execute(new com.fennevio.android.business.Location[0]));
	}

	protected class CheckInTask
			extends
			AsyncTask<com.fennevio.android.business.Location, Void, FenneVioApiResponse> {
		private ProgressDialog loadingDialog;

		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(getActivity(), getActivity()
					.getString(R.string.check_in), getActivity().getString(
					R.string.checking_in), true);
		}

		protected FenneVioApiResponse doInBackground(
				com.fennevio.android.business.Location... location) {
			FlurryAgent.onEvent("checkin_click");
			FenneVioApi api = FenneVioApi.getInstance(getActivity());

			// Reset before the request so that a flag or count left over from an earlier run
			// cannot end this wait early.
			isLatestLocationFound = false;
			waitingTimeTracker = 0;

			getActivity().application.locationListener
					.getLocation(locationResult);

			while (isWaitingForLatestLocation()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// If the wait timed out, the last known location is sent instead of currentLocation.
			return isLatestLocationFound ? api.locationCheckIn(deviceId,
					currentLocation, user) : api.locationCheckIn(deviceId,
					app.getLocationListener().getLastKnownLocation(), user);

		}

		protected void onPostExecute(FenneVioApiResponse result) {
			loadingDialog.dismiss();
			if (!result.isError()) {
				CheckIn resultCheckin = result.getCheckin();
				user.setCheckin(resultCheckin);
				app.getSettings().setUser(user);

				app.getSettings().setLastCheckInVerify();
				user.setActivitiesLoaded(false);
				app.getSettings().setUser(user);
			} else {
				final AlertDialog alert;
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						getActivity());
				alt_bld.setMessage(result.getErrorMessage()).setCancelable(
						false);

				alert = alt_bld.create();
				alert.setTitle(getActivity().getText(R.string.error));
				alert.setButton(
						getActivity().getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				alert.show();
			}
			if (getHandler() != null) {
				getHandler().onPostExecute(result);
			}
		}

	}

	/**
	 * The counter goes up before each test, so with a limit of 60 the checks at counts 1 to 59 can
	 * keep waiting and the 60th stops the loop: at most 59 one-second sleeps.
	 */
	private boolean isWaitingForLatestLocation() {
		waitingTimeTracker++;
		return waitingTimeTracker < MAXMUM_TIME_FOR_WAITING
				&& !isLatestLocationFound;
	}

}
