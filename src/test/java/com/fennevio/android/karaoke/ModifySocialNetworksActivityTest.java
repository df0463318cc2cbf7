package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModifySocialNetworksActivityTest extends WithApiServer {

	@Test
	public void theSettingsPageUnlinksAndLinksNetworks() throws Exception {
		ModifySocialNetworksActivity page = settingsPage();
		assertEquals(page.getString(R.string.link_facebook), text(page, R.id.txt_facebook));
		assertEquals(page.getString(R.string.unlink_twitter), text(page, R.id.txt_twitter));

		page.findViewById(R.id.layout_link_twitter).performClick();
		// Confirming the unlink sets twitter_id to 0 on the server rather than removing it.
		SignIn.answer(page.getString(R.string.question_unlink_twitter), DialogInterface.BUTTON_POSITIVE);
		AppTestSupport.waitFor(() -> page.getString(R.string.link_twitter).equals(text(page, R.id.txt_twitter)));
		assertEquals(0, server.user("bob").get("twitter_id").getAsLong());

		page.findViewById(R.id.layout_link_foursquare).performClick();
		// The page that returns from the sign-in is a new instance, so the label is read from it,
		// not from page.
		ModifySocialNetworksActivity back = SignIn.browse(page, "fennevio");
		AppTestSupport.waitFor(() -> back.getString(R.string.unlink_foursquare).equals(text(back, R.id.txt_foursquare)));
		assertTrue(server.user("bob").get("foursquare_id").getAsLong() != 0);
	}

	@Test
	public void aFoursquareCodeThatIsNotConfirmedLinksNothing() throws Exception {
		ModifySocialNetworksActivity page = settingsPage();
		page.findViewById(R.id.layout_link_foursquare).performClick();
		AppTestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		// A callback carrying a code the server does not accept; the relaunched page must show the
		// unknown-error alert.
		Intent denied = new Intent(Intent.ACTION_VIEW, Uri.parse("fennevio://foursquare?code=unknown"));
		ModifySocialNetworksActivity back = Robolectric.buildActivity(ModifySocialNetworksActivity.class, denied).setup().get();
		String error = back.getString(R.string.foursquare_unknown_error);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(back.getString(R.string.link_foursquare), text(back, R.id.txt_foursquare));
		// No foursquare_id key at all: the rejected code linked nothing.
		assertFalse(server.user("bob").has("foursquare_id"));
	}

	/** Signs in and opens the networks entry of the settings screen. */
	private static ModifySocialNetworksActivity settingsPage() throws Exception {
		SignIn.home("bob", "singalong");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView prefs = settings.getListView();
		// Idling lets the preference list fill in before it is scanned.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < prefs.getCount(); i++) {
			if (settings.getString(R.string.prefSocialNetworksTitle).equals(((Preference) prefs.getItemAtPosition(i)).getTitle())) {
				// There is no break, so every matching preference is clicked; next() then takes
				// the started networks page.
				prefs.performItemClick(prefs.getChildAt(i), i, i);
			}
		}
		return AppTestSupport.next(settings, ModifySocialNetworksActivity.class);
	}

	private static String text(ModifySocialNetworksActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
