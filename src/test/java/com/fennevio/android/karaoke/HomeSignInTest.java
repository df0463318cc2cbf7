/*
 * Tests Home's login form and what follows it: the social-networks step, the checks on empty
 * fields and the server's errors, logout by way of the splash screen, the resend-confirmation
 * dialogs, a new API URL taken from settings, and broken HTTP answers. setUp starts the app fresh
 * for each test. The inherited server field may be swapped for another test server, and raw
 * HttpServer endpoints imitate broken answers.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.time.Duration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSignInTest extends WithApiServer {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = AppTestSupport.startApp();
	}

	private void logIn(String username, String password) throws Exception {
		AppTestSupport.logIn(home, username, password);
	}

	/**
	 * The message of the most recent alert dialog, as a string.
	 */
	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void logInOpensTheSocialNetworksStepWhenNetworksAreUnlinked() throws Exception {
		logIn("alice", "karaoke1");

		AddSocialNetworksActivity next = AppTestSupport.next(home, AddSocialNetworksActivity.class);
		User alice = FenneVioApplication.getSettings().getUser();
		assertEquals("alice", alice.getUsername());
		assertFalse(alice.getAccessToken().isEmpty());
		assertTrue(next.findViewById(R.id.layout_link_twitter).isShown());
	}

	@Test
	public void theLoginFormRefusesEmptyFieldsAndShowsTheServersError() throws Exception {
		// The three clicks cover both fields empty, then only the username missing, then only the
		// password missing; each message appears at once, before any request.
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(home.getString(R.string.required_username_password_login), latestMessage());
		((EditText) home.findViewById(R.id.password)).setText("karaoke1");
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(home.getString(R.string.required_username_login_error), latestMessage());
		((EditText) home.findViewById(R.id.password)).setText("");
		((EditText) home.findViewById(R.id.username)).setText("alice");
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(home.getString(R.string.required_password_login_error), latestMessage());

		// A wrong password reaches the server; its error is shown and the stored user stays logged
		// out.
		logIn("alice", "wrong");
		assertEquals("The username or password is incorrect.", latestMessage());
		assertFalse(FenneVioApplication.getSettings().getUser().isLoggedIn());
	}

	@Test
	public void logOutFromTheMenuGoesBackToTheSplashAndTheAnonymousForm() throws Exception {
		logIn("alice", "karaoke1");
		// A Home built after the login shows the logged-in layout, so the logged-in state lives in
		// the settings, not in the activity.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.home_layout).isShown());

		shadowOf(home).clickMenuItem(R.id.logout);

		assertFalse(FenneVioApplication.getSettings().getUser().isLoggedIn());
		SplashScreen splash = AppTestSupport.next(home, SplashScreen.class);
		// Two seconds of main-looper time let the splash screen's delay run out before it finishes
		// and opens Home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppTestSupport.waitFor(() -> splash.isFinishing());
		home = AppTestSupport.next(splash, HomeActivity.class);
		assertTrue(home.findViewById(R.id.login_layout).isShown());
	}

	@Test
	public void anUnconfirmedUserResendsTheConfirmationEmailFromHomesDialogs() throws Exception {
		FenneVioApi api = FenneVioApi.getInstance(home);
		User anonymous = FenneVioApplication.getSettings().getUser();
		// erin is created through the API with the anonymous user, so she logs in with an account
		// that has not been confirmed yet.
		assertFalse(api.userCreate("erin", "sing4me", "erin@example.com", "US", "90210", "1990-04-01", true, true, "F",
				null, anonymous).isError());
		logIn("erin", "sing4me");
		// Unlike alice, erin goes from the login straight to a Home rather than to the social
		// step.
		home = AppTestSupport.next(home, HomeActivity.class);
		assertTrue(home.findViewById(R.id.home_layout).isShown());

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("erin,", ((TextView) welcome.findViewById(R.id.resend_dialog_header)).getText().toString());
		welcome.findViewById(R.id.resendconfirmation).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirm.findViewById(R.id.emailToBeSend)).setText("erin.new@example.com");
		confirm.findViewById(R.id.sendconfirmation).performClick();
		// The same wait as in the reset helper: a new alert dialog that isn't the progress dialog.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals(home.getString(R.string.confirmation_resent_msg) + " erin.new@example.com", latestMessage());
		assertTrue(server.user("erin").toString().contains("confirmation e-mail to erin.new@example.com"));
		// The address typed in the dialog also replaces the e-mail on the stored user.
		assertEquals("erin.new@example.com", FenneVioApplication.getSettings().getUser().getEmail());
	}

	@Test
	public void aNewApiUrlFromTheSettingsScreenTakesTheNextRequest() throws Exception {
		// Port 0 lets the OS pick a free port. The old server is stopped, so the login can only
		// succeed through the new URL.
		ApiServer other = ApiServer.start(0);
		server.stop();
		shadowOf(home).clickMenuItem(R.id.preferences);
		SettingsActivity settings = AppTestSupport.next(home, SettingsActivity.class);

		((EditTextPreference) settings.findPreference(settings.getString(R.string.prefV2ApiUrl)))
				.setText(other.baseUrl());

		// server now refers to the test server in use, so the rest of the test reads from it.
		server = other;
		logIn("alice", "karaoke1");
		AppTestSupport.next(home, AddSocialNetworksActivity.class);
	}

	/** A server that answers without a body (204), or with a body that isn't the gzip it says: an error each time. */
	@Test
	public void anAnswerWithoutABodyOrWithABrokenGzipBodyShowsAnErrorEachTime() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/empty/", exchange -> {
			// Status 204 with length -1 sends no body at all.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		broken.createContext("/gzip/", exchange -> {
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			// The headers claim 4 bytes of gzip, but the plain text "{}{}" follows, so
			// decompressing it fails.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("{}{}".getBytes());
			exchange.close();
		});
		broken.start();
		String url = "http://127.0.0.1:" + broken.getAddress().getPort();
		try {
			// The URL is written straight to preferences, and FenneVioApi.clear is called after
			// each change before the next login.
			PreferenceManager.getDefaultSharedPreferences(home).edit().putString("v2_api_url", url + "/gzip/").commit();
			FenneVioApi.clear();
			// more failures than the client's two connections to a server
			for (int i = 0; i < 3; i++) {
				logIn("alice", "karaoke1");
				// Each of the three rounds must show the unreachable message again, not just the
				// first.
				assertEquals(home.getString(R.string.unable_to_reach_fennevio), latestMessage());
			}
			PreferenceManager.getDefaultSharedPreferences(home).edit().putString("v2_api_url", url + "/empty/").commit();
			FenneVioApi.clear();
			logIn("alice", "karaoke1");
			// An answer with no body gives the default API error, not the unreachable one.
			assertEquals(home.getString(R.string.apiCodedefault), latestMessage());
		} finally {
			// Stopped in finally with no delay, so a failed assertion still frees the port.
			broken.stop(0);
		}
	}
}
