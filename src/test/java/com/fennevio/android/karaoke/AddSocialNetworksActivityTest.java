/*
 * Drives the networks page that follows login against the test server. Facebook is linked through
 * a dialog, while Twitter and Foursquare go through the browser callback, which opens a new page
 * instance. Each test checks the page, the next activity started and the ids the server stored.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddSocialNetworksActivityTest extends WithApiServer {

	@Test
	public void afterLoginEachNetworkIsLinkedUntilHomeOpens() throws Exception {
		// login returns the screen it opened; for this user that is the networks page, hence the
		// cast.
		AddSocialNetworksActivity page = (AddSocialNetworksActivity) SignIn.login("alice", "karaoke1");

		page.findViewById(R.id.layout_link_facebook).performClick();
		SignIn.answer(page.getString(R.string.profile_picture_pull_question_part).replace("{0}", "Facebook"),
				DialogInterface.BUTTON_NEGATIVE);
		// Declining the picture skips only the pull; the link is still made and its row hides.
		assertEquals(View.GONE, page.findViewById(R.id.layout_link_facebook).getVisibility());

		page.findViewById(R.id.layout_link_twitter).performClick();
		// Each browser callback builds a new page, so later clicks and waits go to the returned
		// instance.
		AddSocialNetworksActivity back = SignIn.browse(page, "fennevio");
		AppTestSupport.waitFor(() -> back.findViewById(R.id.layout_link_twitter).getVisibility() == View.GONE);

		back.findViewById(R.id.layout_link_foursquare).performClick();
		AddSocialNetworksActivity last = SignIn.browse(back, "fennevio");
		// With the last network linked, the page finishes and starts Home.
		AppTestSupport.waitFor(last::isFinishing);
		AppTestSupport.next(last, HomeActivity.class);
		for (String network : new String[] { "facebook", "twitter", "foursquare" }) {
			// The server keeps 0 for an unlinked network, so a non-zero id means linked.
			assertTrue(network, server.user("alice").get(network + "_id").getAsLong() != 0);
		}
	}

	/** dave links Twitter, his last network, and pulls its picture: Home opens once. */
	@Test
	public void theLastLinkOpensHomeOnceWhenThePictureIsPulled() throws Exception {
		AddSocialNetworksActivity page = (AddSocialNetworksActivity) SignIn.login("dave", "harmony4");
		page.findViewById(R.id.layout_link_twitter).performClick();
		AddSocialNetworksActivity back = SignIn.browse(page, "fennevio");
		SignIn.answer(page.getString(R.string.profile_picture_pull_question_part).replace("{0}", "Twitter"),
				DialogInterface.BUTTON_POSITIVE);
		AppTestSupport.next(back, HomeActivity.class);
		// next already consumed the Home intent; an empty queue shows that the picture pull didn't
		// start Home a second time.
		assertNull(shadowOf(back).getNextStartedActivity());
	}
}
