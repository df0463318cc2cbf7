/*
 * Links Twitter and unlinks Facebook from the account editing screen, checking the app's cached
 * user and then the server after each step.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Linking networks from the account editing screen (its own callback scheme fennevioedit). */
@RunWith(RobolectricTestRunner.class)
public class EditAccountLinksTest extends WithApiServer {

	@Test
	public void theAccountScreenLinksTwitterAndUnlinksFacebook() throws Exception {
		HomeActivity home = SignIn.home("carol", "melody22");
		home.findViewById(R.id.img_user).performClick();
		MyProfileActivity profile = AppTestSupport.next(home, MyProfileActivity.class);
		shadowOf(profile).clickMenuItem(R.id.edit);
		EditAccountActivity edit = AppTestSupport.next(profile, EditAccountActivity.class);

		edit.findViewById(R.id.btn_twitter).performClick();
		// The returned instance isn't needed here, since the checks read the app's settings and
		// the server.
		SignIn.browse(edit, "fennevioedit");
		// the app stores its copy when the answer is handled, after the stand-in's change
		AppTestSupport.waitFor(() -> FenneVioApplication.getSettings().getUser().isTwitterLinked());
		assertTrue(server.user("carol").has("twitter_id"));

		edit.findViewById(R.id.btn_facebook).performClick();
		// Unlinking asks for confirmation first, and the positive button goes ahead.
		SignIn.answer(edit.getString(R.string.question_unlink_facebook), DialogInterface.BUTTON_POSITIVE);
		AppTestSupport.waitFor(() -> !FenneVioApplication.getSettings().getUser().isFacebookLinked());
		// The server keeps the field and sets it to 0 rather than removing it.
		assertEquals(0, server.user("carol").get("facebook_id").getAsLong());
	}
}
