/*
 * Each helper builds on the one before it. login drives the app's start and Home's form, home may
 * skip the linking page, and myFriends and findFriends click onward, each building the next screen
 * with AppTestSupport.next from the intent the previous screen started. answer and browse poll
 * with AppTestSupport.waitFor because the app answers from background work. They then hand control
 * back by idling the main looper or by building a new activity.
 */
package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test steps shared by the friends and social network tests: sign in through the app's own start
 * (launcher, splash, Home's login form), open the screens the app starts, answer its dialogs and
 * play the browser of the Twitter and Foursquare sign-ins.
 */
public class SignIn {

	/** Signs in on Home's login form and returns the screen the login opened, created. */
	public static Activity login(String username, String password) throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		AppTestSupport.logIn(home, username, password);
		// getNextStartedActivity takes the intent off the queue. The class name in its component
		// is resolved so that the activity type the app asked for is built with that same intent,
		// extras included.
		Intent intent = shadowOf(home).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in and returns Home (past the link-your-networks page if the login shows it). */
	public static HomeActivity home(String username, String password) throws Exception {
		Activity next = login(username, password);
		// The login can land on AddSocialNetworksActivity or on Home. The cast at the end fails
		// with a ClassCastException for any other screen.
		if (next instanceof AddSocialNetworksActivity) {
			next.findViewById(R.id.layout_btn_no_thanks).performClick();
			next = AppTestSupport.next(next, HomeActivity.class);
		}
		return (HomeActivity) next;
	}

	/** Signs in and opens Home's "My friends". */
	public static MyFriendsActivity myFriends(String username, String password) throws Exception {
		HomeActivity home = home(username, password);
		home.findViewById(R.id.layout_myfriends).performClick();
		return AppTestSupport.next(home, MyFriendsActivity.class);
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
		// get(0) throws IndexOutOfBoundsException when no view matches. When several views match,
		// the first one in the decor view's traversal wins.
		return found.get(0);
	}

	/** Waits for the alert with this message and presses its button. */
	public static void answer(String message, int button) throws Exception {
		// String.valueOf turns a null message into the text "null", so the condition stays false
		// instead of throwing while no message is set yet.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the button click posted, so the caller sees its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The browser the screen opened for a Twitter or Foursquare sign-in, up to the app's callback.
	 * Twitter's stand-in leads straight to the callback; Foursquare's answers with a redirect to
	 * the app's callback page, which hands the code to the app under the scheme of the screen
	 * (fennevio, fenneviofriends, fennevioedit, fenneviolocations). The callback must reach the
	 * screen's class through the manifest; it comes to a new instance, which is returned created.
	 */
	public static <T extends Activity> T browse(T from, String scheme) throws Exception {
		// peek leaves the intent queued, so the next line can take it.
		AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Uri uri = shadowOf(from).getNextStartedActivity().getData();
		if (uri.getScheme().startsWith("http")) {
			HttpURLConnection page = (HttpURLConnection) new URL(uri.toString()).openConnection();
			page.setInstanceFollowRedirects(false);
			uri = Uri.parse(scheme + "://foursquare?code=" + Uri.parse(page.getHeaderField("Location")).getQueryParameter("code"));
			page.disconnect();
		}
		Intent callback = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
		boolean routed = false;
		// Only a resolved activity whose class name equals the calling screen's sets routed; other
		// handlers of the intent are ignored.
		for (ResolveInfo info : from.getPackageManager().queryIntentActivities(callback, 0)) {
			routed |= info.activityInfo.name.equals(from.getClass().getName());
		}
		if (!routed) {
			throw new AssertionError("the manifest does not route " + uri + " to " + from.getClass().getSimpleName());
		}
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) from.getClass();
		// A new instance of the same class is built with the browsable VIEW intent.
		return Robolectric.buildActivity(type, callback).setup().get();
	}
}
