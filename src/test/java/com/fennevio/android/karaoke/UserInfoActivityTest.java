/*
 * Drives the user search into another user's profile. A logged-in user types a username, opens the
 * single match in UserInfoActivity, and the profile's header, stats and history are read once
 * loaded. The friend request is then checked on the test API server, and a second search shows the
 * invite button hidden.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends WithApiServer {

	/** dave finds bob with the user search and opens his profile: stats, history, friend request;
	 * the invite shows only while they are unrelated. */
	@Test
	public void anotherSingersProfileShowsHisHistoryAndSendsAFriendRequest() throws Exception {
		MyProfileActivityTest.logIn("dave", "harmony4");
		// The search screen is built directly, not reached through Home.
		MyttUserSearchActivity search = Robolectric.buildActivity(MyttUserSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.manual_id)).setText("bob");
		ListView found = (ListView) search.findViewById(android.R.id.list);
		// Setting the text is what starts the search here. Waiting for exactly one result before
		// the click makes position 0 the searched user.
		AppTestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		UserInfoActivity info = AppTestSupport.next(search, UserInfoActivity.class);

		assertEquals("Bob Tremblay HISTORY", ((TextView) info.findViewById(R.id.history_header)).getText().toString());
		TextView sang = (TextView) info.findViewById(R.id.text_sang);
		ListView history = (ListView) info.findViewById(R.id.userKaraokeHistory);
		// The count text and the history list fill in separately, so both are waited on before
		// either is asserted.
		AppTestSupport.waitFor(() -> sang.getText().length() > 0 && history.getAdapter() != null);
		assertEquals("Sang 2 songs in 1 location", sang.getText().toString());
		assertEquals(2, history.getAdapter().getCount());

		View invite = info.findViewById(R.id.btn_invite);
		assertEquals(View.VISIBLE, invite.getVisibility());
		invite.performClick();
		AppTestSupport.waitFor(() -> invite.getVisibility() == View.GONE);
		assertEquals("Friend Request Sent", ShadowToast.getTextOfLatestToast());
		// The request is matched against the id the server stores for the other user, not against
		// a fixed number.
		assertTrue(server.user("dave").getAsJsonArray("requests").contains(server.user("bob").get("id")));

		// Searched again, bob is no longer unrelated: no invite.
		ListAdapter before = found.getAdapter();
		((EditText) search.findViewById(R.id.manual_id)).setText("bo");
		((EditText) search.findViewById(R.id.manual_id)).setText("bob");
		AppTestSupport.waitFor(() -> found.getAdapter() != before && found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		assertEquals(View.GONE, AppTestSupport.next(search, UserInfoActivity.class).findViewById(R.id.btn_invite).getVisibility());
	}
}
