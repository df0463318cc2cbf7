/*
 * Runs the friend search for Twitter and Facebook against the test API server. The signed-in user
 * links a network through SignIn's steps, lists the friends it returns and acts on them through
 * each row's context menu, and the server's stored record for the user is checked after each
 * action. The private helpers share the ListView steps: twitterFriends reopens the search,
 * menuItem and invite drive the menu, and row makes sure the list has laid out its rows.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonPrimitive;

import com.fennevio.android.business.SocialFriend;
import com.fennevio.android.business.User;

@RunWith(RobolectricTestRunner.class)
public class SocialSearchActivityTest extends WithApiServer {

	@Test
	public void aTwitterFriendWhoUsesTheAppIsShownRemovedAndRequested() throws Exception {
		FindFriendSourcesActivity sources = SignIn.findFriends("alice", "karaoke1");
		SignIn.withText(sources, "Twitter").performClick();
		// The message is compared exactly, trailing spaces included, so it must match the app's
		// text character for character.
		SignIn.answer("Add Twitter    ", DialogInterface.BUTTON_POSITIVE);
		FindFriendSourcesActivity linked = SignIn.browse(sources, "fenneviofriends");
		// Linking finishes in the background, so the test waits until the stored user reports the
		// Twitter link before it checks the server.
		AppTestSupport.waitFor(() -> FenneVioApplication.getSettings().getUser().isTwitterLinked());
		assertTrue(server.user("alice").has("twitter_id"));

		SocialSearchActivity search = twitterFriends(linked);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// row idles the looper so that child 0 exists. Position 0 and id 0 pick the single friend
		// that twitterFriends waited for.
		list.performItemClick(row(list), 0, 0);
		AppTestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		UserInfoActivity info = AppTestSupport.next(search, UserInfoActivity.class);
		assertEquals("bob", ((User) info.getIntent().getParcelableExtra(search.getString(R.string.friend_intent))).getUsername());

		menuItem(list, "Remove friend");
		SignIn.answer(search.getString(R.string.remove_friend_success), DialogInterface.BUTTON_POSITIVE);
		// The removal is read back from the server's record rather than from the screen.
		assertFalse(server.user("alice").getAsJsonArray("friends").contains(new JsonPrimitive(2)));

		// A fresh search is opened so the list reflects the removal. Its single row now offers
		// only a friend request.
		SocialSearchActivity again = twitterFriends(linked);
		menuItem((ListView) again.findViewById(android.R.id.list), "Send friend request");
		SignIn.answer("A friend request was sent.", DialogInterface.BUTTON_POSITIVE);
		assertTrue(server.user("alice").getAsJsonArray("requests").contains(new JsonPrimitive(2)));

		// a Twitter friend who doesn't use the app is invited from the Invite tab
		invite(again, "Ivy Lam");
		assertTrue(server.user("alice").getAsJsonArray("invitations").contains(new JsonPrimitive(700101)));
	}

	@Test
	public void aFacebookFriendWhoDoesntUseTheAppIsInvited() throws Exception {
		FindFriendSourcesActivity sources = SignIn.findFriends("alice", "karaoke1");
		SignIn.withText(sources, "Facebook").performClick();
		// Facebook asks twice: the test accepts adding the network, then declines the
		// profile-picture question. That second message is built by replacing {0} in the string
		// resource with "Facebook".
		SignIn.answer(sources.getString(R.string.facebook_add_title), DialogInterface.BUTTON_POSITIVE);
		SignIn.answer(sources.getString(R.string.profile_picture_pull_question_part).replace("{0}", "Facebook"),
				DialogInterface.BUTTON_NEGATIVE);
		// The test expects this second tap, after the dialogs, to open the search screen.
		SignIn.withText(sources, "Facebook").performClick();
		SocialSearchActivity search = AppTestSupport.next(sources, SocialSearchActivity.class);
		// Results count as loaded once the loading view is GONE.
		AppTestSupport.waitFor(() -> search.findViewById(R.id.loading).getVisibility() == View.GONE);

		invite(search, "Gina Park");
		assertTrue(server.user("alice").getAsJsonArray("invitations").contains(new JsonPrimitive(100101)));
	}

	/** Opens the Invite tab, picks "Invite" for its first row, which must be this friend, and waits for the confirmation. */
	private static void invite(SocialSearchActivity search, String name) throws Exception {
		// The list is looked up after the tap, so its first item reflects the Invite tab.
		SignIn.withText(search, "Invite").performClick();
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The test fails here, before any menu action, if the first row is someone else.
		assertEquals(name, ((SocialFriend) list.getItemAtPosition(0)).getName());
		menuItem(list, "Invite");
		SignIn.answer("A friend request was sent.", DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps Twitter on the find-friends screen and waits for the friends found there (bob). */
	private static SocialSearchActivity twitterFriends(FindFriendSourcesActivity sources) throws Exception {
		SignIn.withText(sources, "Twitter").performClick();
		SocialSearchActivity search = AppTestSupport.next(sources, SocialSearchActivity.class);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The count must reach exactly one; any other number keeps the condition false.
		AppTestSupport.waitFor(() -> list.getCount() == 1);
		return search;
	}

	/** Long-presses the first row and picks the context menu's only item, which must have this title. */
	private static void menuItem(ListView list, String title) {
		// Robolectric shows the context menu as an AlertDialog, so the latest alert is the menu.
		list.showContextMenuForChild(row(list));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Asserting a single item keeps a click by position from picking some other action.
		assertEquals(1, menu.getListView().getCount());
		assertEquals(title, String.valueOf(((android.view.MenuItem) menu.getListView().getItemAtPosition(0)).getTitle()));
		// Clicking the item and then idling the looper runs the chosen action's posted work before
		// the caller waits on its dialog.
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list) {
		// Idling first lets the ListView lay out its rows; otherwise getChildAt(0) may return
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(0);
	}
}
