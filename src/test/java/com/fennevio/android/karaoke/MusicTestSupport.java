package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The music, song and game tests start like the app: launcher, splash, Home; a login goes through
 * Home's own form and LoginCommand against the stand-in.
 */
class MusicTestSupport {

	/** Launcher intent, splash, and the Home screen it opens. */
	static HomeActivity home() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return AppTestSupport.next(splash, HomeActivity.class);
	}

	/** Logs in through Home's login form; returns the screen the login opens (it has the header tabs). */
	static FenneVioActivity login(String username, String password) throws Exception {
		HomeActivity home = home();
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.btn_login).performClick();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return AppTestSupport.next(home, AddSocialNetworksActivity.class);
	}
}
