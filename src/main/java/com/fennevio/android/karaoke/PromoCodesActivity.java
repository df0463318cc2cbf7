/*
 * Collects a promo code and a CVD from two text fields, checks that both are non-empty, and then
 * validates them with the API on a background task. The code and CVD are kept in fields, so the
 * task reads the values the last click captured. A valid code opens PromoCodesTransferActivity
 * with the credit count and both values as int extras. An invalid one shows the response's error
 * message in the custom dialog layout.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

public class PromoCodesActivity extends FenneVioActivity {

	/**
	 * Set by onConfirmClick each time it runs; the task reads these fields rather than taking
	 * parameters.
	 */
	private String promoCode;
	private String cvd;
	/**
	 * Shown as indeterminate and non-cancelable while validation runs, and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flurryId = "promo_codes";
		view = (RelativeLayout)View.inflate(this,R.layout.promocode_details,null);
		setContentView(view);
	   headerTitle.setText(getString(R.string.promocodes_text));
		findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);

	}

	/**
	 * An empty promo code is checked before the CVD, so with both empty only the promo-code dialog
	 * appears. That dialog keeps the layout's own text, while the error branch below replaces
	 * text_promocode.
	 */
	public void onConfirmClick(View v) {
		promoCode = ((EditText) view.findViewById(R.id.promoCode)).getText().toString();
		cvd=  ((EditText) view.findViewById(R.id.CVD)).getText().toString();
		if(promoCode == null || promoCode.equals("")){
				
			//promocode is required
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_promocode_wallet_dialog,null);
			builder.setView(layout);
			
			// The dialog is created before the button listener, so the listener can capture it as
			// a final local and dismiss it.
			final AlertDialog alert = builder.create();
			
			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});	
			
			alert.show();			
		}else if(cvd == null || cvd.equals("")){
			showError(getString(R.string.required_cvd));
		}else{
			progressDialog = ProgressDialog.show(view.getContext(), "Promo Code",
			        "Validating promo code", true, false);
			// The task takes no arguments; it reads promoCode and cvd from the activity fields.
			setRunningTask(new validatePromoCodeTask().execute());
	
		}
	
	}
	private class validatePromoCodeTask extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... locationInfo) {

				FenneVioApi api = FenneVioApi.getInstance(PromoCodesActivity.this);
				return api.validatePromoCode(promoCode, cvd, user);

		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			/* dismiss progressDialog */
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// The next screen reads all three extras with getIntExtra, so the text values are
			// converted with Integer.parseInt here; for example "4521" becomes the int 4521.
			if (!response.isError()) {
				/* Promo Code valid: show transfer wallet screen*/
				Intent intent = new Intent(PromoCodesActivity.this, PromoCodesTransferActivity.class);
				intent.putExtra("promoCodeCredits", response.getCreditsNumber());
				intent.putExtra("cvd", Integer.parseInt(cvd));
				intent.putExtra("promoCode", Integer.parseInt(promoCode));
				startActivity(intent);
			} else {
				/*show error message*/
				
				AlertDialog.Builder builder = new AlertDialog.Builder(PromoCodesActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_promocode_wallet_dialog,null);
				builder.setView(layout);
				
				final AlertDialog alert = builder.create();
				
				// Same dialog layout as the empty-code case, but its text view is replaced with
				// the response's error message.
				TextView error_text = (TextView) layout.findViewById(R.id.text_promocode);
				error_text.setText(response.getErrorMessage());
				Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});	
				
				alert.show();			
			}

		}
	}
}
