/*
 * Shows a read-only review of a wallet top-up and then charges a card off the UI thread. onCreate
 * reads the amount, flags and either a stored or a new card from the launching Intent, masks the
 * card to its last digits and hides the billing address for stored cards. onPurchaseClick runs
 * WalletBuyTask, which sends a decrypted stored confirmation number or the full card, then updates
 * the user's wallet and shows a success or error dialog. The response it keeps is what
 * saveTransaction later reads, so saving only works after a successful purchase.
 */
package com.fennevio.android.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fennevio.android.Helper.CreditCardHelper;
import com.fennevio.android.business.CreditCard;
import com.fennevio.android.business.Purchase;
import com.fennevio.android.business.SavedCreditCard;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.LocationHelper;
import com.fennevio.android.utils.SimpleCrypto;

public class WalletConfirmActivity extends FenneVioActivity {
	/**
	 * Built only on a successful purchase in onPostExecute and started from the success dialog's
	 * buttons.
	 */
	private Intent walletIntent = null;
	Button pBtn = null;
	
	private CreditCard creditCard;
	private SavedCreditCard savedCreditCard;
	private ProgressDialog dialog;
	private ViewGroup view;
	private FenneVioApiResponse response;
	/**
	 * Whole amount taken from the "amount" extra, 0 when the extra is missing; shown in the total
	 * and sent with the charge.
	 */
	private int amount;
	
	/**
	 * Chooses which card field is used everywhere below: only savedCreditCard is set when true,
	 * only creditCard when false.
	 */
	private boolean isStoredTransaction;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		amount = intent.getIntExtra("amount", 0);
		afterPurchaseAction = intent.getStringExtra("afterPurchaseAction");
		returnToBase = intent.getBooleanExtra("returnToBase", false);

		flurryId = "review_order";

		view = (ViewGroup) View.inflate(this, R.layout.review_order, null);

		pBtn = ((Button) view.findViewById(R.id.btnpurchase));

		TextView ccTypeTxt = (TextView) view.findViewById(R.id.cardtype);
		ccTypeTxt.setEnabled(false);

		TextView ccNumberTxt = (TextView) view
				.findViewById(R.id.securitycode);
		ccNumberTxt.setEnabled(false);

		isStoredTransaction = intent.getBooleanExtra("isStoredTransaction",
				false);
		if (isStoredTransaction) {
			// A stored purchase needs the "savedCreditCard" extra; its type and end digits fill
			// the masked fields.
			savedCreditCard = (SavedCreditCard) intent
					.getParcelableExtra("savedCreditCard");
			
			ccTypeTxt.setText(savedCreditCard.getType());
			ccNumberTxt.setText("xxxx-xxxx-xxxx-" + savedCreditCard.getEndDigits());
			// hide billing address
            LinearLayout bAddressLayout = (LinearLayout)view.findViewById(R.id.layout_billingaddress);
            bAddressLayout.setVisibility(View.GONE);
		} else {

			creditCard = (CreditCard) intent
					.getParcelableExtra("creditCard");
			ccTypeTxt.setText(creditCard.getType());
			ccNumberTxt.setText("xxxx-xxxx-xxxx-" + creditCard.getLast4Digits());

			TextView billing1 = (TextView) view
					.findViewById(R.id.billing_address_1_txt);
			billing1.setText(creditCard.getAddress());

			TextView billing2 = (TextView) view
					.findViewById(R.id.billing_address_2_txt);
			billing2.setText(creditCard.getCity() + ", "
					+ creditCard.getStateShort());

			TextView billing3 = (TextView) view
					.findViewById(R.id.billing_address_3_txt);
			billing3.setText(creditCard.getzip());
		}

		TextView total = (TextView) view.findViewById(R.id.total_amount_txt);
		// A non-empty currency code C with amount 10 gives " C $10"; an empty code gives "$10".
		String shortCur = LocationHelper.getCurrencyShort(user, getApplicationContext());
		if (!shortCur.equals("")) {
			total.setText(" " + shortCur + " $" + amount);
		} else {
			total.setText("$" + amount);
		}
		setupFooter();

		// The content view must be set before the activity-level findViewById calls that follow.
		setContentView(view);

		findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.myTT);
	}

	public void onCancelClick(View v) {
		FlurryAgent.onEvent("cancel_click");
		Intent myIntent = new Intent(v.getContext(), HomeActivity.class);
		// When HomeActivity returns, onActivityResult finishes this screen.
		startActivityForResult(myIntent, 0);
	}

	public void onPurchaseClick(View v) {
		// Blocks a second purchase while the task runs; onPostExecute re-enables it whatever the
		// outcome.
		pBtn.setEnabled(false);
		FlurryAgent.onEvent("purchase_click");
		setRunningTask(new WalletBuyTask().execute());
	}

	private class WalletBuyTask extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(view.getContext(),
					getString(R.string.purchase_title),
					getString(R.string.purchase_body), true, false);
		}

		protected FenneVioApiResponse doInBackground(
				Void... nothing) {

			FenneVioApi api = FenneVioApi
					.getInstance(WalletConfirmActivity.this);
			FenneVioApiResponse response;

			// A stored card is charged through its confirmation number rather than card data.
			if (isStoredTransaction) {
				String conf = "";
				try {
					// Cards saved under the old scheme need decryptOld with the old key; all
					// others use the current key.
					if (savedCreditCard.isOldEncryption()) {
						conf = SimpleCrypto.decryptOld(
								SimpleCrypto.ENCRYPTION_KEY_OLD,
								savedCreditCard
										.getConfirmationNumber());
					} else {
						conf = SimpleCrypto.decrypt(
								SimpleCrypto.ENCRYPTION_KEY,
								savedCreditCard
										.getConfirmationNumber());
					}
				} catch (Exception e) {

					// If decryption throws, conf stays empty and the request below is still sent
					// with it.
					e.printStackTrace();
				}
				response = api.walletAddMoneyStoredData(user, conf, amount);
			} else {
				response = api.walletAddMoney(user, creditCard, amount);
			}
			return response;
		}

		protected void onPostExecute(FenneVioApiResponse response) {
			// Kept on the activity because saveTransaction reads the purchase's confirmation
			// number from it.
			WalletConfirmActivity.this.response = response;
			pBtn.setEnabled(true);
			dialog.dismiss();
			if (!response.isError()) {

				Purchase purchase = response.getPurchase();
				// Only the wallet value is copied from the purchase's user into the session user,
				// which is then persisted.
				user.setWallet(purchase.getUser().getWallet());

				FenneVioApplication.getSettings().setUser(user);
				AlertDialog alert;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						WalletConfirmActivity.this);
				FlurryAgent.onEvent("successful_purchase");
				walletIntent = new Intent(WalletConfirmActivity.this,
						WalletActivity.class);
				if (returnToBase)
					walletIntent.putExtra("returnToBase", true);
				

				if (isStoredTransaction) {
					// The amount replaces the {tt_dol_amount} placeholder, so amount 20 puts "20"
					// into the message.
					builder.setMessage(
							getString(R.string.buy_successful_stored).replace(
									"{tt_dol_amount}", String.valueOf(amount)))
							.setCancelable(false);

					builder.setTitle(getString(
							R.string.transaction_successful));
					alert = builder.create();
					alert.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Saving a stored card updates its record with the new
									// confirmation number.
									saveTransaction();

									// WalletActivity opens unless afterPurchaseAction equals the
									// transfer-credit action, ignoring case; a null action counts
									// as not equal.
									if (afterPurchaseAction == null
											|| !afterPurchaseAction
													.equalsIgnoreCase(WalletActivity.WALLET_AFTER_PURCHASE_TRANSFER_CREDIT)) {
										startActivityForResult(walletIntent, 0);
									}
									// The result is set before finish so the caller's
									// onActivityResult sees RESULT_RETURN_TO_BASE.
									setResult(RESULT_RETURN_TO_BASE);
									finish();
								}
							});
				} else {
					
					// A new card gets a custom layout whose two buttons decide whether the card is
					// saved locally.
					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(
							R.layout.custom_transactionsuccessful_wallet_dialog, null);

					builder.setView(layout);

					TextView text_add = (TextView)
							layout.findViewById(R.id.text_added);
					text_add.setText(getString(
							R.string.buy_successful_new_card).replace(
							"{tt_dol_amount}", String.valueOf(amount)));

					Button btyes = (
							Button) layout
							.findViewById(R.id.btnYes);
					Button btnnothanks = (
							Button) layout
							.findViewById(R.id.btnNOthanks);

					btyes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							FlurryAgent
									.onEvent("save_credit_card_details");
							saveTransaction();
							if (afterPurchaseAction == null
									|| !afterPurchaseAction
											.equalsIgnoreCase(WalletActivity.WALLET_AFTER_PURCHASE_TRANSFER_CREDIT)) {

								startActivityForResult(walletIntent, 0);
							}

							setResult(RESULT_RETURN_TO_BASE);
							finish();
						}
					});

					// Declining skips saveTransaction but otherwise follows the same navigation as
					// saving.
					btnnothanks.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							FlurryAgent
									.onEvent("dont_save_credit_card_details");

							if (afterPurchaseAction == null
									|| !afterPurchaseAction
											.equalsIgnoreCase(WalletActivity.WALLET_AFTER_PURCHASE_TRANSFER_CREDIT)) {

								startActivityForResult(walletIntent, 0);
							}

							setResult(RESULT_RETURN_TO_BASE);
							finish();
						}
					});
					alert = builder.create();

				}
				alert.show();
			} else {
				// On error the server message is shown and the user stays on the review screen,
				// with the purchase button enabled again for a retry.
				FlurryAgent.onEvent("unsuccessful_purchase");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WalletConfirmActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(
						R.layout.custom_transaction_unsuccessful_wallet_dialog, null);
				builder.setView(layout);
				final AlertDialog alert = builder.create();
				TextView error_text = (TextView) layout
						.findViewById(R.id.text_added);
				error_text.setText(response.getErrorMessage());
				Button btnOk = (Button) layout.findViewById(R.id.btnOk);
				btnOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.show();
			}
			
		}		
	}
	

	/**
	 * Encrypts the last purchase's confirmation number with the current key and writes it to the
	 * local card store: a stored card's row is updated, so an old-scheme card is rewritten under
	 * the current key, while a new card is inserted with its last four digits.
	 */
	private void saveTransaction() {
		String conf = "";
		try {
			conf = SimpleCrypto.encrypt(SimpleCrypto.ENCRYPTION_KEY,
					response.getPurchase().getConfirmationNumber());
			

		} catch (Exception e) {
			
			// If encryption throws, conf stays empty and is still written to the store.
			e.printStackTrace();
		}

		CreditCardHelper helper = new CreditCardHelper(getApplicationContext());
		if (isStoredTransaction) {
			helper.update(user.getId(), savedCreditCard.getType(),
					savedCreditCard.getEndDigits(), conf);
		} else {
			helper.insert(user.getId(), creditCard.getType(),
					creditCard.getLast4Digits(), conf);
		}
	}

	/**
	 * Any returning child closes this screen; the base result is passed up only when returnToBase
	 * is set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (returnToBase) {
			setResult(RESULT_RETURN_TO_BASE);
		}
		finish();
	}
	
}
