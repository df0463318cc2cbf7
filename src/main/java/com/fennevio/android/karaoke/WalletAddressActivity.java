/*
 * Collects the billing name and address for a card chosen on an earlier screen, then hands the
 * card on for confirmation. onCreate reads the amount, card and return flags from the intent and
 * picks the province or state list by the user's country. It prefills the fields from the user's
 * profile. onBillingClick copies the fields into the CreditCard, whose setters validate by
 * throwing CreditCardException. Success forwards the amount and card to WalletConfirmActivity;
 * failure highlights the failing field. RESULT_RETURN_TO_BASE from later screens is passed upward
 * and closes this one.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennevio.android.business.CreditCard;
import com.fennevio.android.utils.LocationHelper;

public class WalletAddressActivity extends FenneVioActivity {

	private ViewGroup view;
	private CreditCard creditCard;

	private int amount;

	private EditText firstName;
	private EditText lastName;
	private EditText address;
	private EditText city;
	private Spinner state;
	private EditText zip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Defaults to 0 when the extra is missing; it is only passed on, never checked here.
		amount = intent.getIntExtra("amount", 0);

		// Filled in further by onBillingClick before it is sent on to the confirmation screen.
		creditCard = (CreditCard) intent
				.getParcelableExtra("creditCard");
		returnToBase = intent.getBooleanExtra("returnToBase", false);
		afterPurchaseAction = intent.getStringExtra("afterPurchaseAction");

		view = (ViewGroup) View.inflate(this, R.layout.billing_address_wallet,
				null);

		flurryId = "billing_address";

		firstName = (EditText) view.findViewById(R.id.firstName);
		lastName = (EditText) view.findViewById(R.id.lastName);
		address = (EditText) view.findViewById(R.id.address);
		city = (EditText) view.findViewById(R.id.cc_city);
		state = ((Spinner) view.findViewById(R.id.cc_state));
		ArrayAdapter<CharSequence> stateAdapter;
		
		// Canada gets the province list, every other country the state list; onBillingClick
		// repeats the same test to pick the matching short-code array.
		if (LocationHelper.getCountryShort(user, getApplicationContext()).equalsIgnoreCase(COUNTRY_CANADA_SHORT))
			stateAdapter	= ArrayAdapter.createFromResource(	this, 
																		R.array.credit_card_provinces, 
																		R.layout.wallet_spinner);
		else
			stateAdapter = ArrayAdapter.createFromResource(this, 
															R.array.credit_card_states, 
															R.layout.wallet_spinner);
		
	    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    state.setAdapter(stateAdapter);
		zip = (EditText) view.findViewById(R.id.cc_zip);

		// Only the exact empty string skips prefilling; any other value is written into the field.
		if (!("".equals(user.getFirstName()))) {
			firstName.setText(user.getFirstName());
		}

		if (!("".equals(user.getLastName()))) {
			lastName.setText(user.getLastName());
		}

		if (!("".equals(user.getCity()))) {
			city.setText(user.getCity());
		}

		if (!("".equals(user.getZip()))) {
			zip.setText(user.getZip());
		}

		// The loop runs through every item, so the last exact match wins; with no match the
		// spinner keeps its default selection.
		if (!("".equals(user.getState()))) {

			Adapter adapter = state.getAdapter();
			int n = adapter.getCount();
			String st = user.getState();
			for (int i = 0; i < n; i++) {
				if (adapter.getItem(i).equals(st))
					state.setSelection(i);
			}
		}
		
		setupFooter();

		setContentView(view);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.myTT);
	}

	public void onBillingClick(View v) {
		// Every field is reset to the normal background first, so only the latest failure stays
		// highlighted.
		firstName.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		lastName.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		address.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		city.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));
		zip.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inputfield));

		// Setters run in order and the first one that throws skips the rest, so each click
		// highlights at most one field.
		try {
			creditCard.setFirstName(firstName.getText().toString());
			creditCard.setLastName(lastName.getText().toString());
			creditCard.setAddress(address.getText().toString());
			creditCard.setCity(city.getText().toString());
			creditCard.setState(state.getSelectedItem().toString());
			if (LocationHelper.getCountryShort(user, getApplicationContext()).equalsIgnoreCase(COUNTRY_CANADA_SHORT))
			creditCard.setStateShort(getResources().obtainTypedArray(
					R.array.credit_card_provinces_short).getString(
					state.getSelectedItemPosition()));
			else
				creditCard.setStateShort(getResources().obtainTypedArray(
						R.array.credit_card_states_short).getString(
						state.getSelectedItemPosition()));
			creditCard.setZip(zip.getText().toString());

			Intent myIntent = new Intent(this, WalletConfirmActivity.class);
			// The return extras are forwarded only when this flow must report back to its starting
			// screen.
			if (returnToBase) {
				myIntent.putExtra("returnToBase", true);
				myIntent.putExtra("afterPurchaseAction", afterPurchaseAction);
			}
			myIntent.putExtra("amount", amount);
			myIntent.putExtra("creditCard", creditCard);
			startActivityForResult(myIntent, 0);
		} catch (CreditCard.CreditCardException e) {
			// Highlight the field that failed validation
			if (e.getId() == CreditCard.CreditCardException.EXCEPTION_FIRST_NAME) {
				firstName.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
			} else if (e.getId() == CreditCard.CreditCardException.EXCEPTION_LAST_NAME) {
				lastName.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
			} else if (e.getId() == CreditCard.CreditCardException.EXCEPTION_ADDRESS) {
				address.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
			} else if (e.getId() == CreditCard.CreditCardException.EXCEPTION_CITY) {
				city.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
			} else if (e.getId() == CreditCard.CreditCardException.EXCEPTION_ZIP) {
				zip.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.inputfield_error));
			}
			showError(e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only when returning to base is requested; any other result leaves this screen open for
		// editing.
		if ((returnToBase) && (resultCode == RESULT_RETURN_TO_BASE)) {
			setResult(RESULT_RETURN_TO_BASE);
			finish();
		}
	}
}
