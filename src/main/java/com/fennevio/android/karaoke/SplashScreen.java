package com.fennevio.android.karaoke;

import android.os.Bundle;
import android.os.Handler;

import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetAnonymousAccessTokenCommand;
import com.fennevio.android.command.FenneVioApiResponse;

/**
 * Shows the splash for DELAYMILLIS, then opens the home screen, first getting an anonymous token
 * when needed.
 */
public class SplashScreen extends FenneVioActivity {

	private Handler loadingTask;
	private static final int DELAYMILLIS = 2 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingTask = new Handler();

		setContentView(R.layout.splashscreen);
		// 2 * 1000 = 2000 ms before mDelayTask runs.
		loadingTask.postDelayed(mDelayTask, DELAYMILLIS);
	}

	/**
	 * The method to handle the OnResume of the SplashScreen activity.
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The method to handle the OnDestroy of the SplashScreen activity.
	 * 
	 */
	@Override
	protected void onDestroy() {
		// Dismisses any alert from mErrorHandler before the activity goes away, and drops the
		// delayed start of the home screen if it has not run yet.
		mErrorHandler.destoryAlert();
		loadingTask.removeCallbacks(mDelayTask);
		super.onDestroy();
	}

	private Runnable mDelayTask = new Runnable() {

		@Override
		public void run() {
			// A logged-in user with a non-empty access token skips the token request.
			if (user.isLoggedIn()
					&& user.getAccessToken() != null
					&& !user.getAccessToken().equals("")) {

				mActivityHelper.startHomeScreen();
				finish();

			} else {

				CommandHandler mAnonymousAccessTokenHandler = new CommandHandler() {
					public void onPostExecute(FenneVioApiResponse response) {
						if (!response.isError()) {

							// The new token is stored only when the user already has both tokens
							// non-null. The home screen opens either way.
							if (user.getAccessToken() != null
									&& user.getAuthToken() != null) {
								// Set the response in user
								user.setAccessToken(response.getAccessToken());
								user.setTokenType(response.getTokenType());
								FenneVioApplication.getSettings().setUser(user);
								FenneVioApplication.getSettings().setPublicAuth(
										response.getAccessToken(),
										response.getTokenType());
							}

							// Move to home screen
							mActivityHelper.startHomeScreen();
							finish();
						} else {
							// handle the error message
							showErrorAndFinish(response.getErrorMessage());
						}
					}
				};
				// Create a command
				GetAnonymousAccessTokenCommand anonymousTokenCommand = new GetAnonymousAccessTokenCommand(
						SplashScreen.this, mAnonymousAccessTokenHandler);
				// Execute the command
				anonymousTokenCommand.execute();
			}
		}
	};

}
