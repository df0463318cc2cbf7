/*
 * Collects the second page of account registration (email, postal code, birth date, gender,
 * country, city and an optional avatar) and runs sign-up as a chain of asynchronous steps. Tapping
 * register starts registerUserTask, which checks the form locally and then creates the account. On
 * success a LoginCommand signs in, an avatar cropped into a fixed temp file is uploaded if
 * present, and updateFirstNameLastNameTask saves the names passed from the first page before
 * moving on. The steps share the loadingDialog field and the form values that
 * validateRegistrationFormEnteries copies into fields. Server errors either send the user back to
 * the first page with a result code or highlight inputs through errorCodesMap and
 * errorTextBoxField.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.android.business.ErrorParameterTuple;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.ImageCroppingHandler;
import com.fennevio.android.command.LoginCommand;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.UserHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterStep2Activity extends FenneVioActivity 
{
	/**
	 * Id passed to showDialog; onCreateDialog builds the date picker only for this value.
	 */
	final static int DATE_DIALOG_ID = 0;
	
	/**
	 * Local validation codes; they equal the constants of registerUserTask, so its status-code
	 * switch highlights the same field whether the error came from the form check or from the
	 * server.
	 */
	private static final int REG_EMAIL_MISSING 					= 18;
	private static final int REG_INVALID_EMAIL_1 				= 19;
	private static final int REG_ZIP_MISSING 					= 16;
	private static final int REG_DOB_MISSING 					= 12;
	private static final int REGISTRATION_BDAY_UNDER_MINOR 		= 15;
	private static final int REG_ZIP_INVALID 					= 31;
	
	EditText dateOfBirthText;
	private ProgressDialog loadingDialog;
	private Spinner countrySpinner;
	private Button btnRegister;
	private LinearLayout termsAndCondition;
	private RadioButton maleRadio;
	
	/**
	 * Maps server parameter names to the input to highlight; resetFields restores the background
	 * of every entry before each attempt.
	 */
	public final HashMap<String, EditText> errorCodesMap = new HashMap<String, EditText>() ;
	/**
	 * Field highlighted by the status-code path; onRegisterClick restores its background and
	 * clears it on the next attempt.
	 */
	private TextView errorTextBoxField;
	
	/**
	 * Indexed by the spinner position, so the order of R.array.registration_country must match:
	 * position 0 yields the US code, position 1 the Canada code.
	 */
	private String[] countryArray = {COUNTRY_US_SHORT, COUNTRY_CANADA_SHORT};
	
	private ImageCroppingHandler croppingHandler;
    private ImageView avatarIconView;
    private File mImageCaptureFile = null;
    
	/**
	 * Date shown in the picker, seeded with today's date in onCreate and overwritten by each pick;
	 * mMonth is zero-based as Calendar keeps it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	// parms passed from previous activty
	String firstname;
	String lastname;
	String username;
	String password;
	
	// vars used in internal calculations
	String email;
	String sex;
	String postalCode;
	String city;
	String dateOfBirth;
	String country;
	String gender;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_for_accountinfo);
		((TextView) findViewById(R.id.header_title)).setText(R.string.create_account);
		
		setTabState();

		// field highlighted on birth date errors
		errorCodesMap.put("birth_date", (EditText) findViewById(R.id.cc_datebirth));
		
		// initData must run before the tasks read firstname through password; initView must run
		// before dateOfBirthText and countrySpinner are used below.
		initData();
		initView();
		
		// get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // Any touch opens the picker; returning false leaves the event to the EditText's own
        // handling as well.
        dateOfBirthText.setOnTouchListener(new View.OnTouchListener() 
        {
			public boolean onTouch(View v, MotionEvent event) 
			{
				// showDialog keeps the dialog it created the first time, so onCreateDialog runs
				// only on the first touch.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
        
        ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(this, R.array.registration_country, R.layout.wallet_spinner);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		// Preselects Canada for a Canadian locale; any other locale keeps position 0.
		if(getLocaleCountry().equalsIgnoreCase(COUNTRY_CANADA_SHORT))
			countrySpinner.setSelection(1);
		
		// udpating user image if any
		mImageCaptureFile = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_RegisterStep2.jpg" );
        // Clearing a leftover file matters because the login callback uploads the file whenever it
        // exists; without this an image from an earlier visit would be sent.
        if( mImageCaptureFile.exists())
        	mImageCaptureFile.delete();
        
        // The handler gets this file's Uri, and onActivityResult later decodes the same path for
        // the preview.
        croppingHandler = new ImageCroppingHandler(Uri.fromFile(mImageCaptureFile), this, null);	
		// listener to image view
		avatarIconView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View vw) 
			{
				croppingHandler.getDialog().show();
			}
		});
	}
	
	private void setTabState(){
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}
	
    private void initView()
	{
		dateOfBirthText = (EditText) findViewById(R.id.cc_datebirth);
		countrySpinner = (Spinner) findViewById(R.id.cc_country);
		btnRegister = (Button) findViewById(R.id.register_button);
		termsAndCondition = (LinearLayout) findViewById(R.id.terms_and_conditions);
		avatarIconView = (ImageView) findViewById(R.id.userimage);

		termsAndCondition.setOnClickListener(mTermOfUseClickListner);
		imgBtnHome.setOnClickListener(mHomeButtonListener);

		// fields highlighted by parameter name on server errors
		errorCodesMap.put("email", (EditText) findViewById(R.id.cc_email));
		errorCodesMap.put("postal_code", (EditText) findViewById(R.id.cc_zipcode));
		errorCodesMap.put("birth_date", (EditText) findViewById(R.id.cc_datebirth));
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// Missing extras leave these null, and they are passed to userCreate and LoginCommand
			// as they are.
			firstname = intent.getStringExtra("firstname");
			lastname  = intent.getStringExtra("lastname");
			username  = intent.getStringExtra("username");
			password  = intent.getStringExtra("password");
		}
	}
	
    private View.OnClickListener mHomeButtonListener = new View.OnClickListener() 
   	{
   		public void onClick(View v) 
   		{
   			mActivityHelper.startHomeScreen();
   		}
   	};
    private View.OnClickListener mTermOfUseClickListner = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			launchTOSBrowser(v);
		}
	};
	
	/**
	 * Clears old highlights, disables the button so a second request can't start while one runs,
	 * and starts registerUserTask; the button is enabled again only on a registration error.
	 */
	public void onRegisterClick(View view)
	{
		resetFields();
		btnRegister.setEnabled(false);
		
		if (errorTextBoxField != null)
		{
			errorTextBoxField.setBackgroundDrawable(getResources().getDrawable(R.drawable.et_input));
			errorTextBoxField = null;
		}
		
		loadingDialog = ProgressDialog.show(view.getContext(), "",
				"Registering...", true);
		setRunningTask(new registerUserTask().execute());
		return;
	}
	
	/**
	 * Reads every form value into the fields the tasks use later and returns the first failing
	 * check in the order email, postal code, birth date, or REG_NO_ERRORS. Example: a valid email
	 * with postal code "1234" returns REG_ZIP_INVALID (31) without the birth date being examined.
	 */
	private int validateRegistrationFormEnteries() 
	{
		int ret = RegisterStep1Activity.REG_NO_ERRORS;
		
		email = ((EditText)findViewById(R.id.cc_email)).getText().toString();
		postalCode = ((EditText)findViewById(R.id.cc_zipcode)).getText().toString();
		dateOfBirth = ((EditText)findViewById(R.id.cc_datebirth)).getText().toString();
		country = countryArray[countrySpinner.getSelectedItemPosition()];
		maleRadio = (RadioButton) findViewById(R.id.male);
		
		// Anything other than the male button being checked, including neither, is sent as "F".
		if(maleRadio.isChecked())
			gender="M";
		else
			gender="F";
		// City is trimmed but not checked; an empty city is just left out of the later profile
		// update.
		city = ((EditText)findViewById(R.id.cc_city)).getText().toString().trim();
		
		if (email == null || email.equals(""))
		{
			ret = REG_EMAIL_MISSING;
		}
		else if (!validateEmail(email))
		{
			ret = REG_INVALID_EMAIL_1;
		}
		else if (postalCode == null || postalCode.equals(""))
		{
			ret = REG_ZIP_MISSING;
		}
		else if (postalCode.length() < 5)
		{
			ret = REG_ZIP_INVALID;
		}
		else if (dateOfBirth == null || dateOfBirth.equals(""))
		{
			ret = REG_DOB_MISSING;
		}	
		else if (!validateDateOfBirth(dateOfBirth)){
			ret = REGISTRATION_BDAY_UNDER_MINOR;
		}
		 
		return ret;
	}
	
	public static boolean validateEmail(String address)
	{
	    String expression="^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = address;
	    Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    return matcher.matches();
	}
	
	/**
	 * Counts age by stepping the birth date forward a year while it is still before now, counting
	 * the first comparison too. Someone 18 years and 5 months old gets 19 and passes; someone 17
	 * years and 5 months old gets 18 and fails. Text the yyyy-MM-dd format can't parse throws
	 * ParseException and counts as a failure.
	 */
	private boolean validateDateOfBirth( String datebirth){ 
		
		boolean bv;
			  
		try {
				  
			  int age=0;
			DateFormat formatter; 
			Date dobirth; 
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			dobirth = formatter.parse(datebirth); 
			Calendar calBegin = Calendar.getInstance();
			calBegin.setTime(dobirth);
			Calendar calEnd = Calendar.getInstance(); //Current Date
			
			while (calBegin.before(calEnd)) {
			    calBegin.add(Calendar.YEAR, 1);
			    age++;
			}
			if(age > 18) //Validation against Majority
			bv = true;
			else
				bv= false;
		
			  
		} catch (ParseException e) { 
			bv = false;
			e.printStackTrace(); 
		} 
		return bv;
	}
	
    // updates the date in the birth date EditText
	private void updateDisplay() 
	{
		// Month is 0 based so add 1
		String newMonth = "" + (mMonth + 1);
		String newDay = "" + mDay;
		
		// Pads to two digits so the text fits the yyyy-MM-dd format validateDateOfBirth parses;
		// mMonth 2 and mDay 7 become "03" and "07".
		if(newMonth.length() == 1){
			newMonth = "0"+newMonth;
		}
		if(newDay.length() == 1){
			newDay = "0"+newDay;
		}
		
		dateOfBirthText.setText(
            new StringBuilder()
					.append(mYear).append("-").append(newMonth).append("-")
                    .append(newDay));
    }
	
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Stores the picked values and rewrites the birth date text from them.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };
	
	// Create dialog window
	protected Dialog onCreateDialog(int id)
	{
		// Any id other than DATE_DIALOG_ID returns null.
		Dialog dialog = null;
		switch (id)
		{
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				dialog.setTitle("Date");
				break;
		}
		return dialog;
	}
	
	/**
	 * Runs validation and account creation off the UI thread and routes the outcome in
	 * onPostExecute.
	 */
	private class registerUserTask extends AsyncTask<String, Void, FenneVioApiResponse>
	{
		private LoginCommand loginCommand;

		/**
		 * Status codes known to this task; onPostExecute uses only the birth date, postal code and
		 * email ones to choose the field to highlight.
		 */
		private static final int REG_USERNAME_MISSING 				= 1;
		private static final int REG_USERNAME_SPACE_BEGIN 			= 2;
		private static final int REG_USERNAME_SPACE_END 			= 3;
		private static final int REG_USERNAME_NO_SPACES 			= 4;
		private static final int REG_USERNAME_ONLY_LETTERS 			= 5;
		private static final int REG_USERNAME_MAX_LENGTH 			= 6;
		private static final int REG_USERNAME_MIN_LENGTH			= 7;
		private static final int REG_USERNAME_ALREADY_EXIST 		= 8;
		private static final int REG_PASS_EMPTY 					= 9;
		private static final int REG_PASS_NO_MATCH 					= 10;
		private static final int REG_PASS_MIN_LENGTH 				= 11;
		private static final int REG_DOB_MISSING 					= 12;
		private static final int REG_DOB_MISSING_MONTH 				= 13;
		private static final int REG_DOB_MISSING_YEAR 				= 14;
		private static final int REG_EMAIL_MISSING 					= 18;
		private static final int REG_INVALID_EMAIL_1 				= 19;
		private static final int REG_INVALID_EMAIL_2 				= 20;
		private static final int REG_INVALID_EMAIL_3 				= 21;
		private static final int REG_EMAIL_ALREADY_EXITS 			= 22;
		private static final int REG_ZIP_MISSING 					= 16;
		private static final int REG_ZIP_INVALID 					= 31;
		private static final int REG_PASS_ONLY_LETTERS 				= 27;
		private static final int REG_PASS_SPACE_BEGIN 				= 28;
		private static final int REG_PASS_SPACE_END 				= 29;
		private static final int REG_PASS_MAX_LENGTH 				= 30;
		
		@Override
		protected FenneVioApiResponse doInBackground(String... params) 
		{
			FenneVioApiResponse response;

			FenneVioApi api = FenneVioApi.getInstance(getApplication());
			
			// Both sharing options are sent as true at sign-up.
			Boolean sharePlayHistory = true;
			Boolean shareLocationHistory = true;
			
			int code = validateRegistrationFormEnteries();
			if (code != RegisterStep1Activity.REG_NO_ERRORS){
				// A local failure becomes an error response with the same code, its message looked
				// up through FenneVioApiResponse.errorCodesMap as a string resource id, so
				// onPostExecute handles it like a server status error.
				response = new FenneVioApiResponse(
						RegisterStep2Activity.this, 
						code, 
						getString(Integer.valueOf(FenneVioApiResponse.errorCodesMap.get(code))));
			}
			else {
				// create the user
				response = api.userCreate(username, password, email, country, postalCode, dateOfBirth, sharePlayHistory, shareLocationHistory, gender, null, user);
			}
			
			return response;
		}
		 
		protected void onPostExecute(FenneVioApiResponse response) 
		{
			// Dismissed first on every outcome; later steps put a new dialog in the same field
			// when they need one.
			loadingDialog.dismiss();
			if(!response.isError()) 
			{
				// Start command to complete the login and go to next screen	
				CommandHandler loginComHandler = new CommandHandler() { 
					 public void onPostExecute( FenneVioApiResponse response ) {
						if(!response.isError()) 
						{
							// SUCCESS!
								
				    		// if we have a picture then upload it otherwise
							// go ahead and finish the login steps
			                mImageCaptureFile = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_RegisterStep2.jpg" );
			                if( mImageCaptureFile.exists())
			                {
							    loadingDialog = ProgressDialog.show(RegisterStep2Activity.this, "", getResources().getString(R.string.upload_picture_progress), true);
			            		// uploadPictureTask ends by calling finishLoginAndAdvance, so both
			            		// branches reach the profile update.
			            		setRunningTask(new uploadPictureTask().execute( ));
			                }
			                else 
			                {
			                	// go ahead and finish script
			                	finishLoginAndAdvance();
			                }
						} else 
						{
							// ERROR: the account exists, so this step closes and the user signs in
							showErrorAndFinish(response.getErrorMessage());
						}
					 }
				 };
					    	
				// Signs in with the credentials from the first page; the account already exists at
				// this point.
				loginCommand = new LoginCommand(RegisterStep2Activity.this, loginComHandler, username, password);
				loginCommand.execute();
			} 
			else
			{
				// Error on register
				btnRegister.setEnabled(true);
				
				// multiple field errors
				ArrayList<ErrorParameterTuple> errorParams = response.getErrorParams();
				
				// Per-parameter errors take priority; the status-code switch below runs only when
				// none came back.
				if (errorParams!=null && errorParams.size()>0)
				{
					ArrayList<String> errorStrings = new ArrayList<String>();
					for (ErrorParameterTuple param : errorParams)
					{
						String paramName = param.getParamName();
						
						// if error is username or password then redirect them back to the register screen
						if (paramName.equalsIgnoreCase("username"))
						{
							// Returns the message to the first page with a result code naming the
							// field to change; the loop still goes on to collect the remaining
							// messages.
							Intent resIntent = new Intent();
							resIntent.putExtra("error", param.getParamMessage());
							setResult(RegisterStep1Activity.RESULT_CHOOSE_ANOTHER_USENAME, resIntent);
							RegisterStep2Activity.this.finish();

						}
						else if(paramName.equalsIgnoreCase("password"))
						{
							Intent resIntent = new Intent();
							resIntent.putExtra("password", param.getParamMessage());
							resIntent.putExtra("error", param.getParamMessage());
							setResult(RegisterStep1Activity.RESULT_CHOOSE_ANOTHER_PASSWORD, resIntent);
							RegisterStep2Activity.this.finish();

						}
						
						// Parameters without a mapped input still add their message; only mapped
						// ones get the error background.
						EditText errorField = errorCodesMap.get(param.getParamName());
						errorStrings.add(param.getParamMessage());
						if (errorField != null)
							errorField.setBackgroundResource(R.drawable.inputfield_error);
					}
					
					showError(getMultipleLineErrorString(errorStrings));
				}
				
				// single status code errors
				else
				{	
					// highlight the field matching the status code
					switch(response.getStatusCode())
					{
						// invalid date of birth
						case REG_DOB_MISSING:
						case REG_DOB_MISSING_MONTH:
						case REG_DOB_MISSING_YEAR:
							// Kept in errorTextBoxField so the next onRegisterClick can restore
							// its background.
							errorTextBoxField = (TextView) findViewById(R.id.cc_datebirth);
							errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
							break;
							// invalid postal code errors
						case REG_ZIP_MISSING:
						case REG_ZIP_INVALID:
							errorTextBoxField = (TextView) findViewById(R.id.cc_zipcode);
							errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
							break;

						case REG_EMAIL_MISSING:  // Your Email is missing.
						case REG_INVALID_EMAIL_1: //You entered an invalid e-mail address
						case REG_INVALID_EMAIL_2: //Your e-mail must contain more than the “@” symbol
						case REG_INVALID_EMAIL_3: // Your e-mail must contain more than the domain name
						case REG_EMAIL_ALREADY_EXITS: // Email address already exists.
							errorTextBoxField = (TextView) findViewById(R.id.cc_email);
							errorTextBoxField.setBackgroundResource(R.drawable.inputfield_error);
							break;
					}
					// Not cancelable, so only the OK button closes this dialog.
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(RegisterStep2Activity.this);

					alt_bld.setMessage(response.getErrorMessage())
				       .setCancelable(false);
					
					AlertDialog alert = alt_bld.create();

					alert.setButton(getText(R.string.ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					
					alert.show();
				}
			}
		}
	}
	
	/**
	 * Shared last step for both the picture and the no-picture paths.
	 */
	protected void finishLoginAndAdvance( )
	{
		// Update user firstname and lastname which were collected on RegisterStep2
		setRunningTask(new updateFirstNameLastNameTask().execute( ));
	}
	
	/**
	 * Sends the names from the first page to the profile, since userCreate was not given them.
	 */
	private class updateFirstNameLastNameTask extends AsyncTask<String, Void, FenneVioApiResponse>
	{
		protected FenneVioApiResponse doInBackground(String... params) 
		{
			FenneVioApi api = FenneVioApi.getInstance(getApplication());
			Settings s = FenneVioApplication.getSettings();
			
			// The stored user's birth date is sent back with the names; city is added only when
			// not empty.
			User newUser = s.getUser();
			
			// Perform update
			Bundle data = new Bundle();
			data.putString("first_name", firstname);
			data.putString("last_name", lastname);
			data.putString("birth_date", newUser.getBirthDate());
			
			if(city != null && city.length() > 0)
			{
				data.putString("city", city);
			}
			
			FenneVioApiResponse response = api.userUpdateUser(newUser, data);
			
			// wait a second before returning
			try
			{
				// The one-second pause delays the result whatever the outcome; an interruption is
				// ignored.
				Thread.sleep(1000);
			}
			catch(Exception ex){}

	        return response;
		}
		 
		protected void onPostExecute(FenneVioApiResponse response) 
		{
			loadingDialog.dismiss();
			if ( !response.isError() ) 
			{
				// Save first and last name now
				user = FenneVioApplication.getSettings().getUser();
				if(firstname != null && firstname.length() > 0)
				{
					user.setFirstName(firstname);
				}
				if(lastname != null && lastname.length() > 0)
				{
					user.setLastName(lastname);
				}
				FenneVioApplication.getSettings().setUser(user);
			} 
			else 
			{
				// ERROR
				showError("Unable to save the data");
			}

			// Shown on both outcomes, since the account itself exists by now.
			Toast.makeText(RegisterStep2Activity.this, "Successfully Registered", Toast.LENGTH_LONG).show();

			// check if all linked flags are true
			if (user.isTwitterLinked() && user.isFacebookLinked() && user.isFourSquareLinked())
			{
				mActivityHelper.startHomeScreen();
			}
			else
			{
				mActivityHelper.startAddSocialNetworkActivity();
			}			

			// finish this screen
			RegisterStep2Activity.this.finish();
		}
	}
	
	/**
	 * Uploads the temp avatar for the signed-in user and then continues the chain.
	 */
	private class uploadPictureTask extends AsyncTask<String, Void, FenneVioApiResponse>
	 {
		 protected FenneVioApiResponse doInBackground(String... params) 
		 {
			 FenneVioApi api = FenneVioApi.getInstance(getApplication());
			 Settings s = FenneVioApplication.getSettings();
				
			 User newUser = s.getUser();
			 FenneVioApiResponse response;
			 
			 response = api.uploadImage(newUser, mImageCaptureFile.getAbsolutePath());
			 
			 //delete the temp file on successfull upload
			 if(!response.isError( ))
			 {
				 // The file is kept if the upload fails; the next onCreate of this screen removes
				 // it.
				 mImageCaptureFile.delete( );
			 }
			 		 
	         return response;
		 }
		 
         protected void onPostExecute(FenneVioApiResponse response) 
         {
     		loadingDialog.dismiss();
    		if( !response.isError( ) ) 
    		{
    			// SUCCESS! update the user object
    			user = FenneVioApplication.getSettings().getUser();
    			// Update local global user values
    	    	User newUser = response.getUser();
    			// Merges the user returned by the upload into the stored one through UserHelper.
    			UserHelper.updateGlobalUser(user, newUser, FenneVioApplication.getSettings());
    		} 
    		else 
    		{
    			// ERROR!
           		showError( getString(R.string.uploading_picture_error));
    		}

        	// Called on success and failure alike, so a failed upload only shows a message and
        	// registration goes on.
        	finishLoginAndAdvance( );

         }
	}
	
	/**
	 * Restores the normal background of every mapped input.
	 */
	public void resetFields()
	{
        for(String key : errorCodesMap.keySet())
        {
        	EditText editText = errorCodesMap.get(key);
			editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.et_input));
        }
	}
	
	// create 1 single error message that can be displayed on the screen in any error scenario
	private String getMultipleLineErrorString(ArrayList<String> errorStrings)
	{
		// Two leading breaks separate the intro string from the list and one follows each message;
		// Html.fromHtml parses the markup and toString returns the plain text without styling.
		String resultingString = "</br></br>";
		for (String error : errorStrings)
			resultingString = resultingString + error + "</br>";
		
		return Html.fromHtml(getString(R.string.multiple_field_error_pre)+resultingString).toString();
	}
	
	/**
	 * Opens the terms-of-use page in whichever app handles the view intent for the link.
	 */
	private void launchTOSBrowser(View vw){
		Intent browserIntent = new Intent("android.intent.action.VIEW",
		        android.net.Uri.parse("http://www.jukebox-app.example/mobile-tou/"));
		startActivity(browserIntent);	
		}
    
    /**
     * Handles results of the cropping flow started from the avatar dialog; results other than
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// if the activity was successfull and we have a valid CroppingHandler 
    	if( (resultCode == RESULT_OK) && (croppingHandler!=null))
    	{
    		croppingHandler.checkCroppingResult(requestCode, resultCode, data);
    		if(croppingHandler.wasImageUpdated())
    		{
        		// reset the hasChanged flag 
    			croppingHandler.setbImageHasChanged(false);
    			runOnUiThread(new Runnable() {
           			public void run() {
                       	avatarIconView.setImageBitmap(null);
                       	// decodeFile returns null if the file can't be read, which leaves the
                       	// preview empty after it was cleared above.
                       	Bitmap mBitmap = BitmapFactory.decodeFile(mImageCaptureFile.getPath());
                       	avatarIconView.setImageBitmap(mBitmap);
           			}
               	});
    		}
    	}
    }

}
