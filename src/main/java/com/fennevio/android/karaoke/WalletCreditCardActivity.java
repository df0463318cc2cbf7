/*
 * Collects card type, number, expiry and security code, validates them by building a CreditCard
 * and hands the card to WalletAddressActivity. onCreate fills the expiry-year spinner with ten
 * years starting at the current one and binds month and type spinners from resource arrays.
 * onNextClick clears earlier error highlights, builds the card and, on a CreditCardException,
 * marks the field named by its id and shows the message. onActivityResult closes this screen only
 * when both returnToBase and the child's result ask for it.
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennevio.android.business.CreditCard;

import java.util.Calendar;

public class WalletCreditCardActivity extends FenneVioActivity {
	private int amount;
	private CreditCard creditCard;
	private EditText creditCardNumber;
	private EditText securityCode;
	private Spinner ccExpiry;
	private ViewGroup view;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		flurryId = "creddit_card_form";
		Intent intent = getIntent();
		amount = intent.getIntExtra("amount", 0);

		returnToBase = intent.getBooleanExtra("returnToBase", false);
		
		afterPurchaseAction = intent.getStringExtra("afterPurchaseAction");
		view = (RelativeLayout) View.inflate(this, R.layout.payment_information, null);
		// For current year Y the spinner lists Y through Y+9 as strings; onNextClick parses the
		// chosen label back to an int.
		String[] years = new String[10];
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		for (int i = 0; i < 10; i++) {
			years[i] = Integer.toString(currentYear);
			currentYear++;
		}
		creditCardNumber = (EditText) view.findViewById(R.id.cardnumber);
		securityCode = (EditText) view.findViewById(R.id.securitycode);
		ccExpiry = (Spinner)view.findViewById(R.id.cc_expire_year);
       

		// A non-empty "resultSet" extra prefills the card number field.
		if (intent != null && intent.hasExtra("resultSet")) 
		{
				String cardNumber = intent.getStringExtra("resultSet");

				if ((cardNumber != null) && (cardNumber.length() > 0)) {
					creditCardNumber.setText(cardNumber);
				}
				
		}
		
		// Same view as ccExpiry, which is used for error highlighting.
		Spinner expiryYear = (Spinner) view.findViewById(R.id.cc_expire_year);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
				R.layout.wallet_spinner, years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expiryYear.setAdapter(adapter);

		Spinner months = (Spinner) view.findViewById(R.id.cc_expire_month);
		adapter = ArrayAdapter.createFromResource(this, R.array.credit_card_expiry_months,
				R.layout.wallet_spinner);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		months.setAdapter(adapter);

		Spinner ccTypes = (Spinner) view.findViewById(R.id.cardtype);
		adapter = ArrayAdapter.createFromResource(this, R.array.credit_card_types,
				R.layout.wallet_spinner);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ccTypes.setAdapter(adapter);

		setupFooter();
		setContentView(view);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.title_my_fennevio);
		setTabState();

	}

	private void setTabState() {
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}

	public void onNextClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Resets every field to the normal background so a highlight from an earlier failed
		// attempt does not linger.
		creditCardNumber.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		securityCode.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		ccExpiry.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		

		try {
			creditCard = new CreditCard();

			Spinner cardType = (Spinner) view.findViewById(R.id.cardtype);
			creditCard.setType(cardType.getSelectedItem().toString());
			
			// The short type is read from credit_card_types_short at the selected index, so that
			// array must match credit_card_types in order.
			creditCard.setTypeShort(getResources()
					.getStringArray(R.array.credit_card_types_short)
					[cardType.getSelectedItemPosition()]);
			
			// Dashes and spaces are stripped before validation, so "1234-5678 9012 3456" becomes
			// "1234567890123456".
			creditCard.setNumber(creditCardNumber.getText().toString()
					.replace("-", "").replace(" ", ""));

			Spinner expiryYear = (Spinner) view.findViewById(R.id.cc_expire_year);
			Spinner expiryMonth = (Spinner) view.findViewById(R.id.cc_expire_month);
			// Month is the spinner position plus one, so the third item gives month 3.
			creditCard.setExpire(Integer.parseInt(expiryYear
					.getSelectedItem().toString()),
					expiryMonth.getSelectedItemPosition() + 1);

			creditCard.setSecurityCode(securityCode.getText().toString());

			Intent myIntent = new Intent(this, WalletAddressActivity.class);
			// returnToBase and afterPurchaseAction are forwarded only when returnToBase is set;
			// amount and card always go.
			if (returnToBase) {
				myIntent.putExtra("returnToBase", true);
				myIntent.putExtra("afterPurchaseAction", afterPurchaseAction);
			}
			myIntent.putExtra("amount", amount);
			myIntent.putExtra("creditCard", creditCard);
			startActivityForResult(myIntent, 0);
		} catch (CreditCard.CreditCardException e) {
			// The exception id picks which field turns red; the security code field is highlighted
			// but not focused, and any other id only shows the message.
			if (e.getId() == CreditCard.CreditCardException.EXCEPTION_CC_NUMBER) {
				creditCardNumber.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.inputfield_error));
				creditCardNumber.requestFocus();
			} else if (e.getId() == CreditCard.CreditCardException.EXCEPTION_SECURITY_CODE) {
				securityCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
			} else if (e.getId() == CreditCard.CreditCardException.EXCEPTION_CC_EXPIRY) {
				ccExpiry.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
				ccExpiry.requestFocus();
			}
			showError(e.getMessage());
		}

	}

	/**
	 * Otherwise the screen stays open so the user can edit the card.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (returnToBase && resultCode == RESULT_RETURN_TO_BASE) {
			setResult(RESULT_RETURN_TO_BASE);
			finish();
		}
	}
}
