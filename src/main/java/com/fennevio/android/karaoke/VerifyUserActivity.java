/*
 * Asks the signed-in user to re-enter their password and checks it on a background task that
 * requests an access token for the stored username. On success it opens the activity whose class
 * name arrived in the "destination" extra, passing on the returnToBase and afterPurchaseAction
 * extras. The progress dialog field is created in onPreExecute and dismissed in onPostExecute.
 * When the opened screen comes back, this one closes, echoing RESULT_RETURN_TO_BASE if it was
 * requested.
 */
package com.fennevio.android.karaoke;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

public class VerifyUserActivity extends FenneVioActivity {

	private ViewGroup view;
	private ProgressDialog verifyDialog;
	private Class<?> destination;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		flurryId = "verify_account";

		Intent intent = getIntent();

		/* If we have a destination go to that activity after successfully login */
		returnToBase = intent.getBooleanExtra("returnToBase", false);

		afterPurchaseAction = intent.getStringExtra("afterPurchaseAction");

		try {
			// The destination is resolved by reflection from the extra's fully qualified class
			// name; if the class is not found, destination stays null and a successful
			// verification opens nothing.
			destination = Class.forName(intent.getStringExtra("destination"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		view = (RelativeLayout) View.inflate(this,
				R.layout.password_verification, null);

		setContentView(view);

		setTabState();
		
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.myTT);
		
	}

	private void setTabState() {
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}

	public void onVerifyClick(View v) {

		EditText et = (EditText) view.findViewById(R.id.email_for_password);

		// Blank or whitespace-only input shows an error and sends no request; non-blank input is
		// sent as typed, untrimmed.
		if ("".equals(et.getText().toString().trim())) {
			showError(getString(R.string.password_verification_error));
		} else {
			setRunningTask(new UserVerifyTask().execute(et.getText()
					.toString()));
		}
	}

	public void onForgotClick(View v) {
		Intent myIntent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(myIntent);
		// need to kill this activity
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded only when this screen was asked to return to base; in every case
		// the screen closes once the opened activity returns.
		if ((returnToBase) && (resultCode == RESULT_RETURN_TO_BASE)) {
			setResult(RESULT_RETURN_TO_BASE);
		}

		finish();
	}

	private class UserVerifyTask extends
			AsyncTask<String, Void, FenneVioApiResponse> {

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits for the response; kept in a
			// field so onPostExecute can dismiss it.
			verifyDialog = ProgressDialog.show(view.getContext(),
					getString(R.string.verify_title),
					getString(R.string.verify_body), true, false);
		}

		@Override
		protected FenneVioApiResponse doInBackground(String... password) {
			FenneVioApi api = FenneVioApi
					.getInstance(VerifyUserActivity.this);
			// Runs off the main thread; password[0] is the single argument given to execute in
			// onVerifyClick.
			return api.userGetAccessToken(user.getUsername(), password[0]);
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			verifyDialog.dismiss();
			// On an error response the server's message is shown and the user stays here to retry.
			if (!response.isError()) {

				if (destination != null) {
					Intent myIntent = new Intent(VerifyUserActivity.this,
							destination);
					if (returnToBase)
					{
						myIntent.putExtra("returnToBase", true);
						myIntent.putExtra("afterPurchaseAction", afterPurchaseAction);
					}
						
					// Request code 0; the outcome comes back through onActivityResult above.
					startActivityForResult(myIntent, 0);
				}
			} else {
				showError(response.getErrorMessage());
			}
		}
	}
}
