/*
 * Drives the line-up screen, reached from the header tab after logging in through
 * LocationsTestSupport. open logs in, taps the tab and returns the screen, and performers maps
 * each adapter item to its performer name so the whole order can be compared at once. The adapter
 * is replaced after actions such as applauding, so populateItems is called before each getChildAt
 * to build the current rows.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennevio.android.business.Queue;

/** The line-up of the venue device I'm checked in at, from the header's line-up tab. */
@RunWith(RobolectricTestRunner.class)
public class LineupTest extends WithApiServer {

	/** bob is checked in at The Blue Lantern's main stage. */
	@Test
	public void showsPastNowAndUpcomingApplaudsFromARowAndOpensARow() throws Exception {
		Lineup lineup = open("bob", "singalong");
		ListView list = lineup.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// the past section starts folded to its latest entry
		assertEquals(Arrays.asList("Alice M", "Bobby T", "Dave W", "Mic Drop Mike"), performers(list.getAdapter()));
		shadowOf(list).populateItems();
		// Row 0 is the folded past entry; its show button expands it, putting Guest Singer and
		// Carol N ahead of Alice M.
		list.getChildAt(0).findViewById(R.id.btnShow).performClick();
		assertEquals(Arrays.asList("Guest Singer", "Carol N", "Alice M", "Bobby T", "Dave W", "Mic Drop Mike"), performers(list.getAdapter()));

		// applaud Carol's performance
		shadowOf(list).populateItems();
		ListAdapter before = list.getAdapter();
		// After the expansion, row 1 is Carol N.
		list.getChildAt(1).findViewById(R.id.btn_appleud).performClick();
		// Applauding reloads the list with a new adapter; the test polls for the swap.
		AppTestSupport.waitFor(() -> list.getAdapter() != before);
		assertEquals("Applauded Successful", ShadowToast.getTextOfLatestToast());
		shadowOf(list).populateItems();
		// The reload folds the past section again, so it is expanded once more before Carol's row
		// at index 1 is read.
		list.getChildAt(0).findViewById(R.id.btnShow).performClick();
		// getLikes gives an array; after the applause it holds the string "2".
		assertTrue(Arrays.asList(((Queue) list.getAdapter().getItem(1)).getLikes()).contains("2"));

		// a row opens the song's details
		shadowOf(list).populateItems();
		// Index 3 after the expansion is Bobby T: Guest Singer, Carol N, Alice M, Bobby T.
		list.getChildAt(3).findViewById(R.id.layout_song_queue).performClick();
		SongDetailsActivity song = AppTestSupport.next(lineup, SongDetailsActivity.class);
		// The queue entry travels to the song screen as a Parcelable under this extra key.
		assertEquals("Bobby T", ((Queue) song.getIntent().getParcelableExtra("com.fennevio.android.karaoke.queue")).getPerformer());
	}

	/** alice is not checked in: the line-up asks her to check in and leads to the venues. */
	@Test
	public void notCheckedInLeadsToTheVenues() throws Exception {
		Lineup lineup = open("alice", "karaoke1");
		// The refusal dialog is already showing when the screen opens, so no wait is needed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You must Check in to a location to perform this action", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts the venues screen asynchronously, so the test polls for the
		// intent before taking it.
		AppTestSupport.waitFor(() -> shadowOf(lineup).peekNextStartedActivity() != null);
		AppTestSupport.next(lineup, LocationsActivity.class);
	}

	private static Lineup open(String username, String password) throws Exception {
		FenneVioActivity start = LocationsTestSupport.login(username, password);
		start.findViewById(R.id.songs_queue).performClick();
		return AppTestSupport.next(start, Lineup.class);
	}

	private static List<String> performers(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Queue) adapter.getItem(i)).getPerformer());
		}
		return names;
	}
}
