/*
 * Tests the password-reset screen opened from Home, both by username and by e-mail, plus its
 * refusals. reset fills the field, taps reset and waits for a new alert. A ProgressDialog is
 * itself an AlertDialog and shows first while the request runs, so the wait skips it. The test
 * server notes each reset e-mail in the user's record, and the tests read it there through
 * toString.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends WithApiServer {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = AppTestSupport.startApp();
	}

	/** Opens the screen from Home, sends the text and returns the dialog that answers. */
	private AlertDialog reset(ForgotPasswordActivity forgot, String text) throws Exception {
		((EditText) forgot.findViewById(R.id.email_for_password)).setText(text);
		// Saved so the wait can tell a fresh dialog from one left by an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		forgot.findViewById(R.id.reset).performClick();
		// Without the instanceof check the wait could stop at the progress spinner instead of the
		// answer.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ForgotPasswordActivity open() {
		home.findViewById(R.id.btn_forgot_password).performClick();
		return AppTestSupport.next(home, ForgotPasswordActivity.class);
	}

	@Test
	public void aNewPasswordIsSentByUsernameOrByEmail() throws Exception {
		ForgotPasswordActivity forgot = open();
		AlertDialog sent = reset(forgot, "bob");
		assertEquals(forgot.getString(R.string.password_reset_verfication), shadowOf(sent).getMessage());
		assertTrue(server.user("bob").toString().contains("password reset e-mail to bob@example.com"));
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button closes the screen; the test waits for that before opening a second
		// one from Home.
		AppTestSupport.waitFor(() -> forgot.isFinishing());

		// Second path: lookup by e-mail address, on a newly opened screen.
		reset(open(), "carol@example.com");
		assertTrue(server.user("carol").toString().contains("password reset e-mail to carol@example.com"));
	}

	@Test
	public void anEmptyFieldOrAnUnknownNameIsRefused() throws Exception {
		ForgotPasswordActivity forgot = open();
		// An empty field is refused before any request is made, so the dialog is already there and
		// no wait is needed.
		forgot.findViewById(R.id.reset).performClick();
		assertEquals(forgot.getString(R.string.required_email_username_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// An unknown name does reach the server, and its error text is shown as sent.
		assertEquals("No account matches this username or e-mail address.",
				shadowOf(reset(forgot, "nobody")).getMessage());
	}
}
