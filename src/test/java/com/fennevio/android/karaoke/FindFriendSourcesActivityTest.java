/*
 * Tests the find-friends sources screen. "FenneVio users" opens the user search straight away.
 * Facebook and Twitter must first be linked to alice's account through dialogs, and only a later
 * tap opens the social search, with its isTwitter extra telling the two networks apart.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindFriendSourcesActivityTest extends WithApiServer {

	@Test
	public void aNetworkIsLinkedFirstThenItsFriendsOpen() throws Exception {
		FindFriendSourcesActivity sources = SignIn.findFriends("alice", "karaoke1");
		SignIn.withText(sources, "FenneVio users").performClick();
		AppTestSupport.next(sources, MyttUserSearchActivity.class);

		SignIn.withText(sources, "Facebook").performClick();
		SignIn.answer(sources.getString(R.string.facebook_add_title), DialogInterface.BUTTON_POSITIVE);
		SignIn.answer(sources.getString(R.string.profile_picture_pull_question_part).replace("{0}", "Facebook"),
				DialogInterface.BUTTON_NEGATIVE);
		// Linking is confirmed on the server's record of alice: a nonzero facebook_id.
		assertTrue(server.user("alice").get("facebook_id").getAsLong() != 0);
		SignIn.withText(sources, "Facebook").performClick();
		// The default passed is true, so a missing extra would fail this check and only an
		// explicit false passes.
		assertFalse(AppTestSupport.next(sources, SocialSearchActivity.class).getIntent().getBooleanExtra("isTwitter", true));

		SignIn.withText(sources, "Twitter").performClick();
		// The dialog is found by its title text, trailing spaces included, so the match is exact.
		SignIn.answer("Add Twitter    ", DialogInterface.BUTTON_POSITIVE);
		FindFriendSourcesActivity back = SignIn.browse(sources, "fenneviofriends");
		// The Twitter link finishes asynchronously, so the test polls the stored user before
		// checking the server record.
		AppTestSupport.waitFor(() -> FenneVioApplication.getSettings().getUser().isTwitterLinked());
		assertTrue(server.user("alice").has("twitter_id"));
		SignIn.withText(back, "Twitter").performClick();
		// The default here is false, so only an explicit true passes.
		assertTrue(AppTestSupport.next(back, SocialSearchActivity.class).getIntent().getBooleanExtra("isTwitter", false));
	}
}
