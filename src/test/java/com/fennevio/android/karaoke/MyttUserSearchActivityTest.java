/*
 * Tests searching users by name or email. Typing alone searches and shows a first page of 20. The
 * search key sends a search whose first page is 25, and scrolling to the last row loads more until
 * the 30 matching users are listed. ShadowPausedAsyncTask.overrideExecutor holds or drops
 * background work, which sets up a page still loading while a new search starts. The tests check
 * that each search pages from its own first page and lists only its own results.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.gson.JsonPrimitive;

import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;

@RunWith(RobolectricTestRunner.class)
public class MyttUserSearchActivityTest extends WithApiServer {

	private MyttUserSearchActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		FindFriendSourcesActivity sources = SignIn.findFriends("bob", "singalong");
		SignIn.withText(sources, "FenneVio users").performClick();
		screen = AppTestSupport.next(sources, MyttUserSearchActivity.class);
		list = (ListView) screen.findViewById(android.R.id.list);
	}

	@Test
	public void typingFindsAUserWhoseProfileOpensAndWhoGetsAFriendRequest() throws Exception {
		type("dav");
		AppTestSupport.waitFor(() -> list.getCount() == 1);
		assertEquals("dave", ((User) list.getItemAtPosition(0)).getUsername());

		list.performItemClick(row(0), 0, 0);
		UserInfoActivity info = AppTestSupport.next(screen, UserInfoActivity.class);
		assertEquals("dave", ((User) info.getIntent().getParcelableExtra(screen.getString(R.string.friend_intent))).getUsername());

		// The context menu has one item, the friend request. Choosing it adds dave's id 4 to bob's
		// requests and shows a congratulations alert.
		list.showContextMenuForChild(row(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		AppTestSupport.waitFor(() -> server.user("bob").getAsJsonArray("requests").contains(new JsonPrimitive(4)));
		String congrats = screen.getString(R.string.congrats);
		AppTestSupport.waitFor(() -> congrats.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	@Test
	public void aNewSearchStartsAtItsFirstPage() throws Exception {
		listAllSingers();

		// A full email narrows the results to one user.
		type("singer7@example.com");
		search();
		AppTestSupport.waitFor(() -> list.getCount() == 1);
		assertEquals("singer7", ((User) list.getItemAtPosition(0)).getUsername());

		// that short page ends its own search's paging only, and so does a page still loading when the text changes
		type("singer");
		AppTestSupport.waitFor(() -> list.getCount() == 20);
		search();
		AppTestSupport.waitFor(() -> list.getCount() == 25);
		// An executor that drops every task leaves the next page loading forever, so loading_more
		// stays visible while the text changes.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		list.setSelection(24);
		View loadingMore = screen.findViewById(R.id.loading_more);
		AppTestSupport.waitFor(() -> loadingMore.getVisibility() == View.VISIBLE);
		// With the serial executor back, the new search runs. The dropped page must not end that
		// search's paging, so scrolling still reaches 30.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		type("singe");
		AppTestSupport.waitFor(() -> list.getCount() == 20);
		search();
		AppTestSupport.waitFor(() -> list.getCount() == 25);
		list.setSelection(24);
		AppTestSupport.waitFor(() -> list.getCount() == 30);
	}

	@Test
	public void aNewSearchSentAfterScrollingToTheEndListsOnlyItsOwnResults() throws Exception {
		listAllSingers();
		list.setSelection(29);
		type("singer7@example.com");

		// the old list is laid out again before the search's first page arrives
		List<Runnable> held = new ArrayList<>();
		// Holding the search's tasks lets the main looper run for a second first, laying out the
		// old 30-row list again. The held tasks are then run in their original order.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		search();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		View noResults = screen.findViewById(R.id.no_results);
		// Either outcome ends the wait, so a wrong one, empty results, fails the assertions below
		// instead of timing out.
		AppTestSupport.waitFor(() -> list.getCount() == 1 || noResults.getVisibility() == View.VISIBLE);
		assertEquals("singer7", ((User) list.getItemAtPosition(0)).getUsername());
		assertEquals(View.GONE, noResults.getVisibility());
	}

	@Test
	public void aSearchSentWhileItsTypedTextIsLookedUpPagesToTheEnd() throws Exception {
		addSingers();
		// The search key is pressed right after typing, while the lookup started by typing may
		// still be running; paging must still reach all 30.
		type("singer");
		search();
		AppTestSupport.waitFor(() -> list.getCount() == 25);
		list.setSelection(24);
		AppTestSupport.waitFor(() -> list.getCount() == 30);
	}

	/** Searches for the 30 singers once typing has filled the list, and scrolls until all are listed. */
	private void listAllSingers() throws Exception {
		addSingers();
		type("singer");
		AppTestSupport.waitFor(() -> list.getCount() == 20);
		search();
		AppTestSupport.waitFor(() -> list.getCount() == 25);
		list.setSelection(24);
		AppTestSupport.waitFor(() -> list.getCount() == 30);
	}

	private void addSingers() {
		// Creates singer0 to singer29 through the app's API as the signed-in user. Every name
		// matches "singer", but each email matches only its own user.
		User me = FenneVioApplication.getSettings().getUser();
		for (int i = 0; i < 30; i++) {
			FenneVioApi.getInstance(screen).userCreate("singer" + i, "secret", "singer" + i + "@example.com", "CA", "H2X 1Y4",
					"1990-01-01", true, true, "F", "Montreal", me);
		}
	}

	private void type(String text) {
		((EditText) screen.findViewById(R.id.manual_id)).setText(text);
	}

	/** The keyboard's search key. */
	private void search() {
		((EditText) screen.findViewById(R.id.manual_id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
