/*
 * Checks Settings against Robolectric's application context: the defaults of a fresh instance, a
 * user written by one instance and read back by another, and the slash added to a stored API URL.
 * Each test builds new Settings objects, so a value can only pass between them through the shared
 * preferences they read.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fennevio.android.business.User;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshSettingsGiveALoggedOutUserAndAVerifyDate() {
		Settings settings = new Settings(context);
		assertFalse(settings.getUser().isLoggedIn());
		assertNotNull(settings.getLastCheckInVerify());
	}

	@Test
	public void theStoredUserIsSeenByEveryInstance() {
		User user = new User("singer");
		user.setId(42);
		new Settings(context).setUser(user);

		User stored = new Settings(context).getUser();
		assertEquals("singer", stored.getUsername());
		assertEquals(42, stored.getId());
	}

	@Test
	public void theApiUrlEndsWithASlash() {
		// commit writes synchronously, so the URL is already stored when the next line builds
		// Settings and reads it. The stored value has no trailing slash, and the expected result
		// is the same text with one added.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.prefV2ApiUrl), "http://127.0.0.1:8080/v2").commit();
		assertEquals("http://127.0.0.1:8080/v2/", new Settings(context).getMyttV2ApiUrl());
	}
}
