/*
 * Checks CreditCardHelper against the Robolectric application's storage: cards for two users, an
 * update, then a delete.
 */
package com.fennevio.android.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import com.fennevio.android.business.SavedCreditCard;

@RunWith(RobolectricTestRunner.class)
public class CreditCardHelperTest {

	@Test
	public void savedCardsAreKeptPerUserAndUpdatedOrDeletedByTheirKey() {
		CreditCardHelper helper = new CreditCardHelper(RuntimeEnvironment.getApplication());
		helper.insert(7, "VISA", "1111", "conf-a");
		helper.insert(8, "AMEX", "2222", "conf-b");

		// Same user, type and number as the insert, so the one existing row takes the new
		// confirmation number rather than a second row being added.
		helper.update(7, "VISA", "1111", "conf-c");
		ArrayList<SavedCreditCard> cards = helper.selectForUser(7);
		assertEquals(1, cards.size());
		assertEquals("conf-c", cards.get(0).getConfirmationNumber());
		// A card written through update reads back in the current format, not the old one.
		assertFalse(cards.get(0).isOldEncryption());

		helper.delete(7, "VISA", "1111", "conf-c");
		assertEquals(0, helper.selectForUser(7).size());
		// Deleting the first user's card leaves the other user's card in place.
		assertEquals(1, helper.selectForUser(8).size());
	}
}
