/*
 * Shows the wallet balance and lets the user pick a whole number of wallet dollars to turn into
 * credits at their venue. onCreate builds the screen, shows the balance and starts
 * GetCreditRulesTask, which fills the price and bonus rule lists and the credit expiry text and
 * then sets doneLoading. The plus and minus buttons move amount between MINIMUM_TRANSFER_AMOUNT
 * and the balance. A transfer is accepted only after the rules have loaded: TransferTask sends it,
 * stores the returned user globally and shows a dialog naming the venue. When the balance is too
 * small, a popup can send the user through VerifyUserActivity to add funds, and
 * afterPurchaseAction then keeps this screen open when that flow returns.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fennevio.android.business.CreditRule;
import com.fennevio.android.business.LocationCreditRules;
import com.fennevio.android.business.WalletTransferResult;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.UserHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WalletTransferActivity extends FenneVioActivity {
	private static final int MINIMUM_TRANSFER_AMOUNT = 5;
	
    /**
     * The amount starts at the minimum whatever the balance is, so it can exceed a small wallet.
     */
    private int amount = MINIMUM_TRANSFER_AMOUNT;
    /**
     * Parsed from the user's wallet string in onCreate and again in onResume.
     */
    private double wallet = 0;
    private TextView amountBox,walletBox,creditExpiryTxt,pricesTitle;
    private ViewGroup view,loader,creditRulesBox;
   	/**
   	 * Set at the end of the rules task whether it succeeded or failed; until then onTransferClick
   	 * ignores taps.
   	 */
   	private boolean doneLoading = false;
   	private ProgressBar walletLoading;
   	private ProgressDialog transferDialog;
   	/**
   	 * Created once and reused for every too-low tap.
   	 */
   	private Toast tooLowToast;
    

    @Override
	public void onPause(){
		super.onPause();
	}
    
    /**
     * The user is read again from the application settings, so a balance changed on another
     * screen, such as after adding funds, shows up here.
     */
    @Override
    public void onResume(){
 	   findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
 	   application = ((FenneVioApplication) getApplicationContext());
 	  user = FenneVioApplication.getSettings().getUser();
 	  wallet = Double.parseDouble(user.getWallet());
 	    // A whole balance is shown without decimals (12.0 shows as " 12"); anything else uses two
 	    // decimals (12.5 shows as " 12.50").
 	    if(wallet == (int) wallet){ 
 	    	 walletBox.setText(" "+Integer.toString((int) wallet)); 
 	    }else{
 	    	 DecimalFormat twoDForm = new DecimalFormat("#.00");
 	    	 walletBox.setText(" "+twoDForm.format(wallet));
 	    }
 	   super.onResume();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// With returnToBase set, a return result closes this screen unless afterPurchaseAction is
    	// the transfer-credit action set by the too-low popup. In that case the user comes back
    	// here to transfer after adding funds.
    	if(resultCode == RESULT_RETURN_TO_BASE && returnToBase 
    			&& (afterPurchaseAction == null || !afterPurchaseAction.equalsIgnoreCase(WalletActivity.WALLET_AFTER_PURCHASE_TRANSFER_CREDIT))){
			setResult(RESULT_RETURN_TO_BASE);
			this.finish();
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only returnToBase is read from the intent; afterPurchaseAction changes only when the
        // popup's wallet button is tapped.
        returnToBase = intent.getBooleanExtra("returnToBase", false);
        flurryId = "transfer_credits";
        tooLowToast = Toast.makeText(getApplicationContext(), getText(R.string.transfer_too_small), Toast.LENGTH_SHORT);
        
        view = (ViewGroup) View.inflate(this, R.layout.add_credits_wallet, null);
        pricesTitle = (TextView) view.findViewById(R.id.text_standing_price);
        loader = (ViewGroup) view.findViewById(R.id.loading);
        amountBox = (TextView) view.findViewById(R.id.et_credit);
        walletBox = (TextView) view.findViewById(R.id.balance_total);
        walletLoading = (ProgressBar) view.findViewById(R.id.balance_loading);
        creditRulesBox = (ViewGroup) view.findViewById(R.id.textWrapper);
        creditExpiryTxt = (TextView) view.findViewById(R.id.credit_expiry);
        loader.setVisibility(View.VISIBLE);
        
        wallet = Double.parseDouble(user.getWallet());
        walletBox.setVisibility(View.VISIBLE);
        walletLoading.setVisibility(View.GONE);
        // A balance below 5 raises the popup at once, before the content view is set.
        if(wallet < MINIMUM_TRANSFER_AMOUNT){
        	showTransferTooBigPopup();
        }
        
        setupFooter();
        // Writes the starting amount into the amount box.
        update();
        TextView tv=(TextView)view.findViewById(R.id.text_loc);
        // The location line is hidden when there is no user or no location.
        if(user==null||user.getLocation()==null ){
        	tv.setVisibility(View.GONE);
        }else{
        	String locationTitle = getString(R.string.promolocationsTitle);
    		tv.setText(locationTitle+" : "+this.user.getLocation().getName());
        }
        setContentView(view);
        TextView text = (TextView)findViewById(R.id.header_title);
        text.setText(R.string.title_add_credits);
        // The rules are requested for this device id, and the task is registered through
        // setRunningTask.
        AsyncTask<String, Void, FenneVioApiResponse> task = new GetCreditRulesTask()
			.execute(new String[] {
					user.getDeviceId()
			});
        this.setRunningTask(task);
    }
    
    /**
     * Up to 36 hours is shown in hours; longer periods are shown in whole days by integer
     * division. For example, 36 gives " 36 hours." and 60 gives " 2 days.".
     */
    private void setExpiryHours(int expiryHours){
    	if(expiryHours <= 36 ){
   		 creditExpiryTxt.setText(" "+ Integer.toString(expiryHours)+" hours.");
      }else{
   		 creditExpiryTxt.setText(" "+ Integer.toString(expiryHours/24)+" days.");
      }
    }
    
    public void onMinusClick(View v) {
       // The amount never drops below the minimum; a tap at the minimum only shows the toast.
       if (amount > MINIMUM_TRANSFER_AMOUNT) {
           amount--;
       }else{
    	   tooLowToast.show();
       }
       update();
    }
    
    public void onPlusClick(View v) {
      // A step up is allowed only while the new amount stays within the balance. With a wallet of
      // 7.5, 7 is reachable but 8 is not, and a refused step gives no feedback.
      if(amount+1 <= wallet){
        amount++;
        update();
      }
    }   
    
    public void update() {
         amountBox.setText(Integer.toString(amount));
         view.invalidate();
    }
   
    public void onTransferClick(View view) {
    	if(doneLoading){
    		// An amount above the balance, for example the starting 5 with a wallet of 3, opens
    		// the too-low popup instead of sending a transfer.
    		if(amount>wallet){
    			showTransferTooBigPopup();
    		}else{
    			new TransferTask().execute(amount);
    		}
    	}
    }
    
    public void onPromoBannerClicked(View view)
	{
		this.mActivityHelper.startPromoActivity();
	}
    
    private class GetCreditRulesTask extends AsyncTask<String, Void, FenneVioApiResponse> {

    	protected FenneVioApiResponse doInBackground(String... deviceId) {
    		FenneVioApi api = FenneVioApi.getInstance(WalletTransferActivity.this);
			// The device id is the only parameter execute passes.
			return api.locationGetCreditRules(deviceId[0],user);
   		  }
   		 
    	protected void onPostExecute(FenneVioApiResponse response) {
    		// On success the loading spinner is replaced by the filled rule lists; on error only
    		// the message is shown.
    		if (!response.isError()) {
    			LocationCreditRules result = response.getCreditRules();
    			loader.setVisibility(View.GONE);
    			creditRulesBox.setVisibility(View.VISIBLE);
    			pricesTitle.setVisibility(View.VISIBLE);
    			
    			ViewGroup rulesBox = (ViewGroup) view.findViewById(R.id.credit_rules);
    			ViewGroup bonusRulesBox = (ViewGroup) view.findViewById(R.id.bonus_credit_rules);
    			populateCreditRules(result.getCreditRules(), rulesBox);
    			populateCreditRules(result.getBonusCreditRules(), bonusRulesBox);
    			setExpiryHours(result.getCreditExpiryHours());
    			view.invalidate();
    		} else {
    			showError(response.getErrorMessage());
    		}
    		doneLoading = true;
    	}
    	
    	/**
    	 * Adds one white TextView per rule to reference without clearing it first, so each call
    	 * adds to whatever the box already holds.
    	 */
    	private void populateCreditRules(ArrayList<CreditRule> creditRules, ViewGroup reference){
    		for(CreditRule cr : creditRules){
    			TextView tv = new TextView(getApplicationContext());
    			tv.setTextColor(getResources().getColor(R.color.white));
    			
    			// Singular only when the price is exactly 1. A price of 3.0 prints "3 FenneVio
    			// Dollars", and 2.5 prints "2.5 FenneVio Dollars".
    			String plural = "s";
    			if(cr.getPrice() == 1){
    				plural = "";
    			}
    			String priceString;
    			// The cast truncates, so the equality test decides whether the price is shown
    			// without decimals.
    			int priceWhole = ((int) cr.getPrice());
    			if(cr.getPrice()==priceWhole){
    				priceString = String.valueOf(priceWhole);
    			}else{
    				priceString = String.valueOf(cr.getPrice());
    			}
    			tv.setText(priceString+" FenneVio Dollar"+plural+ " = "+cr.getCredits()+" credits");
    			
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			int dps = 3;
    			DisplayMetrics metrics = getResources().getDisplayMetrics();
    			// A 3dp bottom margin is converted to pixels using the screen density; at density
    			// 2.0 it is 6 pixels.
    			float pixels = dps * metrics.density;
    			params.setMargins(0, 0, 0, (int)(pixels));
    			tv.setLayoutParams(params);
    			reference.addView(tv, params);
    		}
    	}
    }
    
    private class TransferTask extends AsyncTask<Integer, Void, FenneVioApiResponse> {

		protected void onPreExecute() {
			FlurryAgent.onEvent("transfer_credits_clcik");
			// Opens a modal progress dialog that cannot be cancelled, on the UI thread, before the
			// request starts.
			transferDialog = ProgressDialog.show(view.getContext(), getString(R.string.walletTransferTitle), getString(R.string.walletTransferBody), true, false);
		}    	

		protected FenneVioApiResponse doInBackground(Integer... amount) {
			FenneVioApi api = FenneVioApi.getInstance(WalletTransferActivity.this);
			return api.walletTransferToDevice(amount[0], user);
  		  }
  		 
    	    protected void onPostExecute(FenneVioApiResponse result) {
    	    	FlurryAgent.onEvent(flurryId);
    	    	// The progress dialog is closed before either outcome is shown.
    	    	transferDialog.cancel();
    	    	if(!result.isError())
    	    	{
    	    			
        			WalletTransferResult res = result.getWalletTransferResult();
    	    		
    	    		// The credits went to the venue of the request; the refreshed user may have none.
    	    		String locationName = user.getLocation().getName();
    	    		// The global user is replaced with the one returned by the transfer, and then
    	    		// read back so this screen uses the new balance.
    	    		UserHelper.updateGlobalUser(user, res.getUser(),FenneVioApplication.getSettings());
    	    		
    	    		WalletTransferActivity.this.user = FenneVioApplication.getSettings().getUser();
    	    		
    	    		String bonusCreditString = "";
    	    		// The bonus part is added only for a non-empty value, and it is plural unless
    	    		// the value parses to exactly 1. "3" gives " + 3 bonus credits " and "1" gives
    	    		// " + 1 bonus credit "; a value that does not parse falls to the catch and
    	    		// stays singular.
    	    		if(res.getBonusCredits() != null && !res.getBonusCredits().equalsIgnoreCase(""))
    	    		{
    	    			bonusCreditString = " + " + res.getBonusCredits() + " bonus credit"; //handle plural and singular
    	    			try{
    	    				if(Integer.parseInt(res.getBonusCredits()) != 1)
    	    					bonusCreditString += "s ";
    	    				else
    	    					bonusCreditString += " ";
    	    			}catch(Exception e){bonusCreditString += " ";}
    	    		}
    	    		
    	    		String message = getString(R.string.transaction_successful) + "\n\n" + res.getCredits() +
    	    				" credits " + bonusCreditString + " were transfered to " + locationName;
    	    		AlertDialog.Builder alertBuilder=new AlertDialog.Builder(WalletTransferActivity.this);
    	    		alertBuilder.setMessage(message)
    	    					.setCancelable(false);
    	    		
    	    			AlertDialog alert = alertBuilder.create();
    	    			alert.setButton(getString(R.string.ok),
    				        new DialogInterface.OnClickListener() {
    				                public void onClick(DialogInterface dialog, int which) {
    				                		// With returnToBase set, OK finishes this screen with
    				                		// RESULT_RETURN_TO_BASE; otherwise it opens
    				                		// HomeActivity.
    				                		if(returnToBase)
    				                		{
    				                			Intent intent = new Intent();
    				                			setResult(RESULT_RETURN_TO_BASE, intent);
    				                			WalletTransferActivity.this.finish();
    				                		}
    				                		else
    				                		{
    				                			WalletTransferActivity.this.startActivityForResult(new Intent(WalletTransferActivity.this,HomeActivity.class), 0);
    				                		}
    				                          
    				                }
    				        });
    	    			alert.show();

    	    			
    	    	} else {
    	    		// Failures show the server's error message in a dialog whose OK button only
    	    		// closes it.
    	    		AlertDialog.Builder alertBuilder=new AlertDialog.Builder(WalletTransferActivity.this);
    	    		alertBuilder.setMessage(result.getErrorMessage())
    	    					.setCancelable(false);
    	    		
	    			AlertDialog alert = alertBuilder.create();
	    			alert.setTitle("Error");
	    			alert.setButton(getString(R.string.ok),
				        new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				
				                }
				        });
	    			alert.show();
    	    	}
    	    }
    }
    
    /**
     * The message shows the balance truncated to a whole number, so 3.75 appears as 3. The wallet
     * button opens VerifyUserActivity with WalletSelectAmountActivity as its destination, and also
     * sets afterPurchaseAction here so onActivityResult keeps this screen open when that flow
     * returns.
     */
    private void showTransferTooBigPopup(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.wallet_transfer_too_high_1)+" "+((int)wallet)+" "+getString(R.string.wallet_transfer_too_high_2))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.btn_wallet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         Intent myIntent = new Intent(getApplicationContext(), VerifyUserActivity.class);
                         myIntent.putExtra("returnToBase", true);
						 myIntent.putExtra("destination", "com.fennevio.android.karaoke.WalletSelectAmountActivity");
						 afterPurchaseAction = WalletActivity.WALLET_AFTER_PURCHASE_TRANSFER_CREDIT;
						 myIntent.putExtra("afterPurchaseAction", WalletActivity.WALLET_AFTER_PURCHASE_TRANSFER_CREDIT);
                         startActivityForResult(myIntent, 0);
                    }
               })
               .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
               });
        // Refreshes the amount box when the popup is shown.
        update();
        AlertDialog alert = builder.create();
        alert.show();
    }    
}
