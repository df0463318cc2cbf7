/*
 * Tests the two-step sign-up started from Home's sign-up button. Step one takes names, username
 * and password; step two takes email, zip code and birth date, then registers with the test API
 * server. next() fills step one and waits for its next button to be enabled again, and register()
 * fills and submits step two. Errors are read from a field's background drawable and from the
 * latest alert's message.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fennevio.android.business.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterStep1ActivityTest extends WithApiServer {

	/**
	 * Step one's activity, opened fresh by setUp for each test and used by the helpers.
	 */
	private RegisterStep1Activity step1;

	@Before
	public void setUp() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.btn_signup).performClick();
		step1 = AppTestSupport.next(home, RegisterStep1Activity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void next(String firstname, String username) throws Exception {
		type(step1, R.id.et_firstname, firstname);
		type(step1, R.id.et_lastname, "Lopez");
		type(step1, R.id.cc_username, username);
		type(step1, R.id.cc_password, "sing4me");
		type(step1, R.id.cc_retype_password, "sing4me");
		step1.findViewById(R.id.next).performClick();
		// The wait is on the button, not on a new activity, so the helper also returns when step
		// one refuses the input and starts nothing.
		AppTestSupport.waitFor(() -> step1.findViewById(R.id.next).isEnabled());
	}

	private RegisterStep2Activity register() throws Exception {
		RegisterStep2Activity step2 = AppTestSupport.next(step1, RegisterStep2Activity.class);
		type(step2, R.id.cc_email, "frank@example.com");
		type(step2, R.id.cc_zipcode, "90210");
		type(step2, R.id.cc_datebirth, "1990-04-01");
		step2.findViewById(R.id.register_button).performClick();
		return step2;
	}

	private static boolean marked(Activity activity, int id) {
		// A field counts as marked when its background was created from the inputfield_error
		// drawable.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.inputfield_error;
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signingUpInTwoStepsLogsTheNewUserInWithItsNames() throws Exception {
		next("Frank", "frank");
		RegisterStep2Activity step2 = register();
		AppTestSupport.waitFor(() -> step2.isFinishing());

		AppTestSupport.next(step2, AddSocialNetworksActivity.class);
		User frank = FenneVioApplication.getSettings().getUser();
		assertEquals("frank", frank.getUsername());
		assertEquals("Frank", frank.getFirstName());
		assertFalse(frank.getAccessToken().isEmpty());
		assertEquals("Lopez", server.user("frank").get("last_name").getAsString());
	}

	@Test
	public void stepOneMarksABadNameAndATakenUsername() throws Exception {
		// Bob is refused as a first name with apiCode47's text. On the second run alice is refused
		// as a taken username with apiCode8's text, and the first name's mark is cleared.
		next("Bob", "frank");
		assertTrue(marked(step1, R.id.et_firstname));
		assertEquals(step1.getString(R.string.apiCode47), latestMessage());

		next("Frank", "alice");
		assertTrue(marked(step1, R.id.cc_username));
		assertFalse(marked(step1, R.id.et_firstname));
		assertEquals(step1.getString(R.string.apiCode8), latestMessage());
		assertEquals(null, shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void aUsernameTheServerRefusesOnStepTwoBringsTheUserBackToStepOne() throws Exception {
		// The space in the username passes step one, since register() finds step two started, but
		// the server refuses it on step two.
		next("Frank", "frank lopez");
		// The intent is peeked, not taken, so register() can still find step two. It is kept so
		// step two's result can be delivered against it.
		Intent step2Intent = shadowOf(step1).peekNextStartedActivity();
		RegisterStep2Activity step2 = register();
		AppTestSupport.waitFor(() -> step2.isFinishing());
		assertEquals(RegisterStep1Activity.RESULT_CHOOSE_ANOTHER_USENAME, shadowOf(step2).getResultCode());

		// Hands step two's result code and data to step one as the result for that intent.
		shadowOf(step1).receiveResult(step2Intent, shadowOf(step2).getResultCode(), shadowOf(step2).getResultIntent());

		assertFalse(step1.isFinishing());
		assertTrue(marked(step1, R.id.cc_username));
		assertEquals("Usernames have 4 to 25 letters, digits, dots, dashes or underscores.", latestMessage());
	}
}
