/*
 * Drives the promo code flow with Robolectric against the test API server. A code registered on
 * the server is typed with its CVD on PromoCodesActivity, and its confirm starts
 * PromoCodesTransferActivity, where credits are counted off and redeemed. The second test checks
 * the alert each bad input raises, in order: no code, then no CVD, then a code the server does not
 * know. Both tests first log bob in through WalletActivityTest.login, since the screens read their
 * user from the application settings.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.WalletActivityTest.click;
import static com.fennevio.android.karaoke.WalletActivityTest.latestAlert;
import static com.fennevio.android.karaoke.WalletActivityTest.text;
import static com.fennevio.android.karaoke.WalletActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Promo codes: validated by the stand-in, their credits redeemed at my venue. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodesActivityTest extends WithApiServer {
	@Test
	public void aKnownCodeIsValidatedAndItsCreditsRedeemedAtMyVenue() throws Exception {
		// Registers code 4242 with CVD 17, worth 6 credits, which the transfer screen later shows
		// as pending.
		server.addPromoCode("4242", "17", 6);
		HomeActivity home = WalletActivityTest.login("bob", "singalong").pause().resume().get();
		home.findViewById(R.id.layout_creditinfo).performClick();
		WalletActivity wallet = AppTestSupport.next(home, WalletActivity.class);
		click(wallet, "Add credits");
		WalletTransferActivity transfer = AppTestSupport.next(wallet, WalletTransferActivity.class);
		click(transfer, "Have a promo code? Tap here.");
		PromoCodesActivity promo = AppTestSupport.next(transfer, PromoCodesActivity.class);
		type(promo, R.id.promoCode, "4242");
		type(promo, R.id.CVD, "17");
		click(promo, "Confirm");
		AppTestSupport.waitFor(() -> shadowOf(promo).peekNextStartedActivity() != null);

		PromoCodesTransferActivity redeem = AppTestSupport.next(promo, PromoCodesTransferActivity.class);
		assertEquals("Transfer credits to : The Blue Lantern", text(redeem, R.id.text_loc));
		assertEquals("6", text(redeem, R.id.promo_credits));
		// Four taps on + and one on - move 3 of the 6 credits: promo_credits goes 6, 2, 3 and
		// transfer_credits goes 0, 4, 3.
		for (int i = 0; i < 4; i++) {
			click(redeem, "+");
		}
		click(redeem, "-");
		assertEquals("3", text(redeem, R.id.promo_credits));
		assertEquals("3", text(redeem, R.id.transfer_credits));
		click(redeem, "Redeem");
		AppTestSupport.waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.btn_ok) != null);
		// The server balance at venue 1 and the logged-in user's check-in must agree once the OK
		// alert is up, so both were updated before the alert showed.
		assertEquals(5, server.user("bob").getAsJsonObject("credits").get("1").getAsInt());
		assertEquals("5", FenneVioApplication.getSettings().getUser().getCheckin().getCredits());

		// the redeemed credits are no longer pending: Redeem again sends nothing
		latestAlert().findViewById(R.id.btn_ok).performClick();
		assertEquals("0", text(redeem, R.id.transfer_credits));
		click(redeem, "Redeem");
		assertEquals(5, server.user("bob").getAsJsonObject("credits").get("1").getAsInt());
	}

	@Test
	public void missingFieldsAndAnUnknownCodeShowTheirMessages() throws Exception {
		// The screen is built directly instead of reached from Home; the login gives it a user.
		WalletActivityTest.login("bob", "singalong");
		PromoCodesActivity promo = Robolectric.buildActivity(PromoCodesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PromoCodesActivity.class)).setup().get();
		click(promo, "Confirm");
		assertEquals("Please enter a promo code.", ((TextView) latestAlert().findViewById(R.id.text_promocode)).getText().toString());
		type(promo, R.id.promoCode, "9999");
		click(promo, "Confirm");
		assertEquals(promo.getString(R.string.required_cvd), shadowOf(latestAlert()).getMessage().toString());

		type(promo, R.id.CVD, "1");
		// Kept so the wait below can tell the server's answer apart from the alert the missing CVD
		// raised.
		AlertDialog before = latestAlert();
		click(promo, "Confirm");
		AppTestSupport.waitFor(() -> latestAlert() != before && latestAlert().findViewById(R.id.text_promocode) != null);
		assertEquals("This promo code is not valid.", ((TextView) latestAlert().findViewById(R.id.text_promocode)).getText().toString());
		assertNull(shadowOf(promo).getNextStartedActivity());
	}
}
