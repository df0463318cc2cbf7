/*
 * Lets the user pick a top-up of 5, 10 or 20 and opens either the stored-card chooser or the
 * new-card form. onCreate prefixes the three amount labels with "for " and the short currency code
 * when there is one. next first deletes stored cards whose old-scheme confirmation number no
 * longer decrypts, then queries the store again to decide which screen to open and passes the
 * amount and return flags along.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.Helper.CreditCardHelper;
import com.fennevio.android.business.SavedCreditCard;
import com.fennevio.android.utils.LocationHelper;
import com.fennevio.android.utils.SimpleCrypto;

import java.util.List;

public class WalletSelectAmountActivity extends FenneVioActivity {
	private ViewGroup view;
	private CreditCardHelper creditCardHelper;

	
	public void onPause(){
		super.onPause();
		
	}
	
	public void onResume(){
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flurryId = "select_amount";

		creditCardHelper = new CreditCardHelper(getApplicationContext());

		view = (RelativeLayout) View.inflate(this,
				R.layout.buy_touchtune_wallet, null);

		returnToBase = getIntent().getBooleanExtra("returnToBase", false);
		afterPurchaseAction = getIntent().getStringExtra("afterPurchaseAction");

		String currencyText = LocationHelper.getCurrencyShort(user, getApplicationContext());
		setupFooter();

		setContentView(view);
		
		
		view.findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
		headerTitle.setText(R.string.title_buytouchtune);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.title_but_touchtune);
	
		
		//find buy token amount text view to set currency
	    TextView topText1 = (TextView)view.findViewById(R.id.text_buy_amount1);
	    TextView topText2 = (TextView)view.findViewById(R.id.text_buy_amount2);
	    TextView topText3 = (TextView)view.findViewById(R.id.text_buy_amount3);
	    
		// A label L becomes "for C L" with currency code C, or "for L" when the code is empty.
		if(!currencyText.equals("")){
			topText1.setText("for "+currencyText+" " + topText1.getText());
			topText2.setText("for "+currencyText+" " + topText2.getText());
			topText3.setText("for "+currencyText+" " + topText3.getText());
		}else{
			topText1.setText("for " + topText1.getText());
			topText2.setText("for " + topText2.getText());
			topText3.setText("for " + topText3.getText());
		}

	}
	
	

	

	public void on5Click(View v) {
		next(5);
	}

	public void on10Click(View v) {
		next(10);
	}

	public void on20Click(View v) {
		next(20);
	}

	private void next(int amount) {

		List<SavedCreditCard> scc = creditCardHelper.selectForUser(user.getId());

		// drop stored cards whose old-style confirmation number can no longer be decrypted
		for (int i=0; i<scc.size(); i++) {
				try {
					// Only old-scheme cards are tested; the decrypted value is discarded and only
					// whether decryptOld throws matters.
					if (scc.get(i).isOldEncryption()) {
						SimpleCrypto.decryptOld(SimpleCrypto.ENCRYPTION_KEY_OLD, scc
								.get(i).getConfirmationNumber());
					}
				} catch (Exception e) {
					// A card that fails to decrypt is deleted by user, type, end digits and
					// confirmation number.
					creditCardHelper.delete(user.getId(), scc.get(i).getType(),
							scc.get(i).getEndDigits(), scc.get(i)
									.getConfirmationNumber());
				}
		}
				

		Intent myIntent;
		// The store is queried again so routing reflects the deletions: one stored card that fails
		// to decrypt leaves the list empty and opens the new-card form.
		if (!creditCardHelper.selectForUser(user.getId()).isEmpty()) {
					myIntent = new Intent(this, WalletSelectCreditCardActivity.class);
		} else {
					myIntent = new Intent(this, WalletCreditCardActivity.class);
		}
		        
		        if (returnToBase) {
					myIntent.putExtra("returnToBase", true);
					myIntent.putExtra("afterPurchaseAction", afterPurchaseAction);
					
			    }
				myIntent.putExtra("amount", amount);

			    startActivityForResult(myIntent, 0);
		
		
	}

	/**
	 * The base result is passed up and this screen closed only when both returnToBase and the
	 * child's result ask for it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (returnToBase && resultCode == RESULT_RETURN_TO_BASE) {
			setResult(RESULT_RETURN_TO_BASE);
			finish();
		}
	}

}
