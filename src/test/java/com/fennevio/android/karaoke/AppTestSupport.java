/*
 * Helpers the Robolectric tests chain together. startServer runs before any screen, startApp or
 * logIn reaches a screen, next turns a started intent into a live activity, and waitFor is used
 * wherever a background command has to finish first. All of them act on the shared main looper and
 * on each activity's queue of started intents.
 */
package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.fennevio.android.command.FenneVioApi;
import com.fennevio.stub.ApiServer;

/**
 * Shared by the tests and the start example: the API stand-in on loopback, the app's settings
 * pointed at it, and waiting for the app's background commands.
 */
public class AppTestSupport {

	/** Starts the stand-in on a free port and points the API URL setting at it. */
	public static ApiServer startServer() {
		// Port 0 lets the server pick the port, and baseUrl then carries it.
		ApiServer server = ApiServer.start(0);
		// Written with commit, so the values are stored before any activity reads them; both
		// Foursquare keys point at the same server.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("v2_api_url", server.baseUrl())
				.putString("foursquare_url", server.foursquareUrl())
				.putString("foursquare_api_url", server.foursquareUrl()).commit();
		// Drops any client built with an earlier URL, so the next request goes to this server.
		FenneVioApi.clear();
		return server;
	}

	/** Runs the main looper until the condition holds (background commands post back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 15-second limit; the 20 ms sleep between rounds gives background threads time to post
		// their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs whatever is already posted, so the condition sees results applied on the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started last, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity is handed
		// out only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent or one for another class fails here, with the intent in the message.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup runs the lifecycle through resumed and visible.
		return controller.setup().get();
	}

	/** The app's start: the launcher activity (splash), its delay and anonymous token, then Home. */
	public static HomeActivity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Advances the clock two seconds so the splash's delayed step runs; waitFor then covers
		// its token request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> splash.isFinishing());
		return next(splash, HomeActivity.class);
	}

	/** Logs in on Home's form and waits until LoginCommand has opened the next screen or shown an error. */
	public static void logIn(HomeActivity home, String username, String password) throws Exception {
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		Dialog before = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.btn_login).performClick();
		// peek leaves the intent queued for a following next call. Comparing with before keeps an
		// earlier dialog from passing, and a progress dialog means the request is still running.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
				|| ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}
}
