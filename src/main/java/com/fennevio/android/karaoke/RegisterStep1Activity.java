/*
 * First registration step. It validates first name, last name, username and password, checks the
 * username with the API on a background task, and on success passes the four values to
 * RegisterStep2Activity. Validation returns one error code, for the first rule broken in field
 * order. highlightInvalidFields marks the matching input and passes the code to the error handler.
 * errorTextBoxField remembers the marked input so the next Next click can reset it. Results from
 * step 2 either bring this form back with the username or password marked, or finish it.
 */
package com.fennevio.android.karaoke;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

public class RegisterStep1Activity extends FenneVioActivity {

	/**
	 * Disabled while validation or the availability check runs, and re-enabled when either ends.
	 */
	private Button btnNext;

	// username errors
	public final static int REG_USERNAME_MISSING = 1;
	public final static int REG_USERNAME_SPACE_BEGIN = 2;
	public final static int REG_USERNAME_SPACE_END = 3;
	public final static int REG_USERNAME_NO_SPACES = 4;
	public final static int REG_USERNAME_ONLY_LETTERS = 5;
	public final static int REG_USERNAME_MAX_LENGTH = 6;
	public final static int REG_USERNAME_MIN_LENGTH = 7;
	public final static int REG_USERNAME_ALREADY_EXIST = 8;

	// Password errors
	public final static int REG_PASS_EMPTY = 9;
	public final static int REG_PASS_NO_MATCH = 10;
	public final static int REG_PASS_MIN_LENGTH = 11;
	/**
	 * Password codes continue at 27 rather than after 11, so each field's codes form separate
	 * numeric groups.
	 */
	public final static int REG_PASS_ONLY_LETTERS = 27;
	public final static int REG_PASS_SPACE_BEGIN = 28;
	public final static int REG_PASS_SPACE_END = 29;
	public final static int REG_PASS_MAX_LENGTH = 30;

	// First Name errors
	public final static int REG_FIRSTNAME_MISSING = 41;
	public final static int REG_FIRSTNAME_SPACE_BEGIN = 42;
	public final static int REG_FIRSTNAME_SPACE_END = 43;
	public final static int REG_FIRSTNAME_NO_SPACES = 44;
	public final static int REG_FIRSTNAME_ONLY_LETTERS = 45;
	public final static int REG_FIRSTNAME_MAX_LENGTH = 46;
	public final static int REG_FIRSTNAME_MIN_LENGTH = 47;

	// Last Name errors
	public final static int REG_LASTNAME_MISSING = 51;
	public final static int REG_LASTNAME_SPACE_BEGIN = 52;
	public final static int REG_LASTNAME_SPACE_END = 53;
	public final static int REG_LASTNAME_NO_SPACES = 54;
	public final static int REG_LASTNAME_ONLY_LETTERS = 55;
	public final static int REG_LASTNAME_MAX_LENGTH = 56;
	public final static int REG_LASTNAME_MIN_LENGTH = 57;

	// - 1 means that there is no errors
	public final static int REG_NO_ERRORS = -1;

	/**
	 * Result codes that step 2 may return through onActivityResult to send the user back to one
	 * field.
	 */
	public static int RESULT_CHOOSE_ANOTHER_USENAME = 5;
	public static int RESULT_CHOOSE_ANOTHER_PASSWORD = 6;

	/**
	 * Filled by validateRegistrationFormEnteries and read later by the availability task and the
	 * step-2 intent.
	 */
	String username;
	String password;
	String firstname;
	String lastname;

	RelativeLayout view;
	/**
	 * The input currently marked with the error background, or null; it is reset on the next Next
	 * click.
	 */
	private TextView errorTextBoxField;

	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_for_login);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.create_account);
		setTabState();
		init();
	}

	private void setTabState() {
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);

	}

	private void init() {
		btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(registerClickListener);

		imgBtnHome.setOnClickListener(mHomeButtonListener);
	}

	// home button
	private View.OnClickListener mHomeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            mActivityHelper.startHomeScreen();
		}

	};

	// Next Button
	private View.OnClickListener registerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The dialog is shown before validation, so on a local error it is dismissed again at
			// once.
			loadingDialog = ProgressDialog.show(RegisterStep1Activity.this, "", getString(R.string.validation_in_progress), true);
			btnNext.setEnabled(false);
			// Restores the previously marked input before revalidating, so only the field of the
			// newest error stays marked.
			if (errorTextBoxField != null) {
				errorTextBoxField.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.et_input));
				errorTextBoxField = null;
			}
			int code = validateRegistrationFormEnteries();
			if (code != REG_NO_ERRORS) {
				btnNext.setEnabled(true);
				loadingDialog.dismiss();
				highlightInvalidFields(code);
			} else {
				// http request to check user name availability
				setRunningTask(new CheckUsernameAvailability().execute());
			}
		}
	};

	// handle errors
	private void highlightInvalidFields(int code) {
		// Codes outside the listed cases mark no field but still reach processErrorCode below.
		switch (code) {
		case REG_USERNAME_MISSING:
		case REG_USERNAME_SPACE_BEGIN:
		case REG_USERNAME_SPACE_END:
		case REG_USERNAME_NO_SPACES:
		case REG_USERNAME_ONLY_LETTERS:
		case REG_USERNAME_MAX_LENGTH:
		case REG_USERNAME_MIN_LENGTH:
		case REG_USERNAME_ALREADY_EXIST:
			errorTextBoxField = (TextView) findViewById(R.id.cc_username);
			errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
			break;
		case REG_PASS_EMPTY:
		case REG_PASS_ONLY_LETTERS:
		case REG_PASS_MAX_LENGTH:
		case REG_PASS_MIN_LENGTH:
		case REG_PASS_SPACE_BEGIN:
		case REG_PASS_SPACE_END:
			errorTextBoxField = (TextView) findViewById(R.id.cc_password);
			errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
			
			break;
		// A mismatch marks the retype field, not the password field.
		case REG_PASS_NO_MATCH:
			errorTextBoxField = (TextView) findViewById(R.id.cc_retype_password);
			errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
			break;
		case REG_FIRSTNAME_MISSING:
		case REG_FIRSTNAME_SPACE_BEGIN:
		case REG_FIRSTNAME_SPACE_END:
		case REG_FIRSTNAME_NO_SPACES:
		case REG_FIRSTNAME_ONLY_LETTERS:
		case REG_FIRSTNAME_MAX_LENGTH:
		case REG_FIRSTNAME_MIN_LENGTH:
			errorTextBoxField = (TextView) findViewById(R.id.et_firstname);
			errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
			break;
		case REG_LASTNAME_MISSING:
		case REG_LASTNAME_SPACE_BEGIN:
		case REG_LASTNAME_SPACE_END:
		case REG_LASTNAME_NO_SPACES:
		case REG_LASTNAME_ONLY_LETTERS:
		case REG_LASTNAME_MAX_LENGTH:
		case REG_LASTNAME_MIN_LENGTH:
			errorTextBoxField = (TextView) findViewById(R.id.et_lastname);
			errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
			break;
		}
		mErrorHandler.processErrorCode(code);
	}

	// validate user Input
	private int validateRegistrationFormEnteries() {

		// All five inputs are read first, then checked in one else-if chain that stops at the
		// first failure: first name, last name, username, then password.
		firstname = ((EditText) findViewById(R.id.et_firstname)).getText()
				.toString();
		lastname = ((EditText) findViewById(R.id.et_lastname)).getText()
				.toString();
		
		username = ((EditText) findViewById(R.id.cc_username)).getText()
				.toString();
		password = ((EditText) findViewById(R.id.cc_password)).getText()
				.toString();
		String retypePassword = ((EditText) findViewById(R.id.cc_retype_password))
				.getText().toString();
		// Each group tests for empty first, so substring(0, 1) and length() - 1 always see at
		// least one character.
		int errorCode = REG_NO_ERRORS;
		
		/************ First Name **************/
		if (firstname == null || firstname.equals("")) {
			errorCode = REG_FIRSTNAME_MISSING;
		} else if (firstname.substring(0, 1).equals(" "))// check begin space
		{
			errorCode = REG_FIRSTNAME_SPACE_BEGIN;
		} else if (firstname.substring(firstname.length() - 1).equals(" ")) {
			// check end space
			errorCode = REG_FIRSTNAME_SPACE_END;
		} else if (firstname.indexOf("  ") != -1) {
			// no double spaces
			errorCode = REG_FIRSTNAME_NO_SPACES;
		} else if (firstname.matches("^[a-zA-Z ]+$") == false) {
			// only letters
			errorCode = REG_FIRSTNAME_ONLY_LETTERS;
		} else if (firstname.length() > 25) {
			// name too long
			errorCode = REG_FIRSTNAME_MAX_LENGTH;
		}
		else if(firstname.length()<4){
			// Length limits are checked after the letter rule, so "Al1" reports ONLY_LETTERS, not
			// MIN_LENGTH; "Jo Ann" passes and "Jo" gives MIN_LENGTH.
			errorCode = REG_FIRSTNAME_MIN_LENGTH;
		}
		/****** End First Name *******/
		
		/****** Last Name *******/
		else if (lastname == null || lastname.equals("")) {
			errorCode = REG_LASTNAME_MISSING;
		} 
		else if (lastname.substring(0, 1).equals(" "))// check begin space
		{
			errorCode = REG_LASTNAME_SPACE_BEGIN;
		} 
		else if (lastname.substring(lastname.length() - 1).equals(" ")) {
			// check end space
			errorCode = REG_LASTNAME_SPACE_END;
		} 
		else if (lastname.indexOf("  ") != -1) {
			// no double spaces
			errorCode = REG_LASTNAME_NO_SPACES;
		} 
		else if (lastname.matches("^[a-zA-Z ]+$") == false) {
			// only letters
			errorCode = REG_LASTNAME_ONLY_LETTERS;
		} 
		else if (lastname.length() > 25) {
			// name too long
			errorCode = REG_LASTNAME_MAX_LENGTH;
		}
		else if (lastname.length()<4){
			errorCode = REG_LASTNAME_MIN_LENGTH;
		}
		/****** End Last Name *******/
		
		else if (username == null || username.equals("")) {
			// Usernames also allow digits under the same 4 to 25 limits; "dj42x" passes.
			errorCode = REG_USERNAME_MISSING;
		} else if (username.substring(0, 1).equals(" "))// check begin space
		{
			errorCode = REG_USERNAME_SPACE_BEGIN;
		} else if (username.substring(username.length() - 1).equals(" ")) {// check
																			// end
																			// space
			errorCode = REG_USERNAME_SPACE_END;
		} else if (username.indexOf("  ") != -1) {// no double spaces
			errorCode = REG_USERNAME_NO_SPACES;
		} else if (username.matches("^[a-zA-Z0-9 ]+$") == false) {// only
																	// letters and digits
			errorCode = REG_USERNAME_ONLY_LETTERS;
		} else if (username.length() > 25) {// name too long
			errorCode = REG_USERNAME_MAX_LENGTH;
		}
		else if (username.length()<4){
			errorCode = REG_USERNAME_MIN_LENGTH;
		} 
		
		else if (password == null || password.equals("")) {

			errorCode = REG_PASS_EMPTY;
		} else if (password.length() < 4) {
			// For passwords the minimum length is tested before the character rule, and the
			// edge-space rules after it, so " ab" reports MIN_LENGTH while " abcd" reports
			// SPACE_BEGIN.
			errorCode = REG_PASS_MIN_LENGTH;
		} 
		else if (password.matches("^[a-zA-Z0-9 ]+$") == false) {// only
			// letters and digits
			errorCode = REG_PASS_ONLY_LETTERS;
		} 
		else if (password.substring(0, 1).equals(" "))// check begin
															// space
		{
			errorCode = REG_PASS_SPACE_BEGIN;
		} else if (password.substring(password.length() - 1).equals(" ")) {// check
																			// end
																			// space
			errorCode = REG_PASS_SPACE_END;
		} else if (password.length() > 25) {// password too long
			errorCode = REG_PASS_MAX_LENGTH;
		}

		else if (!password.equals(retypePassword)) {
			// The retype field is compared only after every other password rule passes.
			errorCode = REG_PASS_NO_MATCH;
		}

		// Still REG_NO_ERRORS (-1) when no branch of the chain matched.
		return errorCode;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both result codes mark the matching input and show the message from the "error" extra.
		if (resultCode == RESULT_CHOOSE_ANOTHER_USENAME) {
			errorTextBoxField = (TextView) findViewById(R.id.cc_username);
		} else if (resultCode == RESULT_CHOOSE_ANOTHER_PASSWORD) {
			errorTextBoxField = (TextView) findViewById(R.id.cc_password);
		} else {
			// Back from step 2 or a finished sign-up does not return to this form.
			finish();
			return;
		}
		errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
		showError(data.getStringExtra("error"));

	}

	
	private class CheckUsernameAvailability extends AsyncTask<String, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(String... name){
			
			// Uses the application context; the request reads username from the activity field,
			// and the varargs are not used.
			FenneVioApi api = FenneVioApi.getInstance(getApplication());
			return api.checkUsernameAvailability(username, user);
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			// Runs on the UI thread; it dismisses the dialog and re-enables Next before looking at
			// the result.
			loadingDialog.dismiss();
			btnNext.setEnabled(true);
			if(response.isError()){
				showError(response.getErrorMessage());
			} else {
				User resultUser = response.getUser();
				// A null user in a non-error response means the name is free; a returned user
				// means it is taken.
				if(resultUser == null){
					Intent myIntent = new Intent(RegisterStep1Activity.this,RegisterStep2Activity.class);
					myIntent.putExtra("username", username);
					myIntent.putExtra("password", password);
					myIntent.putExtra("firstname", firstname);
					myIntent.putExtra("lastname", lastname);
					// This step stays open until step 2 returns (see onActivityResult).
					startActivityForResult(myIntent, 0);
				}else{
					// Marks the username field and sends code 8 to the error handler.
					highlightInvalidFields(REG_USERNAME_ALREADY_EXIST);
				}
			}
		}

	}
}
