/*
 * Reaches the password check before a purchase through the app's own path: log in, skip the
 * networks page, open the wallet from Home's options menu and tap "Buy more". verifyWith types a
 * password and waits for whichever answer comes first, a started screen or a new alert. The test
 * tries a wrong password and then the right one on the same screen.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyUserActivityTest extends WithApiServer {

	private VerifyUserActivity verify;

	/** Carol (no credits yet) logs in, opens her wallet from Home's menu and taps "Buy more". */
	@Before
	public void setUp() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		AppTestSupport.logIn(home, "carol", "melody22");
		// next asserts that the login opened the networks page. A new Home is then built instead
		// of going on from that page, so the options menu is reached directly.
		AppTestSupport.next(home, AddSocialNetworksActivity.class);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.wallet);
		WalletActivity wallet = AppTestSupport.next(home, WalletActivity.class);
		ArrayList<View> buyMore = new ArrayList<View>();
		// get(0) throws when the wallet shows no "Buy more".
		wallet.getWindow().getDecorView().findViewsWithText(buyMore, "Buy more", View.FIND_VIEWS_WITH_TEXT);
		buyMore.get(0).performClick();
		verify = AppTestSupport.next(wallet, VerifyUserActivity.class);
	}

	private void verifyWith(String password) throws Exception {
		((EditText) verify.findViewById(R.id.email_for_password)).setText(password);
		// The current alert is remembered, so the wait ends only on a dialog raised by this
		// verify.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		verify.onVerifyClick(verify.findViewById(R.id.email_for_password));
		AppTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != before
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	@Test
	public void theRightPasswordOpensTheAmountStepAndAWrongOneIsRefused() throws Exception {
		verifyWith("wrong");
		assertEquals("The username or password is incorrect.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// null here means the refused password started no screen.
		assertEquals(null, shadowOf(verify).getNextStartedActivity());

		verifyWith("melody22");
		Intent amount = shadowOf(verify).getNextStartedActivity();
		assertEquals(WalletSelectAmountActivity.class.getName(), amount.getComponent().getClassName());
		// The default of false makes a missing extra fail the check as well.
		assertTrue(amount.getBooleanExtra("returnToBase", false));
	}
}
