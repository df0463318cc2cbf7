/*
 * Covers a purchase with a card saved earlier. Payments are accepted from setUp, and two 5-dollar
 * buys with new cards leave bob with 15.50 and two saved cards, so buying 20 dollars opens the
 * saved-card list instead of the card form. The test deletes the MasterCard through its confirm
 * and done dialogs, pays with the remaining Visa, and checks the wallet, the local card store and
 * the server's confirmation numbers. row finds a list row by the digits its card label ends with.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.WalletActivityTest.buyWithNewCard;
import static com.fennevio.android.karaoke.WalletActivityTest.buyMore;
import static com.fennevio.android.karaoke.WalletActivityTest.click;
import static com.fennevio.android.karaoke.WalletActivityTest.latestAlert;
import static com.fennevio.android.karaoke.WalletActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fennevio.android.Helper.CreditCardHelper;
import com.fennevio.android.business.SavedCreditCard;
import com.fennevio.android.utils.SimpleCrypto;

/** Buying again with a saved card: the list, deleting a card, paying with the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class WalletSelectCreditCardActivityTest extends WithApiServer {
	@Before
	public void setUp() throws Exception {
		// Every purchase in this class succeeds, including the two setup buys made through
		// buyWithNewCard.
		server.acceptPayments(true);
	}

	private static View row(ListView list, String endDigits) {
		// populateItems makes Robolectric build the list's child rows that getChildAt reads; it
		// runs on every call so the rows follow the adapter after a deletion.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.cc_choice)).getText().toString().endsWith(endDigits)) {
				return row;
			}
		}
		// A missing card fails the test with its end digits instead of returning null.
		throw new AssertionError("no saved card " + endDigits);
	}

	@Test
	public void buyAgainWithASavedCardAfterDeletingAnother() throws Exception {
		HomeActivity home = WalletActivityTest.login("bob", "singalong").pause().resume().get();
		buyWithNewCard("Visa", "4111111111111111", 5);
		buyWithNewCard("MasterCard", "5500000000004444", 5);
		home.findViewById(R.id.layout_creditinfo).performClick();
		WalletActivity wallet = AppTestSupport.next(home, WalletActivity.class);
		// 5.5 at the start plus two 5-dollar purchases gives 15.50.
		assertEquals("15.50", text(wallet, R.id.creditCount));
		WalletSelectAmountActivity amounts = buyMore(wallet, "singalong", "20 FenneVio Dollars");

		WalletSelectCreditCardActivity cards = AppTestSupport.next(amounts, WalletSelectCreditCardActivity.class);
		ListView list = cards.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// The MasterCard row, ending 4444, shows its brand in title_master_card.
		assertEquals("MasterCard", ((TextView) row(list, "4444").findViewById(R.id.title_master_card)).getText().toString());
		// Edit is pressed before the row's delete icon is clicked.
		click(cards, "Edit");
		row(list, "4444").findViewById(R.id.img_delete).performClick();
		// The first positive button confirms the deletion, which answers asynchronously with a
		// credit_card_deleted alert; that alert's own positive button is pressed before waiting
		// for the list to drop to one row.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(latestAlert()).getMessage().toString().equals(cards.getString(R.string.credit_card_deleted)));
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> list.getCount() == 1);

		// Choosing the Visa row goes straight to the confirm screen, masked to its last four
		// digits.
		row(list, "1111").findViewById(R.id.cc_choice).performClick();
		WalletConfirmActivity confirm = AppTestSupport.next(cards, WalletConfirmActivity.class);
		assertEquals("xxxx-xxxx-xxxx-1111", text(confirm, R.id.securitycode));
		confirm.findViewById(R.id.btnpurchase).performClick();
		AppTestSupport.waitFor(() -> confirm.findViewById(R.id.btnpurchase).isEnabled());
		AlertDialog done = latestAlert();
		assertEquals(cards.getString(R.string.transaction_successful), shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(confirm::isFinishing);
		// 15.50 plus the 20 dollars bought gives 35.50.
		assertEquals("35.50", text(AppTestSupport.next(confirm, WalletActivity.class), R.id.creditCount));

		List<SavedCreditCard> saved = new CreditCardHelper(RuntimeEnvironment.getApplication()).selectForUser(2);
		assertEquals(1, saved.size());
		String confirmation = SimpleCrypto.decrypt(SimpleCrypto.ENCRYPTION_KEY, saved.get(0).getConfirmationNumber());
		// The remaining Visa card now holds the third purchase's confirmation number, index 2 in
		// the server's list after the two setup buys.
		assertEquals(confirmation, server.user("bob").getAsJsonArray("confirmation_numbers").get(2).getAsString());
	}
}
