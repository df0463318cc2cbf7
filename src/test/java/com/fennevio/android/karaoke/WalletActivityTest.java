/*
 * Tests the wallet screens against the test API server and holds helpers that other wallet tests
 * can call. login returns Home's controller so the caller decides when to resume it, click finds a
 * labelled view and climbs to its clickable layout, and buyWithNewCard and buyMore drive the
 * payment flow from either end. The tests read the balances and a venue row, toggle a favourite
 * through the row's context menu, and check that a logged-out or unconfirmed user cannot use the
 * wallet.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fennevio.android.business.CreditCard;
import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.google.gson.JsonPrimitive;

/** Wallet: dollars, venues with credits, favourites, a venue's details; unconfirmed and logged-out users. */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest extends WithApiServer {
	/** Logs in through Home's login form (LoginCommand); resume the returned Home to show it logged in. */
	static ActivityController<HomeActivity> login(String username, String password) throws Exception {
		// setup has already resumed Home before the login, which is why the caller needs another
		// pause and resume to show it logged in.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		AppTestSupport.logIn(home, username, password);
		// The screen the login starts is taken off the queue and dropped, so a caller's later
		// reads of started activities see only later screens.
		shadowOf(home).getNextStartedActivity();
		return controller;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view showing this label, or its nearest clickable parent (the layouts' onClick handlers). */
	static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so only a shown view whose
			// whole text equals the label is taken. For example, a search for "Buy more" would
			// also find a longer label that contains it.
			if (((TextView) v).getText().toString().equals(label) && v.isShown()) {
				// A label is often a plain TextView inside a clickable layout, so the click goes
				// to the nearest clickable ancestor.
				while (!v.isClickable()) {
					v = (View) v.getParent();
				}
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view labelled " + label);
	}

	static AlertDialog latestAlert() {
		// getLatestDialog returns any kind of dialog; the cast throws ClassCastException when it
		// is not an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Pays with a new card on the review screen, opened as the address screen opens it, and saves the card. */
	static void buyWithNewCard(String type, String number, int amount) throws Exception {
		CreditCard card = new CreditCard();
		card.setType(type);
		card.setNumber(number);
		// The expiry is January of next year, counted from the year the test runs, so the card is
		// always in the future.
		card.setExpire(Calendar.getInstance().get(Calendar.YEAR) + 1, 1);
		card.setSecurityCode("123");
		card.setFirstName("Bob");
		card.setLastName("Tremblay");
		card.setAddress("12 Rue Rachel");
		card.setCity("Montreal");
		card.setZip("H2J 2L1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletConfirmActivity.class)
				.putExtra("amount", amount).putExtra("creditCard", card);
		// The screen is built directly with the amount and card extras, which skips the address
		// screen.
		WalletConfirmActivity confirm = Robolectric.buildActivity(WalletConfirmActivity.class, intent).setup().get();
		confirm.findViewById(R.id.btnpurchase).performClick();
		// The test waits for the purchase button to be enabled again before it answers the
		// confirmation alert with its Yes view.
		AppTestSupport.waitFor(() -> confirm.findViewById(R.id.btnpurchase).isEnabled());
		latestAlert().findViewById(R.id.btnYes).performClick();
		shadowOf(confirm).getNextStartedActivity(); // the wallet it opens; later steps wait for their own screens
	}

	/** The wallet's "Buy more", the password check and this amount; returns the amount screen, which opens the payment step. */
	static WalletSelectAmountActivity buyMore(WalletActivity wallet, String password, String amount) throws Exception {
		click(wallet, "Buy more");
		VerifyUserActivity verify = AppTestSupport.next(wallet, VerifyUserActivity.class);
		type(verify, R.id.email_for_password, password);
		click(verify, "Verify");
		// Verify answers in the background. peek waits without taking the intent, so next can take
		// it afterwards.
		AppTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		WalletSelectAmountActivity amounts = AppTestSupport.next(verify, WalletSelectAmountActivity.class);
		// The amount is clicked by its shown label, so it must equal the screen's text exactly.
		click(amounts, amount);
		return amounts;
	}

	private static View firstRow(ListView list) throws Exception {
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// populateItems makes the ListView create its child views, so getChildAt(0) returns a row.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	/** Long-presses the row and picks the context menu item with this title. */
	private static void contextMenu(View row, String title) {
		row.performLongClick();
		AlertDialog menu = latestAlert();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Items are compared through toString, so the title given must match that text.
			if (title.equals(menu.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	private static void waitForMessage(String message) throws Exception {
		// String.valueOf turns a missing message into "null" instead of throwing while the wait
		// polls.
		AppTestSupport.waitFor(() -> message.equals(String.valueOf(shadowOf(latestAlert()).getMessage())));
	}

	private boolean favourite(String username, int locationId) {
		// Reads the favourites from the server's stored record for this user, not from the screen.
		return server.user(username).getAsJsonArray("favorites").contains(new JsonPrimitive(locationId));
	}

	@Test
	public void walletShowsDollarsAndVenuesTogglesFavouriteAndOpensVenue() throws Exception {
		// The pause and resume make Home show the logged-in user before the credit area is tapped.
		HomeActivity home = login("bob", "singalong").pause().resume().get();
		home.findViewById(R.id.layout_creditinfo).performClick();
		WalletActivity wallet = AppTestSupport.next(home, WalletActivity.class);
		assertEquals("5.50", text(wallet, R.id.creditCount));
		assertEquals("The Blue Lantern", text(wallet, R.id.user));
		assertEquals("2", text(wallet, R.id.checkedin_location_credits));
		ListView list = wallet.findViewById(android.R.id.list);
		View row = firstRow(list);
		assertEquals(1, list.getCount());
		assertEquals("Maple Mic Lounge", ((TextView) row.findViewById(R.id.location_name)).getText().toString());
		// The row's credits are expected zero-padded to two digits, so 3 shows as 03.
		assertEquals("03", ((TextView) row.findViewById(R.id.checkedin_credits)).getText().toString());

		// the menu's title follows the app's own copy, so each step waits for the app's answer
		contextMenu(row, wallet.getString(R.string.remove_from_favorites));
		waitForMessage(wallet.getString(R.string.unsetting_location_success));
		// After the removal is confirmed on the server, the same row view is long-pressed again,
		// and its menu now offers the add title.
		assertFalse(favourite("bob", 2));
		contextMenu(row, wallet.getString(R.string.add_to_favorites));
		waitForMessage(wallet.getString(R.string.setting_location_success));
		assertTrue(favourite("bob", 2));

		// Position 0 and id 0 pick the single row that firstRow returned.
		list.performItemClick(row, 0, 0);
		LocationsDetails details = AppTestSupport.next(wallet, LocationsDetails.class);
		assertEquals("Maple Mic Lounge", text(details, R.id.txt_location_name));
	}

	@Test
	public void unconfirmedAccountIsTurnedAwayAndLoggedOutGetsTheNotLoggedInDialog() throws Exception {
		// Home is built with no login. The wallet item is fed to onOptionsItemSelected as a
		// RoboMenuItem, since Robolectric shows no real menu here.
		HomeActivity anonymous = Robolectric.buildActivity(HomeActivity.class).setup().get();
		anonymous.onOptionsItemSelected(new RoboMenuItem(R.id.wallet));
		assertEquals(anonymous.getString(R.string.notLoggedIn), shadowOf(latestAlert()).getMessage().toString());
		// Along with the message, the logged-out user must not be sent to any screen.
		assertEquals(null, shadowOf(anonymous).getNextStartedActivity());

		User guest = new User();
		// Creating an account needs an anonymous token. The assertFalse on isError checks that the
		// account was created before the login uses it.
		FenneVioApiResponse token = FenneVioApi.getInstance(anonymous).userGetAnonymousAccessToken();
		guest.setAccessToken(token.getAccessToken());
		guest.setTokenType(token.getTokenType());
		assertFalse(FenneVioApi.getInstance(anonymous).userCreate("newsinger", "secret1", "new@example.com", "CA",
				"H2X 1Y4", "1995-01-01", true, true, "F", "Montreal", guest).isError());
		// This path reaches the wallet through Games, so Home is used without the extra pause and
		// resume.
		HomeActivity home = login("newsinger", "secret1").get();
		home.findViewById(R.id.games).performClick();
		GamesActivity games = AppTestSupport.next(home, GamesActivity.class);
		games.onOptionsItemSelected(new RoboMenuItem(R.id.wallet));
		// For an unconfirmed account the wallet does open. Its alert asks to activate the account,
		// and pressing the positive button must make the wallet finish.
		WalletActivity wallet = AppTestSupport.next(games, WalletActivity.class);
		AlertDialog message = latestAlert();
		assertTrue(shadowOf(message).getMessage().toString().contains("activate your account"));
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(wallet::isFinishing);
	}
}
