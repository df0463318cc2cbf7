/*
 * Sends a password reset request for the typed email or username. The reset button's listener
 * rejects empty input with an error dialog. Otherwise it stores the text in username, shows a
 * progress dialog and starts ResetPasswordTask. The task calls the API off the main thread and, on
 * success, reports RESULT_OK and closes the screen once the user confirms the message.
 */
package com.fennevio.android.karaoke;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

/**
 * Lets the user reset a forgotten password.
 */
public class ForgotPasswordActivity extends FenneVioActivity {

	/**Views*/
	private Button btnReset;
	private EditText editUserName;
	private String username;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_password);

		init();
	}

	/**
	 * This will init the view items with local var
	 */
	private void init() {
		btnReset = (Button) findViewById(R.id.reset);
		btnReset.setOnClickListener(mResetClickListener);
		editUserName = (EditText) findViewById(R.id.email_for_password);
		headerTitle.setText(getString(R.string.forgotpassword));
	}

	/**
	 * Click listener of reset button.
	 */
	private View.OnClickListener mResetClickListener = new View.OnClickListener() {


		public void onClick(View v) {
			username = editUserName.getText().toString();
			// getText().toString() yields a non-null string, so the empty check is what rejects
			// blank input. Whitespace-only text still passes.
			if (username != null && !username.equals("")) {

				// The dialog is indeterminate and not cancelable, so the user waits until
				// onPostExecute dismisses it.
				progressDialog = ProgressDialog.show(v.getContext(), "Reset", "Resetting password", true, false);
				setRunningTask(new ResetPasswordTask().execute());
			} else{
				mErrorHandler.showError(getString(R.string.required_email_username_error), getString(R.string.invalid_user_email_error_title),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 *Async Task to reset user password.
	 */
	private class ResetPasswordTask extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... locationInfo) {
			FenneVioApi api = FenneVioApi.getInstance(getApplication());

			// send only email or username
			if (username.contains("@") && username.contains(".")) {
				return api.userResetPassword(user, "", username);
			} else {
				return api.userResetPassword(user, username, "");
			}
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			// Three outcomes are handled: success; a server error carrying a meta object, whose
			// message is shown; or any other failure, shown through showError.
			if (!response.isError()) {
				Intent intent = new Intent();
				ForgotPasswordActivity.this.setResult(RESULT_OK, intent);
				mErrorHandler.showError(getString(R.string.password_reset_verfication),"Password sent",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {						
						dialog.dismiss();
						ForgotPasswordActivity.this.finish();
					}
				});
			} else if (response.getMetaObject() != null) {
				mErrorHandler.showError(response.getMetaObject().getError(), getString(R.string.invalid_user_email_error_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			} else {
				ForgotPasswordActivity.this.showError(response.getErrorMessage());
			}

		}
	}

}
