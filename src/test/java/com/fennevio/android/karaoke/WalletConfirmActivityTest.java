/*
 * Drives the buy-dollars flow against the per-test API server: bob logs in, opens his wallet from
 * home, picks 10 dollars, then fills in the card and address screens and confirms. Each form is
 * first submitted with a bad field, to check its alert and that the screen does not move on. The
 * server declines the first purchase, leaving the wallet at 5.5. After acceptPayments(true) the
 * same confirm screen succeeds, finishes with result code 5 and reopens the wallet at 15.50. The
 * card saved on the device must then hold the confirmation number the server recorded.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.WalletActivityTest.buyMore;
import static com.fennevio.android.karaoke.WalletActivityTest.click;
import static com.fennevio.android.karaoke.WalletActivityTest.latestAlert;
import static com.fennevio.android.karaoke.WalletActivityTest.text;
import static com.fennevio.android.karaoke.WalletActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fennevio.android.Helper.CreditCardHelper;
import com.fennevio.android.business.SavedCreditCard;
import com.fennevio.android.utils.SimpleCrypto;

/** Buying wallet dollars with a new card: password, amount, card and address checks, declined and accepted purchase. */
@RunWith(RobolectricTestRunner.class)
public class WalletConfirmActivityTest extends WithApiServer {
	@Test
	public void buyDollarsWithANewCardIsDeclinedUntilPaymentsAreAccepted() throws Exception {
		HomeActivity home = WalletActivityTest.login("bob", "singalong").pause().resume().get();
		home.findViewById(R.id.layout_creditinfo).performClick();
		WalletActivity wallet = AppTestSupport.next(home, WalletActivity.class);
		WalletSelectAmountActivity amounts = buyMore(wallet, "singalong", "10 FenneVio Dollars");

		WalletCreditCardActivity card = AppTestSupport.next(amounts, WalletCreditCardActivity.class);
		// An eight-digit number is refused with the card-number alert while the security code is
		// still empty.
		type(card, R.id.cardnumber, "4111-1111");
		click(card, "Next");
		assertEquals("Please enter a valid credit card number.", shadowOf(latestAlert()).getMessage().toString());
		type(card, R.id.cardnumber, "4111 1111 1111 1111");
		((Spinner) card.findViewById(R.id.cc_expire_year)).setSelection(1);
		// A two-digit code is refused, and no next screen has been started, so the card screen is
		// still the one shown.
		type(card, R.id.securitycode, "12");
		click(card, "Next");
		assertEquals("Please enter a valid credit security code.", shadowOf(latestAlert()).getMessage().toString());
		assertNull(shadowOf(card).getNextStartedActivity());
		type(card, R.id.securitycode, "123");
		click(card, "Next");

		WalletAddressActivity address = AppTestSupport.next(card, WalletAddressActivity.class);
		// The address form starts with bob's first name filled in, but Next with an empty address
		// is refused.
		assertEquals("Bob", text(address, R.id.firstName));
		click(address, "Next");
		assertEquals("Please enter an address.", shadowOf(latestAlert()).getMessage().toString());
		type(address, R.id.address, "12 Rue Rachel");
		click(address, "Next");

		WalletConfirmActivity confirm = AppTestSupport.next(address, WalletConfirmActivity.class);
		// The confirm screen masks the card down to its last four digits, shown in the view whose
		// id is securitycode.
		assertEquals("xxxx-xxxx-xxxx-1111", text(confirm, R.id.securitycode));
		confirm.findViewById(R.id.btnpurchase).performClick();
		// The purchase answers asynchronously; the button being enabled again is taken as the
		// answer having arrived, so the alert read next is that answer's dialog.
		AppTestSupport.waitFor(() -> confirm.findViewById(R.id.btnpurchase).isEnabled());
		AlertDialog declined = latestAlert();
		assertEquals("The payment was declined. Your card was not charged.",
				((TextView) declined.findViewById(R.id.text_added)).getText().toString());
		declined.findViewById(R.id.btnOk).performClick();
		// A declined payment leaves bob's wallet on the server at its starting 5.5.
		assertEquals(5.5, server.user("bob").get("wallet").getAsDouble(), 0);

		server.acceptPayments(true);
		confirm.findViewById(R.id.btnpurchase).performClick();
		AppTestSupport.waitFor(() -> confirm.findViewById(R.id.btnpurchase).isEnabled());
		latestAlert().findViewById(R.id.btnYes).performClick();
		// Success closes the confirm screen with result code 5 and opens the wallet, where 5.5 +
		// 10 reads 15.50.
		assertEquals(5, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());
		WalletActivity after = AppTestSupport.next(confirm, WalletActivity.class);
		assertEquals("15.50", text(after, R.id.creditCount));

		// Id 2 is the user id these tests read bob's locally saved cards under; exactly one card,
		// ending 1111, was stored.
		List<SavedCreditCard> saved = new CreditCardHelper(RuntimeEnvironment.getApplication()).selectForUser(2);
		assertEquals(1, saved.size());
		assertEquals("1111", saved.get(0).getEndDigits());
		// The saved confirmation number is kept encrypted; decrypted, it must be the only entry in
		// the server's confirmation_numbers array, compared through the array's text.
		String confirmation = SimpleCrypto.decrypt(SimpleCrypto.ENCRYPTION_KEY, saved.get(0).getConfirmationNumber());
		assertEquals("[" + confirmation + "]", server.user("bob").get("confirmation_numbers").toString());
	}
}
