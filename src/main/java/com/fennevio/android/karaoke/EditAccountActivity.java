/*
 * Screen where the signed-in user edits profile fields, links or unlinks Twitter, Facebook and
 * Foursquare, replaces the avatar and changes the password. onCreate fills the form from the
 * inherited user and then merges the user kept in the application settings through updateThisUser.
 * Saving builds a Bundle for UpdateUserCommand, and the response is merged back into the form, the
 * inherited user and the global settings. A password change takes two steps: a verify dialog whose
 * handler, on success, opens the new-password dialog, which validates the entry and sends
 * UpdatePasswordCommand. The social icons and link flags are refreshed from the settings user on
 * resume, on poke and after linking changes.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.UpdatePasswordCommand;
import com.fennevio.android.command.UpdateUserCommand;
import com.fennevio.android.utils.Pokable;
import com.fennevio.android.utils.UserHelper;

/**
 * <p>
 * EditAccountActivity class
 * <p>
 * Activity class to handle edit user account functionality
 * 
 */
public class EditAccountActivity extends SocialConnectActivity implements Pokable {

    private ImageView avatarIconView;
    private TextView userNameView;
    private TextView nameView;
    private EditText lastNameView;
    private EditText firstNameView;
    private EditText cityView;
    private EditText stagename;
    private EditText email;
    private ImageButton twitterButton;
    private ImageButton facebookButton;
    private ImageButton foursquareButton;
    private ProgressDialog progressDialog;
    private UpdateUserCommand updateUserCommand;
    private UpdatePasswordCommand updatePasswordCommand;
    private CommandHandler updateUserHandler;
    private CommandHandler changePasswordHandler;
    /**
     * Set true only by the save button and cleared when an update fails. After a successful update
     * it decides whether the success dialog is shown and the screen finishes; a refresh started
     * from onActivityResult leaves it unchanged, so normally no dialog appears.
     */
    private boolean returnOnUpadte = false;
    /**
     * Kept so the verify handler below can close this dialog once the current password is
     * accepted.
     */
    private AlertDialog mVerifyPasswordDialog;

    /**
     * Handles the result of the current-password check: on error the message is shown and the
     * verify dialog stays open for another try; on success it is closed and the new-password
     * dialog opens.
     */
    private CommandHandler mVerfiyPasswordHandler = new CommandHandler() {
        @Override
        public void onPostExecute(FenneVioApiResponse response) {
            if (response.isError()) {
                showError(response.getErrorMessage());
                return;
            } else {
                // It is safe to change password. Show change password
                // dialog.
                if (mVerifyPasswordDialog != null)
                    mVerifyPasswordDialog.dismiss();

                showChangePasswordDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the superclass runs its
        // own onCreate.
        schemaName = "edit_profile";
        super.onCreate(savedInstanceState);
        flurryId = "forgot_password";
        RelativeLayout view = (RelativeLayout)View.inflate(this, R.layout.edit_myprofile, null);
        avatarIconView = (ImageView) view.findViewById(R.id.img_user);
        BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
        // Loads the 120 picture URL off the UI thread into the avatar view, sized to the 67 dip
        // size.
        bitmaps.fetchBitmapOnThread(user.getPictureUrl(User.PICTURE_120), avatarIconView, User.PICTURE_67_DIP_SIZE); 
        
        userNameView = (TextView) view.findViewById(R.id.text_username);
        userNameView.setText(user.getUsername());
        nameView = (TextView) view.findViewById(R.id.fullname_user);
        nameView.setText(user.getFirstName() + " " + user.getLastName());
        
        firstNameView = (EditText) view.findViewById(R.id.firstname);
        // Appending "" turns a null name into the text "null"; every form field set here is
        // overwritten by the updateThisUser call below.
        firstNameView.setText(user.getFirstName() + "");
        
        lastNameView = (EditText) view.findViewById(R.id.lastname);
        lastNameView.setText(user.getLastName() + "");
        
        cityView = (EditText) view.findViewById(R.id.city);
        cityView.setText(user.getCity() + "");
        
        stagename = (EditText) view.findViewById(R.id.stagename);
        stagename.setText(user.getUsername() + "");
        
        email = (EditText) view.findViewById(R.id.email);
        email.setText(user.getEmail() + "");
        
        twitterButton = (ImageButton) view.findViewById(R.id.btn_twitter);
        facebookButton = (ImageButton) view.findViewById(R.id.btn_facebook);
        foursquareButton = (ImageButton) view.findViewById(R.id.btn_foursquare);
        // updateThisUser dereferences this settings user and updateLinkedIcons touches the three
        // buttons, so this call must stay after every findViewById above.
        User globalUser = FenneVioApplication.getSettings().getUser();
        updateThisUser(globalUser);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Toggles on the inherited user's flag, which updateLinkedIcons keeps in step with
            	// the icon shown: an unlinked account starts linking, a linked one is unlinked.
            	if (! user.isTwitterLinked())
            		connectToTwitter();
            	else
            		unlinkTwitter();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	if (! user.isFacebookLinked())
        	    connectToFacebook();
        	else
        		unLinkFacebook();
            }
        });
        
        foursquareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	if (! user.isFourSquareLinked())
        	    connectToFoursquare();
        	else
        		unLinkFoursquare();
            }
        });
        view.findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
        setContentView(view);
        this.headerTitle.setText(R.string.title_edit_myprofile);
    }

    /**
     * Both arguments come from the new-password dialog and are equal there. Only a -1 result,
     * meaning no rule is broken, starts the request; any other code shows its message.
     */
    private void changePassword(String confirmpasswordToChange, String currentPassword) {
        // Here currentPassword holds the first field of the new-password dialog, not the password
        // that was verified earlier.
        int code = validateRegistrationFormEnteries(currentPassword, confirmpasswordToChange);
        if (code == RegisterStep1Activity.REG_NO_ERRORS) {
            // Indeterminate and not cancelable, so it stays until the handler below dismisses it
            // as its first step, on success or error.
            progressDialog = ProgressDialog.show(this, "Change", "Changing password",
                    true, false);
    
            // A new handler is built for each request and stored in the field.
            changePasswordHandler = new CommandHandler() {
    
                public void onPostExecute(FenneVioApiResponse response) {
                    progressDialog.dismiss();
                    if (response.isError()) {                        
                        showError(response.getErrorMessage());
                        return;
                    } else {
                        showMessage(getText(R.string.password_change_success),
                                new DialogInterface.OnClickListener() {
    
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            };
            updatePasswordCommand = new UpdatePasswordCommand(this,
                    changePasswordHandler, user, confirmpasswordToChange);
    
            updatePasswordCommand.execute();
        } else {
            // Turns the validation code into the matching user message, for example
            // REG_PASS_MIN_LENGTH for a three-character password.
            mErrorHandler.processErrorCode(code);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both menu callbacks clear and inflate the same menu, so clearing first keeps the items
        // from being added twice.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.change_password_menu, menu);
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.change_password_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.change_password:
            // Starts with verifying the current password; the new-password dialog only opens from
            // mVerfiyPasswordHandler on success.
            mVerifyPasswordDialog = mDialogHandler.showVerifyDialog(user, this, mVerfiyPasswordHandler);
            break;

        case R.id.wallet:
            // The wallet opens only for a logged-in user; otherwise a not-logged-in dialog is
            // shown.
            if (user.isLoggedIn()) {
                mActivityHelper.startWalletScreen();
            } else {
                mDialogHandler.showNotLoggedInDialog();
            }
            break;
        default:
            // Unhandled items go to the superclass and its result is returned; handled ones fall
            // through to return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The Cancel and Change buttons come from the custom layout, not from the builder, so a
     * validation error leaves the dialog open with the typed text still in place.
     */
    public void showChangePasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_change_password_dialog,
                null);

        builder.setView(layout);
        final AlertDialog alert = builder.create();

        final EditText passwordToChange = (EditText) layout
                .findViewById(R.id.passwordToChange);

        final EditText confirmpasswordToChange = (EditText) layout
                .findViewById(R.id.confirmpasswordToChange);

        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        Button btnChange = (Button) layout.findViewById(R.id.btn_change);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                alert.dismiss();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String password = passwordToChange.getText().toString();
                String passwordConfirm = confirmpasswordToChange.getText().toString();
                // An empty first field shows the apiCode9 message, and "abcd" with "abce" shows
                // apiCode10; "abcd" twice closes the dialog and passes on to changePassword for
                // the rule checks.
                if (password != null && !password.equals("")) {
                    if (!password.equals(passwordConfirm)) {
                        showError(getString(R.string.apiCode10));
                    } else {
                        alert.dismiss();
                        changePassword(passwordConfirm, password);
                    }
                } else {
                    showError(getString(R.string.apiCode9));
                }
            }
        });

        alert.show();
    }

    /**
     * Returns the code of the first rule the password breaks, in this order: empty, shorter than
     * 4, any character outside letters, digits and space, leading space, trailing space, longer
     * than 25, then differs from retypePassword. Because the character rule comes before the
     * length limit, a 30-character password with "!" reports REG_PASS_ONLY_LETTERS, and " ab1"
     * (length 4) reports REG_PASS_SPACE_BEGIN.
     */
    private int validateRegistrationFormEnteries(String password, String retypePassword) {
        int errorCode = RegisterStep1Activity.REG_NO_ERRORS;

        if ((password != null && !password.equals(""))) {
            /** Password Validation Starts **/
            if (password.length() < 4) // password length should be at least
                                       // 4 char
                errorCode = RegisterStep1Activity.REG_PASS_MIN_LENGTH;
            else if (!password.matches("^[a-zA-Z0-9 ]+$")) // password should
                                                           // containe
                                                           // alphabet & numeric
                                                           // and no other
                                                           // special char
                errorCode = RegisterStep1Activity.REG_PASS_ONLY_LETTERS;
            else if (password.substring(0, 1).equals(" "))
                errorCode = RegisterStep1Activity.REG_PASS_SPACE_BEGIN;
            else if (password.substring(password.length() - 1).equals(" "))
                errorCode = RegisterStep1Activity.REG_PASS_SPACE_END;
            else if (password.length() > 25) // password length should be at
                                             // most 25 char
                errorCode = RegisterStep1Activity.REG_PASS_MAX_LENGTH;
            /** Password Validation Ends **/
            /** RetypePassword Validation Starts **/
            else if (!password.equals(retypePassword))
                errorCode = RegisterStep1Activity.REG_PASS_NO_MATCH;

            /** RetypePassword Validation Ends **/
        } else
            errorCode = RegisterStep1Activity.REG_PASS_EMPTY;

        // REG_NO_ERRORS only when every rule passes; changePassword compares the result against
        // that value.
        return errorCode;
    }

    /**
     * First name, last name and city are always sent, trimmed; email and stage_name only when they
     * differ from the stored values ignoring case.
     */
    public void onSaveButtonClicked(View view) {
        returnOnUpadte = true;
        String first_name = firstNameView.getText().toString().trim();
        String last_name = lastNameView.getText().toString().trim();
        String stage_name = stagename.getText().toString().trim();
        String email = this.email.getText().toString().trim();
        String city = cityView.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putString("first_name", first_name);
        bundle.putString("last_name", last_name);
        if(email != null && !email.trim().equalsIgnoreCase(user.getEmail().trim())){
            bundle.putString("email", email);
        }
        // Compared with the username, not the stage name, so a stage field of "ann" for username
        // "Ann" is not sent.
        if(stage_name != null && !stage_name.equalsIgnoreCase(user.getUsername())){
            bundle.putString("stage_name", stage_name);
        }
        bundle.putString("city", city);
        
        updateUserAPI(bundle);
    }

    /**
     * Shared by the save button and by the refresh after linking or unlinking, which passes an
     * empty Bundle and merges the returned user.
     */
    private void updateUserAPI(Bundle bundle) {
        updateUserHandler = new CommandHandler() {

            public void onPostExecute(FenneVioApiResponse response) {
                if (response.isError()) {
                    returnOnUpadte = false;
                    showError(response.getErrorMessage());
                    return;
                } else {
                    // The response must carry a user, since updateThisUser dereferences it before
                    // deciding whether to close the screen.
                    updateThisUser(response.getUser());
                    if(returnOnUpadte){
                        showMessage(getString(R.string.success_caps), getString(R.string.changed_prfoile_settings_success),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // Ends the activity only after the user confirms the
                                        // success dialog.
                                        finish();
                                    }
                                });
                    }
                }
            }
        };

        updateUserCommand = new UpdateUserCommand(this,
                updateUserHandler, user, bundle);

        updateUserCommand.execute();
    }

    /**
     * Merges thisUser into the inherited user and the form. A non-empty username, first name, last
     * name, city or stage name overwrites the stored value. An empty username or name only clears
     * its view, and the stored value stays. An empty city or email shows the stored value, and an
     * empty stage name shows the stored "first last". The email is displayed but never copied into
     * the inherited user.
     */
    private void updateThisUser(User thisUser) {
        String newfield;
        
        newfield = thisUser.getUsername();
        if (newfield != null && newfield.length() > 0) {
            user.setUsername(newfield);
            userNameView.setText(user.getUsername());
        } else {
            userNameView.setText("");
        }
        newfield = thisUser.getFirstName();
        if (newfield != null && newfield.length() > 0) {
            user.setFirstName(newfield);
            firstNameView.setText(newfield);
        } else {
            firstNameView.setText("");
        }
        newfield = thisUser.getLastName();
        if (newfield != null && newfield.length() > 0) {
            user.setLastName(newfield);
            lastNameView.setText(newfield);
        } else {
            lastNameView.setText("");
        }
        newfield = thisUser.getCity();
        if (newfield != null && newfield.length() > 0) {
            user.setCity(newfield);
            cityView.setText(user.getCity());
        } else {
            cityView.setText(user.getCity());
        }
        
        newfield = thisUser.getStageName();
        if (newfield != null && newfield.length() > 0) {
            user.setStageName(newfield);
            stagename.setText(newfield);
        } else {
            // With no stage name and a stored Ann Lee, the field shows "Ann Lee".
            stagename.setText(user.getFirstName() + " " + user.getLastName());
        }
       
        newfield = thisUser.getEmail();
        if (newfield != null && newfield.length() > 0) {
            email.setText(thisUser.getEmail());
        } else {
            email.setText(user.getEmail());
        }
        
        updateLinkedIcons(thisUser);
        BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
        // Uses thisUser's picture URL, not the merged user's.
        bitmaps.fetchBitmapOnThread(thisUser.getPictureUrl(User.PICTURE_120), avatarIconView, User.PICTURE_67_DIP_SIZE); 
        // Set after the names are merged, so a returned empty first name still shows the stored
        // one here.
        nameView.setText(user.getFirstName() + " " + user.getLastName());
        // Hands both users and the settings to UserHelper.updateGlobalUser after the inherited
        // user has been updated.
        UserHelper.updateGlobalUser(user, thisUser, FenneVioApplication.getSettings());
    }

    public void onProfilePicClick(View view) {
        // The picked or cropped image comes back through onActivityResult.
        croppingHandler.getDialog().show();
    }
    
    /**
     * Shows each button in its hover drawable when linked and its normal drawable when not, and
     * copies each flag into the inherited user so the click listeners toggle the right way. A null
     * argument falls back to the settings user.
     */
    private void updateLinkedIcons(User newUser) {
    	if (newUser == null) {
    		newUser = FenneVioApplication.getSettings().getUser();
    	}
        if (newUser.isTwitterLinked()) {
            twitterButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.ic_twitter_hover));
            user.setTwitterLinked(true);
        } else {
            twitterButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.ic_twitter_normal));
            user.setTwitterLinked(false);
        }

        if (newUser.isFacebookLinked()) {
            facebookButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.ic_facebook_hover));
            user.setFacebookLinked(true);
        } else {
            facebookButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.ic_facebook_normal));
            user.setFacebookLinked(false);
        }
        
        if (newUser.isFourSquareLinked()) {
            foursquareButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.ic_foursquare_hover));
            user.setFoursquareLinked(true);
        } else {
            foursquareButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.ic_foursquare_normal));
            user.setFoursquareLinked(false);
        }
    }
    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == DEFAULT_AUTH_ACTIVITY_CODE) {
            // Passes the Facebook login result on to the SDK before the other checks run.
            facebook.authorizeCallback(requestCode, resultCode, data);
        }

        // Any code other than the link or unlink codes is treated as a possible cropping result,
        // acted on only with RESULT_OK and a cropping handler; the link and unlink codes refresh
        // the user through an update with an empty Bundle.
        if (requestCode != LINKED_TO_SOCIAL
                && requestCode != UNLINKED_TO_SOCIAL) {
            if (resultCode == RESULT_OK && croppingHandler != null) {
                croppingHandler.setViewToUpdate(avatarIconView);
                croppingHandler.checkCroppingResult(requestCode, resultCode, data);
                // The flag is reset so the same change is not handled twice, and the image entry
                // for the picture URL is removed before the refetch.
                if (croppingHandler.wasImageUpdated()) {
                    croppingHandler.setbImageHasChanged(false);
                    BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
                    FenneVioApplication application = (FenneVioApplication) getApplicationContext();
                    // Replaces the inherited user with the settings user before its picture URL
                    // and link flags are read.
                    user = application.getSettings().getUser();
                    bitmaps.removeIfExists(user.getPictureUrl(User.PICTURE_120));
                    bitmaps.fetchBitmapOnThread(user.getPictureUrl(User.PICTURE_120), avatarIconView, User.PICTURE_67_DIP_SIZE);
                    updateLinkedIcons(user);
                }
            }
        } else {
            updateUserAPI(new Bundle());
        }      
    }

    /** {@inheritDoc} */
	@Override
	protected void updateAfterLinkingUpdated() {
		// Null makes updateLinkedIcons read the settings user.
		updateLinkedIcons(null);
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
        User globalUser = FenneVioApplication.getSettings().getUser();
        // The settings user can change while the screen is paused, for example after linking
        // elsewhere, so the icons are refreshed each time it resumes.
        updateLinkedIcons(globalUser);
	}

    @Override
    public void poke() {
        User globalUser = FenneVioApplication.getSettings().getUser();
        // Refreshes the icons and link flags from the settings user, the same as onResume does.
        updateLinkedIcons(globalUser);
    }
}
