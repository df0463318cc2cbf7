/*
 * Tests turning bob's wallet dollars into credits at The Blue Lantern, location id 1, on a fresh
 * server each time. openTransfer walks from home through the wallet to the transfer screen and
 * waits for the venue's rules. lines reads the rows of a rules box, and credits reads a user's
 * credit count at a location from the server. The tests cover a 10-dollar transfer with its bonus,
 * the + and - limits with a refusal when the wallet holds too little, and a transfer made after
 * the server checks bob out.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.WalletActivityTest.buyWithNewCard;
import static com.fennevio.android.karaoke.WalletActivityTest.click;
import static com.fennevio.android.karaoke.WalletActivityTest.latestAlert;
import static com.fennevio.android.karaoke.WalletActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Moving wallet dollars to credits at the venue I'm checked in at. */
@RunWith(RobolectricTestRunner.class)
public class WalletTransferActivityTest extends WithApiServer {
	/** Home's credits → wallet → "Add credits", once the venue's credit rules are shown. */
	private static WalletTransferActivity openTransfer(HomeActivity home) throws Exception {
		home.findViewById(R.id.layout_creditinfo).performClick();
		WalletActivity wallet = AppTestSupport.next(home, WalletActivity.class);
		click(wallet, "Add credits");
		WalletTransferActivity transfer = AppTestSupport.next(wallet, WalletTransferActivity.class);
		// an earlier dialog or the low-balance popup may already show; transfers wait for the rules
		AppTestSupport.waitFor(() -> !text(transfer, R.id.credit_expiry).isEmpty());
		return transfer;
	}

	/**
	 * Collects the text of each child of the container, in order; every child must be a TextView
	 * or the cast fails.
	 */
	private static List<String> lines(WalletTransferActivity transfer, int id) {
		ViewGroup box = transfer.findViewById(id);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < box.getChildCount(); i++) {
			lines.add(((TextView) box.getChildAt(i)).getText().toString());
		}
		return lines;
	}

	private int credits(String username, String locationId) {
		// The server keeps a user's credits as a JSON object keyed by location id.
		return server.user(username).getAsJsonObject("credits").get(locationId).getAsInt();
	}

	@Test
	public void transferDollarsToCreditsWithBonusAtMyVenue() throws Exception {
		HomeActivity home = WalletActivityTest.login("bob", "singalong").pause().resume().get();
		server.acceptPayments(true);
		// Buying 10 dollars first raises the wallet from 5.5 to 15.5.
		buyWithNewCard("Visa", "4111111111111111", 10);
		WalletTransferActivity transfer = openTransfer(home);
		// Only the first three characters are compared, as the balance text starts with a space
		// before 15.
		assertEquals(" 15", text(transfer, R.id.balance_total).substring(0, 3));
		assertEquals(List.of("1 FenneVio Dollar = 2 credits", "5 FenneVio Dollars = 12 credits", "10 FenneVio Dollars = 25 credits"),
				lines(transfer, R.id.credit_rules));
		assertEquals(List.of("10 FenneVio Dollars = 3 credits", "20 FenneVio Dollars = 8 credits"), lines(transfer, R.id.bonus_credit_rules));
		assertEquals(" 3 days.", text(transfer, R.id.credit_expiry));

		// The amount starts at 5 dollars (an untouched transfer in the check-out test gives 12
		// credits, the 5-dollar rule), and - from there is refused with the too-small toast.
		click(transfer, "-");
		assertEquals(transfer.getString(R.string.transfer_too_small), ShadowToast.getTextOfLatestToast());
		// Six + and one - end at 10 dollars, within the 15.5 balance.
		for (int i = 0; i < 6; i++) {
			click(transfer, "+");
		}
		click(transfer, "-");
		assertEquals("10", text(transfer, R.id.et_credit));
		click(transfer, "Transfer");
		// The transfer answers asynchronously; its alert is ready once the message reports the
		// transfer.
		AppTestSupport.waitFor(() -> shadowOf(latestAlert()).getMessage().toString().contains("transfered"));
		assertEquals(transfer.getString(R.string.transaction_successful)
				+ "\n\n25 credits  + 3 bonus credits  were transfered to The Blue Lantern", shadowOf(latestAlert()).getMessage().toString());
		// Bob holds 2 credits at location 1 beforehand, so 25 from the 10-dollar rule plus the
		// 3-credit bonus makes 30, and the wallet drops from 15.5 to 5.5.
		assertEquals(30, credits("bob", "1"));
		assertEquals(5.5, server.user("bob").get("wallet").getAsDouble(), 0);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissing the success alert starts the home screen, which shows the new credit total.
		AppTestSupport.waitFor(() -> shadowOf(transfer).peekNextStartedActivity() != null);
		HomeActivity after = AppTestSupport.next(transfer, HomeActivity.class);
		assertEquals("30", text(after, R.id.creditScore));
	}

	@Test
	public void plusStopsAtTheBalanceAndMoreThanTheBalanceIsRefused() throws Exception {
		HomeActivity home = WalletActivityTest.login("bob", "singalong").pause().resume().get();
		WalletTransferActivity transfer = openTransfer(home);
		// With 5.5 in the wallet, + leaves the amount at 5, since more would exceed the balance.
		click(transfer, "+");
		assertEquals("5", text(transfer, R.id.et_credit));
		click(transfer, "Transfer");
		AppTestSupport.waitFor(() -> shadowOf(latestAlert()).getMessage().toString().contains("transfered"));
		// Transferring 5 dollars leaves 0.5.
		assertEquals(0.5, server.user("bob").get("wallet").getAsDouble(), 0);

		WalletTransferActivity again = openTransfer(home);
		// With 0.5 left, the low-balance alert is already up by the time the rules show, and it
		// gives the balance as 0 dollars.
		AlertDialog tooBig = latestAlert();
		assertEquals("You only have 0 dollars in your wallet. Buy more?", shadowOf(tooBig).getMessage().toString());
		// Declining it keeps the screen, but Transfer then raises a new alert with the same
		// message and moves no money.
		tooBig.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(again, "Transfer");
		AlertDialog refused = latestAlert();
		assertNotSame(tooBig, refused);
		assertEquals(shadowOf(tooBig).getMessage(), shadowOf(refused).getMessage());
		assertEquals(0.5, server.user("bob").get("wallet").getAsDouble(), 0);
		// Accepting starts a purchase screen whose afterPurchaseAction extra is transferCredit.
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals("transferCredit", shadowOf(again).getNextStartedActivity().getStringExtra("afterPurchaseAction"));
	}

	@Test
	public void aTransferAfterLeavingTheVenueNamesTheVenueThatGotTheCredits() throws Exception {
		HomeActivity home = WalletActivityTest.login("bob", "singalong").pause().resume().get();
		WalletTransferActivity transfer = openTransfer(home);
		// Checking bob out after the screen opened still lets the transfer land at location 1,
		// with the message naming that venue: the untouched 5 dollars give 12 credits, and 2 + 12
		// = 14.
		server.checkOut("bob");
		click(transfer, "Transfer");
		AppTestSupport.waitFor(() -> shadowOf(latestAlert()).getMessage().toString().contains("transfered"));
		assertTrue(shadowOf(latestAlert()).getMessage().toString().endsWith(" were transfered to The Blue Lantern"));
		assertEquals(14, credits("bob", "1"));
	}
}
