/*
 * Launches the app as the launcher does and checks both kinds of start. With no stored user, the
 * splash gets an anonymous token and opens Home on its login form. With a logged-in user stored in
 * Settings beforehand, the start keeps that user's token and Home shows its logged-in layout. The
 * second test obtains its token straight from FenneVioApi, so only the app's start handling is
 * exercised.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends WithApiServer {

	@Test
	public void theSplashGetsAnAnonymousTokenAndOpensHome() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// The clock advances in one-second steps. The splash must still be open after the first
		// step and must finish after the second, which bounds its delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppTestSupport.waitFor(() -> splash.isFinishing());
		HomeActivity home = AppTestSupport.next(splash, HomeActivity.class);

		User stored = FenneVioApplication.getSettings().getUser();
		assertFalse(stored.isLoggedIn());
		// Logged out yet holding a non-empty token shows that the anonymous token was stored.
		assertFalse(stored.getAccessToken().isEmpty());
		assertTrue(home.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void aStoredLoggedInUserGoesStraightHome() throws Exception {
		FenneVioApi api = FenneVioApi.getInstance(RuntimeEnvironment.getApplication());
		FenneVioApiResponse token = api.userGetAccessToken("alice", "karaoke1");
		User alice = api.userGetInfo(token.getAccessToken(), token.getTokenType()).getUser();
		// The token and its type are copied onto the fetched user, so the stored record carries
		// credentials when the app starts.
		alice.setAccessToken(token.getAccessToken());
		alice.setTokenType(token.getTokenType());
		FenneVioApplication.getSettings().setUser(alice);

		HomeActivity home = AppTestSupport.startApp();

		assertEquals(token.getAccessToken(), FenneVioApplication.getSettings().getUser().getAccessToken());
		assertTrue(home.findViewById(R.id.home_layout).isShown());
	}
}
