package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.fennevio.android.business.User;

@RunWith(RobolectricTestRunner.class)
public class SocialSearchActivityTest extends WithApiServer {

	@Test
	public void aTwitterFriendWhoUsesTheAppIsShownRemovedAndRequested() throws Exception {
		FindFriendSourcesActivity sources = SignIn.findFriends("alice", "karaoke1");
		SignIn.withText(sources, "Twitter").performClick();
		SignIn.answer("Add Twitter    ", DialogInterface.BUTTON_POSITIVE);
		FindFriendSourcesActivity linked = SignIn.browse(sources, "fenneviofriends");
		AppTestSupport.waitFor(() -> server.user("alice").has("twitter_id"));

		SocialSearchActivity search = twitterFriends(linked);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		list.performItemClick(row(list), 0, 0);
		AppTestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		UserInfoActivity info = AppTestSupport.next(search, UserInfoActivity.class);
		assertEquals("bob", ((User) info.getIntent().getParcelableExtra(search.getString(R.string.friend_intent))).getUsername());

		menuItem(list, "Remove friend");
		SignIn.answer(search.getString(R.string.remove_friend_success), DialogInterface.BUTTON_POSITIVE);
		assertFalse(server.user("alice").getAsJsonArray("friends").contains(new JsonPrimitive(2)));

		list = (ListView) twitterFriends(linked).findViewById(android.R.id.list);
		menuItem(list, "Send friend request");
		AppTestSupport.waitFor(() -> server.user("alice").getAsJsonArray("requests").contains(new JsonPrimitive(2)));
	}

	/** Taps Twitter on the find-friends screen and waits for the friends found there (bob). */
	private static SocialSearchActivity twitterFriends(FindFriendSourcesActivity sources) throws Exception {
		SignIn.withText(sources, "Twitter").performClick();
		SocialSearchActivity search = AppTestSupport.next(sources, SocialSearchActivity.class);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> list.getCount() == 1);
		return search;
	}

	/** Long-presses the first row and picks the context menu's only item, which must have this title. */
	private static void menuItem(ListView list, String title) {
		list.showContextMenuForChild(row(list));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, menu.getListView().getCount());
		assertEquals(title, String.valueOf(((android.view.MenuItem) menu.getListView().getItemAtPosition(0)).getTitle()));
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(0);
	}
}
