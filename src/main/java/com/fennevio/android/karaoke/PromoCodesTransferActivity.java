/*
 * Lets the user move credits received from PromoCodesActivity into a pending transfer amount with
 * plus and minus buttons, then redeems that amount in a background call. The credit count, CVD and
 * promo code arrive as int extras, and a missing extra becomes -1. After each change, update()
 * copies both counters into their text views. Redeeming needs a checked-in location; without one
 * the task builds a local response instead of calling the API. On success the global user is
 * refreshed from the response and the pending amount resets to zero.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.UserHelper;

public class PromoCodesTransferActivity extends FenneVioActivity {
	
	
	/**
	 * The plus and minus buttons move exactly one credit between promoCredits and
	 * transferCredits, so their sum stays equal to the credit count received in the intent.
	 */
	private int promoCredits;
	/**
	 * Starts at zero, so the first update() shows every received credit on the promo side.
	 */
	private int transferCredits = 0 ;
	private int cvd;
	private int promoCode;
	
	private TextView promoCreditsBox; 
	private TextView transferCreditsBox;
	
	private  ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flurryId = "promo_codes_transfer";
		Intent intent = getIntent();
		// -1 means the extra was absent; with -1, onPlusClick refuses because the count is not
		// above zero.
		promoCredits = intent.getIntExtra("promoCodeCredits",-1);
		cvd = intent.getIntExtra("cvd", -1);
		promoCode = intent.getIntExtra("promoCode", -1);
		view = (RelativeLayout)View.inflate(this,R.layout.promocode_wallet,null);
		promoCreditsBox = (TextView) view.findViewById(R.id.promo_credits);
		transferCreditsBox = (TextView) view.findViewById(R.id.transfer_credits);
		TextView tv= (TextView) view.findViewById(R.id.text_loc);
		// the user may not be checked in to a location yet
		String locationName = user.getLocation() != null ? user.getLocation().getName() : "";
		tv.setText(getString(R.string.transfer_credits_location_txt)+" : " +locationName);
		// update() runs before setContentView, writing the counters into the inflated views before
		// they are attached.
		update();
		setContentView(view);
		findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
	}
	

	
	/**
	 * Refuses at zero so transferCredits never goes negative; with 3 promo and 0 transfer, a click
	 * shows an error and changes nothing.
	 */
	public void onMinusClick(View v){
		if(transferCredits >0){
			transferCredits--;
			promoCredits++;
			update();
		}else{
			showError("Unable to remove credits");
		}
		
	}
	/**
	 * Moves one credit to the transfer side; with 2 promo and 1 transfer, a click leaves 1 and 2.
	 */
	public void onPlusClick(View v){
		if(promoCredits >0){
			promoCredits--;
			transferCredits++;
			update();
		}else{
			showError("Unable to add credits");
		}
		
	}
	public void update(){
		promoCreditsBox.setText(Integer.toString(promoCredits));
		transferCreditsBox.setText(Integer.toString(transferCredits));
		view.invalidate();
	}

	/**
	 * Does nothing, not even an error, when no credits are pending. The parameter hides the view
	 * field, so the dialog uses the clicked button's context.
	 */
	public void onRedeemClick(View view){
		if(transferCredits > 0){
			progressDialog = ProgressDialog.show(view.getContext(), "Promo Code",
			        "Validating promo code", true, false);
			setRunningTask(new RedeemPromoCreditsTask().execute());
	
		}
	
	}
	private class RedeemPromoCreditsTask extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... locationInfo) {

			FenneVioApiResponse response;
			FenneVioApi api = FenneVioApi.getInstance(PromoCodesTransferActivity.this);
			
			// Without a location no request is made; a response carrying the check-in message is
			// built locally and returned to onPostExecute like an API reply.
			if(user.getLocation()!=null){
				// Sends the current pending count; the location check runs on the worker thread at
				// each redeem.
				response = api.moneyRedeemPromoCredits(promoCode, cvd, transferCredits, user);	
			}else
				response = new FenneVioApiResponse(PromoCodesTransferActivity.this,0,"Please Check in to transfer Location");
	
			return response;

		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			/* dismiss progressDialog */
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (!response.isError()) {
				/* Successful transfer credits*/
				User mResultUser = response.getUser();
				if (mResultUser != null)
				{
					// Merges only when the response carries a user; otherwise the global user is
					// left as it was.
					UserHelper.updateGlobalUser(user, mResultUser, FenneVioApplication.getSettings());
				}
				// The redeemed credits are no longer pending.
				transferCredits = 0;
				// promoCredits is not restored, so the redeemed credits drop out of the on-screen
				// total.
				update();
				/*show success message*/
				AlertDialog.Builder builder = new AlertDialog.Builder(PromoCodesTransferActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_credits_transfer_dialog,null);
				builder.setView(layout);
				
				final AlertDialog alert = builder.create();
				Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});	
				
				alert.show();	
			} else {
				/*show error message*/
				showError(response.getErrorMessage());
			}

		}
	}
	
}
