/*
 * Tests the friends screen, which has three lists: friends, pending requests received, and
 * requests sent, switched by btnFriends, btnPending and btnSent. Each list loads from the server.
 * shown() waits until the loading view is GONE, and row() idles the looper so rows exist.
 * Accepting, ignoring and removing are checked on screen, where no_results shows once a list
 * empties, and in the server's friends and requests arrays.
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

import com.fennevio.android.business.User;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest extends WithApiServer {

	@Test
	public void showsFriendsPendingAndSentListsAndOpensAFriend() throws Exception {
		MyFriendsActivity screen = SignIn.myFriends("alice", "karaoke1");
		ListView list = shown(screen);
		assertEquals("bob", ((User) list.getItemAtPosition(0)).getUsername());

		screen.findViewById(R.id.btnPending).performClick();
		assertEquals("carol", ((User) shown(screen).getItemAtPosition(0)).getUsername());
		screen.findViewById(R.id.btnSent).performClick();
		assertEquals("dave", ((User) shown(screen).getItemAtPosition(0)).getUsername());

		screen.findViewById(R.id.btnFriends).performClick();
		list = shown(screen);
		// Opening a friend passes the User as a parcelable extra keyed by the friend_intent
		// string.
		list.performItemClick(row(list, 0), 0, 0);
		UserInfoActivity info = AppTestSupport.next(screen, UserInfoActivity.class);
		assertEquals("bob", ((User) info.getIntent().getParcelableExtra(screen.getString(R.string.friend_intent))).getUsername());
	}

	@Test
	public void acceptingAPendingRequestMakesAFriend() throws Exception {
		MyFriendsActivity screen = SignIn.myFriends("alice", "karaoke1");
		shown(screen);
		screen.findViewById(R.id.btnPending).performClick();
		row(shown(screen), 0).findViewById(R.id.btnAccept).performClick();
		// Accepting grows the friends array from one entry to two; the new friend has id 3.
		AppTestSupport.waitFor(() -> server.user("alice").getAsJsonArray("friends").size() == 2);
		View none = screen.findViewById(R.id.no_results);
		AppTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertTrue(server.user("alice").getAsJsonArray("friends").contains(new JsonPrimitive(3)));
	}

	@Test
	public void ignoringAPendingRequestDropsIt() throws Exception {
		MyFriendsActivity screen = SignIn.myFriends("dave", "harmony4");
		shown(screen);
		screen.findViewById(R.id.btnPending).performClick();
		row(shown(screen), 0).findViewById(R.id.btnIgnore).performClick();
		// The request is stored on the sender's record, so ignoring it empties alice's requests
		// rather than dave's.
		AppTestSupport.waitFor(() -> server.user("alice").getAsJsonArray("requests").size() == 0);
		View none = screen.findViewById(R.id.no_results);
		AppTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, server.user("dave").getAsJsonArray("friends").size());
	}

	@Test
	public void longPressRemovesAFriendAfterConfirming() throws Exception {
		MyFriendsActivity screen = SignIn.myFriends("alice", "karaoke1");
		ListView list = shown(screen);
		// A long press opens a confirmation dialog; its negative button is the one that removes
		// the friend.
		list.showContextMenuForChild(row(list, 0));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String done = screen.getString(R.string.removed_friend_success);
		AppTestSupport.waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Removal is mutual: both users' friends arrays end up empty.
		assertEquals(0, server.user("alice").getAsJsonArray("friends").size());
		assertEquals(0, server.user("bob").getAsJsonArray("friends").size());
		// Dismissing the success alert finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLongPressOnAPendingRequestOffersNoRemoval() throws Exception {
		MyFriendsActivity screen = SignIn.myFriends("alice", "karaoke1");
		shown(screen);
		screen.findViewById(R.id.btnPending).performClick();
		ListView list = shown(screen);
		// Pending rows offer no context menu, so showContextMenuForChild returns false.
		assertFalse(list.showContextMenuForChild(row(list, 0)));
	}

	/** The list once the screen's friends request has answered, laid out. */
	private static ListView shown(MyFriendsActivity screen) throws Exception {
		View loading = screen.findViewById(R.id.loading);
		AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(R.id.list_friends);
	}

	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
