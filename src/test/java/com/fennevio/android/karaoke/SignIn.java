package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test steps shared by the friends and social network tests: sign in through the app's own start
 * (launcher, splash, Home's login form) and open the screens the app starts.
 */
public class SignIn {

	/** Signs in on Home's login form and returns the screen the login opened, created. */
	public static Activity login(String username, String password) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		HomeActivity home = AppTestSupport.next(splash, HomeActivity.class);
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.btn_login).performClick();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return started(home);
	}

	/** The activity the given one started last, whatever its class, created and shown. */
	public static Activity started(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in and opens Home's "My friends" (past the link-your-networks page if the login shows it). */
	public static MyFriendsActivity myFriends(String username, String password) throws Exception {
		Activity next = login(username, password);
		if (next instanceof AddSocialNetworksActivity) {
			next.findViewById(R.id.layout_btn_no_thanks).performClick();
			next = AppTestSupport.next(next, HomeActivity.class);
		}
		next.findViewById(R.id.layout_myfriends).performClick();
		return AppTestSupport.next(next, MyFriendsActivity.class);
	}

	/** Signs in and opens "find more" of My friends. */
	public static FindFriendSourcesActivity findFriends(String username, String password) throws Exception {
		MyFriendsActivity friends = myFriends(username, password);
		friends.findViewById(R.id.btnFindMore).performClick();
		return AppTestSupport.next(friends, FindFriendSourcesActivity.class);
	}

	/** The shown view with this text (buttons named by their layout text only). */
	public static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
