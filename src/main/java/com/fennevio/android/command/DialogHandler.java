/*
 * Builds and shows one screen's modal dialogs: account-confirmation resend prompts, check-in and
 * lineup share panels, a password check, attendance and remove-friend confirmations, an SMS
 * composer and a device picker. Most show methods share the builder field and store their custom
 * dialog in alertDialog. Close buttons, destroyDialog and the task callbacks later dismiss that
 * dialog. The share dialogs keep the chosen networks in three boolean flags and the message box in
 * customDialogcheckin. onShareClick and onShareLineUpClick read these, build a comma-separated
 * service list and start PostMessageTask or SocialCheckInTask. Each task calls the API off the UI
 * thread, then dismisses loadingDialog and reports through the host activity's showMessage.
 */
package com.fennevio.android.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.business.Device;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.EventDetailsActivity;
import com.fennevio.android.karaoke.MyFriendsActivity;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.RegisterStep2Activity;
import com.fennevio.android.karaoke.ShareCheckinActivity;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.karaoke.FenneVioMapActivity;

import java.util.ArrayList;

/**
 * Fields set by one show method are read later by its click handlers and background tasks. Opening
 * another dialog before the first one finishes replaces the views, user and flags those handlers
 * and tasks use.
 */
public class DialogHandler {
	LayoutInflater inflater;
	/**
	 * Several show methods reuse this builder without resetting it, so a view, title or message
	 * set by an earlier call stays on it. showVerifyDialog and showNotCheckInDialog replace it
	 * with a fresh builder, which also affects every later call.
	 */
	public AlertDialog.Builder builder;	
	Context mContext;
	Activity mActivity;
	private Button facebookToggleBtn;
	private Button twitterToggleBtn;
	private Button foursquareToggleBtn;
	/**
	 * Only the linked-account branches of the share dialogs set these flags true, and the toggles
	 * flip them. No show method resets them, so a flag can keep a value from an earlier dialog.
	 * onShareLineUpClick clears the foursquare flag.
	 */
	private boolean isFacebookChosen = false;
	private boolean isTwitterChosen = false;
	private boolean isFoursquareChosen = false;
	/**
	 * Message box of the most recent share dialog. The tasks read its text in doInBackground, so
	 * they send whatever it holds when the task runs, not when the task was created.
	 */
	private EditText customDialogcheckin;
	/**
	 * Comma-separated network names built by onShareClick or onShareLineUpClick and read by
	 * PostMessageTask.
	 */
	private String socialServices;
	/**
	 * Progress dialog shown before a task starts. Each task's onPostExecute dismisses it. The one
	 * exception is PostMessageTask when a foursquare check-in follows: it leaves the dialog open
	 * for SocialCheckInTask to dismiss.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * user, eventId and friendId are kept in fields because the tasks take no parameters and read
	 * them when doInBackground runs.
	 */
	private User user;
	private String eventId;
	private String friendId;
	/**
	 * Latest custom dialog shown. Close buttons, destroyDialog and the share tasks' message
	 * handlers dismiss it through this field.
	 */
	AlertDialog alertDialog;	
	boolean oneTime = false;
	Dialog mDialog;


	/**
	 * mContext is later cast to FenneVioActivity, FenneVioMapActivity, EventDetailsActivity or
	 * MyFriendsActivity, depending on the dialog. Any other Context type fails with
	 * ClassCastException in those paths.
	 */
	public DialogHandler(Context mContext, Activity mActivity)
	{		
		this.mContext = mContext;
		this.mActivity = mActivity;
		// The inflater and builder both come from mContext, so every dialog built here belongs to
		// that context.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder = new AlertDialog.Builder(mContext);
		mDialog = new Dialog(mContext);
	}
	/**
	 * Greets userName after sign-up and offers to resend the confirmation email. Resend opens
	 * showResendConfirmDialog with the address and passes mResendListener through unchanged. This
	 * dialog stays open underneath, and only Close dismisses it.
	 */
	public void showCustomResendDialog(String userName, String email,final View.OnClickListener mResendListener){
		View layout = inflater.inflate(R.layout.custom_resend_dialog,
				(ViewGroup) mActivity.findViewById(R.id.custom_dialog_layout_root));
		builder.setView(layout);
		// From here on the alertDialog field points at this dialog, so destroyDialog acts on it.
		alertDialog = builder.create();
		Button btnClose = (Button)layout.findViewById(R.id.close);
		final Button btnResend = (Button)layout.findViewById(R.id.resendconfirmation);
		TextView mUserName = (TextView) layout.findViewById(R.id.resend_dialog_header);
		TextView dialog_text=(TextView) layout.findViewById(R.id.resend_dialog_text);
		dialog_text.setText(Html.fromHtml("You have successfully created your <font size=\"14\"><b>myFenneVio</b></font> account."
				+"Please complete your registration by clicking the link in the confirmation email we sent to you."));
		// The trailing comma turns the name into a greeting, for example "x" becomes "x,".
		mUserName.setText(userName+",");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outer dialog is not dismissed here; the confirm dialog opens on top of it.
				showResendConfirmDialog(email,mResendListener);				
			}
		});

		alertDialog.show();
	}

	/**
	 * Lets the user edit the address, then checks it with RegisterStep2Activity.validateEmail. A
	 * valid address dismisses the dialog and calls mResendListener. An invalid one shows an error
	 * and leaves the dialog open for correction.
	 */
	public void showResendConfirmDialog(String email,final View.OnClickListener mResendListener){
		View layout = inflater.inflate(R.layout.custom_resend_confirm_dialog,
				(ViewGroup) mActivity.findViewById(R.id.custom_dialog_layout_root));
		builder.setView(layout);
		// This local dialog shadows the field, so destroyDialog and other field-based dismissals
		// never reach it.
		final AlertDialog alertDialog = builder.create();
		Button btnClose = (Button)layout.findViewById(R.id.close);
		Button btnResend = (Button)layout.findViewById(R.id.sendconfirmation);
		ImageButton btnClear=(ImageButton)layout.findViewById(R.id.btnClear);
		final EditText emailField = (EditText) layout.findViewById(R.id.emailToBeSend);
		emailField.setText(email);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so any edits and the Clear button both count.
				String email=emailField.getText().toString();
				if(!RegisterStep2Activity.validateEmail(email)){
					String emailtext="";
					// An empty field gives "Please enter email address"; any other text that fails
					// validation gives "Invalid Email".
					if(email!=null&&(email.equals(""))){
						emailtext=emailtext + "Please enter email address";   					
					}else{
						emailtext=emailtext + "Invalid Email";   
					} 
					// The error dialog cannot be cancelled, and its OK only closes the error. The
					// confirm dialog behind it stays open.
					AlertDialog errorDialog = new AlertDialog.Builder(mContext).setMessage(emailtext)
							.setCancelable(false).setIcon(R.drawable.ic_alert).setTitle("Error")
							.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create();
					errorDialog.show();
				}else{
					alertDialog.dismiss();
					if(mResendListener!=null){
						// The listener gets the address only through the tag of the clicked Send
						// button, so it must read v.getTag().
						v.setTag(emailField.getText().toString());
						mResendListener.onClick(v);
					}
				}
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear only empties the field. The next Send reports the empty case.
				emailField.setText("");
			}
		});
		alertDialog.show();
	}


	/**
	 * Shows the checked-in location with a share panel for posting a message. hasToLineUp and
	 * songsExtra go to the close buttons and the share tasks, so the song details screen opens
	 * once the user closes or finishes sharing. isShareReady opens the panel at once. usr is
	 * stored in the field for the tasks.
	 */
	public void showCheckInDialog(User usr, final boolean hasToLineUp, final SongsExtra songsExtra, boolean isShareReady) {
		user = usr;
		View layout = inflater.inflate(R.layout.custom_checkedin_location_dialog, null);
		builder.setView(layout);
		alertDialog = builder.create();
		final Button btnClose = (Button)layout.findViewById(R.id.btnClose);
		final Button btnShare = (Button)layout.findViewById(R.id.btnShare);
		FenneVioApplication app = (FenneVioApplication) mActivity.getApplicationContext();
		// The app-level setting can hide the Share button. The panel can still open through
		// isShareReady.
		if (!app.isShowSharePopup()) {
			btnShare.setVisibility(Button.GONE); 
		}
		final Button btnShareAgain = (Button)layout.findViewById(R.id.btnShareAgain);
		final Button btnCloseAgain = (Button)layout.findViewById(R.id.btnClose_again);
		TextView text_user = (TextView) layout.findViewById(R.id.text_user);
		customDialogcheckin = (EditText)layout.findViewById(R.id.et_custom_dialogcheckin);
		// Without a check-in location, the header and message keep their layout defaults.
		if (user.getCheckin() != null  && user.getCheckin().getLocation() != null){
			text_user.setText(""+user.getCheckin().getLocation().getName());
			// The message is part 1, a space, the location name, a space, then part 2.
			String preFillMsg = mContext.getString(R.string.post_to_social_location_default_part_1) +" "+ user.getCheckin().getLocation().getName()+" "+ mContext.getString(R.string.post_to_social_location_default_part_2);
			customDialogcheckin.setText(preFillMsg);
		}
		final RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.layout_for_share);
		facebookToggleBtn = (Button) layout.findViewById(R.id.btnFacebook);
		twitterToggleBtn = (Button) layout.findViewById(R.id.btnTwitter);
		foursquareToggleBtn = (Button) layout.findViewById(R.id.btnFoursquare);
		final TextView lengthOfText = (TextView) layout.findViewById(R.id.lengthOfText);
		// The counter shows characters left out of 140. For example, a 40-character prefilled
		// message shows 100, and an empty one shows 140.
		String mCurrentLength= customDialogcheckin.getText().toString();
		if(mCurrentLength!=null&&mCurrentLength.length()>0)
		{
			lengthOfText.setText(""+(140-mCurrentLength.length()));
		}
		else{
			lengthOfText.setText(""+140);
		}
		// The length filter stops input past 140 characters, and setMaxLines caps the box's height
		// at seven lines.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(140);
		this.customDialogcheckin.setFilters(FilterArray);
		this.customDialogcheckin.setMaxLines(7);
		TextWatcher clearWatcher=new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Recomputed after every edit, so the counter tracks typing, deletions and pastes.
			public void afterTextChanged(Editable arg0) {
				lengthOfText.setText(""+(140-arg0.length()));
			}
		};
		customDialogcheckin.addTextChangedListener(clearWatcher);
		// A linked network starts highlighted and chosen, and a tap toggles both the icon and the
		// flag. For an unlinked network, a tap opens ShareCheckinActivity with a network key and
		// the user's location, and the flag is left unchanged.
		if (user.isFacebookLinked()){
			facebookToggleBtn.setBackgroundResource(R.drawable.ic_facebook_hover_58x58);
			isFacebookChosen = true;
			facebookToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (!isFacebookChosen){
						facebookToggleBtn.setBackgroundResource(R.drawable.ic_facebook_hover_58x58);
						isFacebookChosen = true;
					}
					else{
						facebookToggleBtn.setBackgroundResource(R.drawable.ic_facebook_normal_58x58);
						isFacebookChosen = false;
					}
				}
			});
		} else {
			facebookToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,ShareCheckinActivity.class);
					intent.putExtra("share","fb");
					// NO_HISTORY keeps ShareCheckinActivity out of the back stack once the user
					// leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					// The cast throws ClassCastException if the location object is not Parcelable;
					// a null location passes through.
					intent.putExtra("loc_obj", (Parcelable) user.getLocation());
					mActivity.startActivity(intent);
				}
			});
		}
		// Same scheme as Facebook, using the key "twitter".
		if (user.isTwitterLinked()){
			twitterToggleBtn.setBackgroundResource(R.drawable.ic_twitter_hover_58x58);
			isTwitterChosen = true;
			twitterToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (!isTwitterChosen){
						twitterToggleBtn.setBackgroundResource(R.drawable.ic_twitter_hover_58x58);
						isTwitterChosen = true;
					}
					else{
						twitterToggleBtn.setBackgroundResource(R.drawable.ic_twitter_normal_58x58);
						isTwitterChosen = false;
					}
				}
			});
		} else {
			twitterToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,ShareCheckinActivity.class);
					intent.putExtra("share","twitter");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loc_obj", (Parcelable) user.getLocation());
					mActivity.startActivity(intent);
				}
			});
		}
		// Same scheme again with the key "fs". Only this dialog offers foursquare.
		if (user.isFourSquareLinked()){
			foursquareToggleBtn.setBackgroundResource(R.drawable.ic_foursquare_hover_58x58);
			isFoursquareChosen = true;
			foursquareToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (!isFoursquareChosen){
						foursquareToggleBtn.setBackgroundResource(R.drawable.ic_foursquare_hover_58x58);
						isFoursquareChosen = true;
					}
					else{
						foursquareToggleBtn.setBackgroundResource(R.drawable.ic_foursquare_normal_58x58);
						isFoursquareChosen = false;
					}
				}
			});
		} else {
			foursquareToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,ShareCheckinActivity.class);
					intent.putExtra("share","fs");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loc_obj", (Parcelable) user.getLocation());
					mActivity.startActivity(intent);
				}
			});
		}
		// Dismisses first. Then, if a lineup was requested, opens the song details for songsExtra
		// through PreActivityHelper.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (hasToLineUp)
				{
					PreActivityHelper activtiyHelper = new PreActivityHelper(mContext, mActivity);
					activtiyHelper.startSearchSongDetailsActivity(songsExtra);
				}
			}
		});

		// Second close button, shown in place of the first while the share panel is open. It
		// behaves the same way.
		btnCloseAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (hasToLineUp)
				{
					PreActivityHelper activtiyHelper = new PreActivityHelper(mContext, mActivity);
					activtiyHelper.startSearchSongDetailsActivity(songsExtra);
				}
			}
		});

		// Reveals the panel and swaps each button pair for its second version. Does nothing if the
		// panel is already visible.
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (relativeLayout.getVisibility() == RelativeLayout.GONE) {
					relativeLayout.setVisibility(RelativeLayout.VISIBLE);
					btnShareAgain.setVisibility(Button.VISIBLE); 
					btnCloseAgain.setVisibility(Button.VISIBLE); 
					btnShare.setVisibility(Button.GONE); 
					btnClose.setVisibility(Button.GONE); 
				}
			}
		});

		// Sends through onShareClick with the same lineup arguments, so a successful share can
		// also open song details.
		btnShareAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShareClick(view, hasToLineUp, songsExtra);
			}
		});
		
		// The button swap runs only if the layout starts with the panel hidden. Unlike
		// showLineupDialog, this method does not force the panel hidden first.
		if (isShareReady){
			if (relativeLayout.getVisibility() == RelativeLayout.GONE) {
				relativeLayout.setVisibility(RelativeLayout.VISIBLE);
				btnShareAgain.setVisibility(Button.VISIBLE); 
				btnCloseAgain.setVisibility(Button.VISIBLE); 
				btnShare.setVisibility(Button.GONE); 
				btnClose.setVisibility(Button.GONE); 
			}
		}
		
		alertDialog.show();
	}
	/**
	 * Same layout pattern as the check-in dialog, but for a lineup. lineupName is the header and
	 * goes into the message, the foursquare button is hidden, and closing never opens song
	 * details. Sending goes through onShareLineUpClick.
	 */
	public void showLineupDialog(User usr,String lineupName, boolean isShareFinished){
		user = usr;
		View layout = inflater.inflate(R.layout.custom_addmeto_lineup_dialog, null);
		builder.setView(layout);
		alertDialog = builder.create();
		final Button btnClose = (Button)layout.findViewById(R.id.btnClose);
		final Button btnShare = (Button)layout.findViewById(R.id.btnShare);
		FenneVioApplication app = (FenneVioApplication) mActivity.getApplicationContext();
		if (!app.isShowSharePopup()) {
			btnShare.setVisibility(Button.GONE);  
		}
		final Button btnShareAgain = (Button)layout.findViewById(R.id.btnShareAgain);
		final Button btnCloseAgain = (Button)layout.findViewById(R.id.btnClose_again);
		final RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.layout_for_share);
		// The share panel always starts hidden in this dialog.
		relativeLayout.setVisibility(RelativeLayout.GONE);
		customDialogcheckin = (EditText)layout.findViewById(R.id.et_custom_dialoglineup);
		if (user.getCheckin() != null && user.getCheckin().getLocation() != null){
			// For example, part 1 + " " + lineupName + " at " + location name + " " + part 2.
			String preFillMsg = mContext.getString(R.string.post_to_social_default_part_1) +" "+ lineupName +" at "+ user.getCheckin().getLocation().getName() +" "+ mContext.getString(R.string.post_to_social_default_part_2);
			customDialogcheckin.setText(preFillMsg);
		}
		TextView text_user = (TextView) layout.findViewById(R.id.text_user);
		text_user.setText(""+lineupName);
		facebookToggleBtn = (Button) layout.findViewById(R.id.btnFacebook);
		twitterToggleBtn = (Button) layout.findViewById(R.id.btnTwitter);
		foursquareToggleBtn = (Button) layout.findViewById(R.id.btnFoursquare);
		// onShareLineUpClick also clears the foursquare flag, so a hidden button cannot trigger a
		// check-in.
		foursquareToggleBtn.setVisibility(Button.GONE);
		final TextView lengthOfText = (TextView) layout.findViewById(R.id.lengthOfText);
		String mCurrentLength= customDialogcheckin.getText().toString();
		if(mCurrentLength!=null&&mCurrentLength.length()>0)
		{
			lengthOfText.setText(""+(140-mCurrentLength.length()));
		}
		else{
			lengthOfText.setText(""+140);
		}
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(140);
		this.customDialogcheckin.setFilters(FilterArray);
		this.customDialogcheckin.setMaxLines(7);
		TextWatcher clearWatcher=new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable arg0) {
				lengthOfText.setText(""+(140-arg0.length()));
			}
		};
		customDialogcheckin.addTextChangedListener(clearWatcher);
		if (user.isFacebookLinked()){
			facebookToggleBtn.setBackgroundResource(R.drawable.ic_facebook_hover_58x58);
			isFacebookChosen = true;
			facebookToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (!isFacebookChosen){
						facebookToggleBtn.setBackgroundResource(R.drawable.ic_facebook_hover_58x58);
						isFacebookChosen = true;
					}
					else{
						facebookToggleBtn.setBackgroundResource(R.drawable.ic_facebook_normal_58x58);
						isFacebookChosen = false;
					}
				}
			});
		} else {
			// Unlike the check-in dialog, no location extra is sent to ShareCheckinActivity here.
			facebookToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,ShareCheckinActivity.class);
					intent.putExtra("share","fb");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					mActivity.startActivity(intent);
				}
			});
		}
		if (user.isTwitterLinked()){
			twitterToggleBtn.setBackgroundResource(R.drawable.ic_twitter_hover_58x58);
			isTwitterChosen = true;
			twitterToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (!isTwitterChosen){
						twitterToggleBtn.setBackgroundResource(R.drawable.ic_twitter_hover_58x58);
						isTwitterChosen = true;
					}
					else{
						twitterToggleBtn.setBackgroundResource(R.drawable.ic_twitter_normal_58x58);
						isTwitterChosen = false;
					}
				}
			});
		} else {
			twitterToggleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,ShareCheckinActivity.class);
					intent.putExtra("share","twitter");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					mActivity.startActivity(intent);
				}
			});
		}
		// Closing only dismisses; there is no song-details follow-up in this dialog.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnCloseAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (relativeLayout.getVisibility() == RelativeLayout.GONE) {
					relativeLayout.setVisibility(RelativeLayout.VISIBLE);
					btnShareAgain.setVisibility(Button.VISIBLE); 
					btnCloseAgain.setVisibility(Button.VISIBLE); 
					btnShare.setVisibility(Button.GONE); 
					btnClose.setVisibility(Button.GONE); 
				}
			}

		});
		btnShareAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first tap on a hidden panel only reveals it. Later taps send, with false and
				// null so success never opens song details.
				if(relativeLayout.getVisibility()==RelativeLayout.GONE){
					relativeLayout.setVisibility(RelativeLayout.VISIBLE);
				} else {
					onShareLineUpClick(view,false,null);
				}
			}
		});

		if (isShareFinished){
			if (relativeLayout.getVisibility() == RelativeLayout.GONE) {
				relativeLayout.setVisibility(RelativeLayout.VISIBLE);
				btnShareAgain.setVisibility(Button.VISIBLE); 
				btnCloseAgain.setVisibility(Button.VISIBLE); 
				btnShare.setVisibility(Button.GONE); 
				btnClose.setVisibility(Button.GONE); 
			}
		}

		alertDialog.show();
	}

	/**
	 * Asks for the current password. Any non-empty entry runs UserVerifyCommand with act, handler,
	 * user, the context and the entry, then dismisses at once without waiting for the result.
	 * Replacing the builder clears settings left by earlier calls. The dialog is returned so the
	 * caller can dismiss it.
	 */
	public AlertDialog showVerifyDialog(final User user, final FenneVioActivity act, final CommandHandler handler){
		this.builder = new AlertDialog.Builder(mContext);

		View layout = inflater.inflate(R.layout.custom_verify_password_dialog,
				null);
		builder.setView(layout);
		final AlertDialog alert = builder.create();

		final EditText passwordToChange = (EditText) layout
				.findViewById(R.id.passwordToChange);
		final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		final Button btnVerify = (Button) layout.findViewById(R.id.btn_verify);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mCurrentPass = passwordToChange.getText().toString();
				// Only emptiness is checked here; any other text is passed to the command.
				if (mCurrentPass != null && !mCurrentPass.equals("")) {
					UserVerifyCommand mCommand = new UserVerifyCommand(act,
							handler, user, mContext,mCurrentPass);
					mCommand.execute();
					alert.dismiss();
				} else {
					AlertDialog errorDialog = new AlertDialog.Builder(mContext)
					.setMessage("Please enter a password.")
					.setCancelable(false).setTitle("Error")
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					})
					.create();
					errorDialog.show();
				}
			}
		});
		alert.show();

		return alert;
	}
	/**
	 * Checks run in order: at least one network must be chosen, then the message must not be
	 * empty. Only then are the progress dialog and a task started. The default-posting setting is
	 * switched on first, even when validation fails.
	 */
	public void onShareClick(View v, boolean hasToLineUp, SongsExtra songsExtra)
	{
		FenneVioApplication app = (FenneVioApplication) mActivity.getApplicationContext();
		app.setPostToSocialByDefault(true);
		if (!isTwitterChosen && !isFacebookChosen && !isFoursquareChosen){
			// Only two screen types are handled. Any context that is not a FenneVioMapActivity
			// is cast to FenneVioActivity.
			if (mContext instanceof FenneVioMapActivity){
				((FenneVioMapActivity) mContext).showError(mActivity.getResources().getString(R.string.post_to_social_non_selected));		
			}else{
				((FenneVioActivity) mContext).showError(mActivity.getResources().getString(R.string.post_to_social_non_selected));
			}
		}
		else if(customDialogcheckin.getText().toString()!=null && customDialogcheckin.getText().toString().equalsIgnoreCase("")){
			// The check is for exact emptiness, so a message of only spaces is sent.
			if (mContext instanceof FenneVioMapActivity){
				((FenneVioMapActivity) mContext).showError(mActivity.getResources().getString(R.string.posting_empty_message));		
			}
			else{
				((FenneVioActivity) mContext).showError(mActivity.getResources().getString(R.string.posting_empty_message));			
			}
		}
		else{
			StringBuilder sb = new StringBuilder();
			// The progress dialog is indeterminate and uses the clicked view's context. The task
			// that starts next dismisses it.
			loadingDialog = ProgressDialog.show(v.getContext(), "",
					mActivity.getResources().getText(R.string.posting_in_progress), true);
			// With only foursquare chosen, no message post is made and the check-in runs directly.
			if (!isFacebookChosen && !isTwitterChosen){
				if (mContext instanceof FenneVioMapActivity){
					((FenneVioMapActivity) mContext).setRunningTask(new SocialCheckInTask(hasToLineUp, songsExtra).execute());
				}
				else{
					((FenneVioActivity) mContext).setRunningTask(new SocialCheckInTask(hasToLineUp, songsExtra).execute());
				}
			}
			else{
				// Each chosen name is followed by a comma and the last comma is cut off. Both
				// chosen gives "facebook,twitter"; only Twitter gives "twitter". This branch
				// always has at least one name, so the substring length stays valid.
				if(isFacebookChosen){
					sb.append("facebook");
					sb.append(",");	
				}
				if(isTwitterChosen){
					sb.append("twitter");
					sb.append(",");	
				}
				socialServices = sb.substring(0, sb.length()-1);			
				// The started AsyncTask is handed to the host activity through setRunningTask.
				if (mContext instanceof FenneVioMapActivity){
					((FenneVioMapActivity) mContext).setRunningTask(new PostMessageTask(hasToLineUp, songsExtra).execute());
				}
				else{
					((FenneVioActivity) mContext).setRunningTask(new PostMessageTask(hasToLineUp, songsExtra).execute());
				}					
			}
		}			
	}
	/**
	 * Same flow as onShareClick, but limited to Facebook and Twitter. Clearing the foursquare flag
	 * first means a leftover value cannot block the network check or make PostMessageTask chain a
	 * check-in.
	 */
	public void onShareLineUpClick(View v, boolean hasToLineUp, SongsExtra songsExtra)
	{
		FenneVioApplication app = (FenneVioApplication) mActivity.getApplicationContext();
		app.setPostToSocialByDefault(true);
		isFoursquareChosen = false;
		if (!isTwitterChosen && !isFacebookChosen){
			if (mContext instanceof FenneVioMapActivity){
				((FenneVioMapActivity) mContext).showError(mActivity.getResources().getString(R.string.post_to_social_non_selected));		
			}else{
				((FenneVioActivity) mContext).showError(mActivity.getResources().getString(R.string.post_to_social_non_selected));
			}
		}
		else if(customDialogcheckin.getText().toString()!=null && customDialogcheckin.getText().toString().equalsIgnoreCase("")){
			if (mContext instanceof FenneVioMapActivity){
				((FenneVioMapActivity) mContext).showError(mActivity.getResources().getString(R.string.posting_empty_message));		
			}
			else{
				((FenneVioActivity) mContext).showError(mActivity.getResources().getString(R.string.posting_empty_message));			
			}
		}
		else{
			StringBuilder sb = new StringBuilder();
			loadingDialog = ProgressDialog.show(v.getContext(), "",
					mActivity.getResources().getText(R.string.posting_in_progress), true);
			if (!isFacebookChosen && !isTwitterChosen){
				if (mContext instanceof FenneVioMapActivity){
					((FenneVioMapActivity) mContext).setRunningTask(new SocialCheckInTask(hasToLineUp, songsExtra).execute());
				}
				else{
					((FenneVioActivity) mContext).setRunningTask(new SocialCheckInTask(hasToLineUp, songsExtra).execute());
				}
			}
			else{
				if(isFacebookChosen){
					sb.append("facebook");
					sb.append(",");	
				}
				if(isTwitterChosen){
					sb.append("twitter");
					sb.append(",");	
				}
				socialServices = sb.substring(0, sb.length()-1);			
				if (mContext instanceof FenneVioMapActivity){
					((FenneVioMapActivity) mContext).setRunningTask(new PostMessageTask(hasToLineUp, songsExtra).execute());
				}
				else{
					((FenneVioActivity) mContext).setRunningTask(new PostMessageTask(hasToLineUp, songsExtra).execute());
				}					
			}
		}			
	}


	/**
	 * Stores user and eventId for AttendKaraokeEventTask and asks for confirmation. YES sits in
	 * the negative slot and CANCEL in the positive one, so each handler matches its label, not its
	 * slot. mContext must be an EventDetailsActivity.
	 */
	public void showConfirmAttandanceDialog(User user, String eventId) {
		this.user = user;
		this.eventId = eventId;
		builder.setTitle("Confirm Attendance");
		builder.setMessage("Please confirm that you want to attend this event.")
		.setCancelable(false)
		.setNegativeButton("YES",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				((EventDetailsActivity) mContext).setRunningTask(new AttendKaraokeEventTask().execute());
				// The click handler and onPostExecute both run on the UI thread, so loadingDialog
				// is assigned here before the task can dismiss it.
				loadingDialog = ProgressDialog.show(mContext, "", mActivity.getResources().getText(R.string.loading_progress_bar), true);

			}
		})
		.setPositiveButton("CANCEL",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();								
		alert.show();

	}
	/**
	 * Shows the not-logged-in message with one OK button that only dismisses. The shared builder
	 * is not reset before use.
	 */
	public void showNotLoggedInDialog(){
		builder.setMessage(R.string.notLoggedIn).setCancelable(false);
		AlertDialog alert = builder.create();
		alert.setButton(mContext.getText(R.string.ok), new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	/**
	 * A fresh builder keeps earlier settings out of this dialog. OK runs the caller's listener.
	 * Cancel is added only when hasCancel is true, and it only dismisses.
	 */
	public void showNotCheckInDialog(DialogInterface.OnClickListener mClickListener, boolean hasCancel) {
		builder = new AlertDialog.Builder(mContext);
		builder.setMessage("You must Check in to a location to perform this action").setCancelable(false);
		AlertDialog alert = builder.create();
		alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getText(R.string.ok),mClickListener);
		if (hasCancel){
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		alert.show();
	}
	
	/**
	 * Lets the user type a number and edit defaultText, then sends the text through the platform's
	 * default SmsManager.
	 */
	public void showCustomSMSDialog(String defaultText) {
		
		View layout = inflater.inflate(R.layout.custom_sms_dialog,
				(ViewGroup) mActivity.findViewById(R.id.custom_dialog_layout_root));
		builder.setView(layout);
		alertDialog = builder.create();
		Button btnClose = (Button)layout.findViewById(R.id.btn_cancel);
		Button btnSend = (Button)layout.findViewById(R.id.btn_send);
		final EditText smsPhoneNo = (EditText)layout.findViewById(R.id.smsPhoneNo);
		final EditText smsText = (EditText)layout.findViewById(R.id.smsText);
		smsText.setText(defaultText);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsManager sms = SmsManager.getDefault();
				// The SMS is sent only when a number and a message are entered, as the platform
				// refuses an empty message. No sent or delivery intents are passed, so the outcome
				// is never reported, and the dialog closes at once.
				if (smsPhoneNo.getText() != null && smsPhoneNo.getText().toString().length() > 0 && smsText.getText().toString().length() > 0) {
				sms.sendTextMessage(smsPhoneNo.getText().toString(), null, smsText.getText().toString(), null, null);	
				alertDialog.dismiss();
				} else {
					// A number without text gives error_sms_text; a missing number gives
					// error_sms_no. The dialog stays open in both cases.
					final int error = smsPhoneNo.getText().toString().length() > 0 ? R.string.error_sms_text : R.string.error_sms_no;
					if (mContext instanceof FenneVioMapActivity){
						((FenneVioMapActivity) mContext).showMessage(mActivity
								.getResources().getText(error),
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});		
					}else{
						((FenneVioActivity) mContext).showMessage(mActivity
								.getResources().getText(error),
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
		alertDialog.show();
		
	}
	
	/**
	 * Dismisses only the dialog held in alertDialog. Dialogs kept in local variables, such as the
	 * resend confirmation and the confirmations, are not reached.
	 */
	public void destroyDialog() {
		if (alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
		}
		
	}



	/**
	 * Lists device ids in list order, so the index the listener receives is the position in
	 * mKaraokeEnabledDevice. An empty list shows only the title. A local builder is used, so the
	 * shared one is untouched.
	 */
	public void showMulitpleDeviceDialog(DialogInterface.OnClickListener mDialogClickListener, ArrayList<Device> mKaraokeEnabledDevice) {
		CharSequence items[] = new CharSequence[mKaraokeEnabledDevice.size()];
		int i=0;
		for(Device device:mKaraokeEnabledDevice){
			items[i++] = device.getId();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Please select a Device");
		builder.setItems(items, mDialogClickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Works like the attendance confirmation, but stores friendId and runs RemoveFriendTask.
	 * mContext must be a MyFriendsActivity.
	 */
	public void showConfirmRemoveFriendDialog(User user, String friendId) {
		this.user = user;
		this.friendId = friendId;
		builder.setTitle("Confirm Remove Friend");
		builder.setMessage("Are you sure to remove this friend?")
		.setCancelable(false)
		.setNegativeButton("YES",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				((MyFriendsActivity) mContext).setRunningTask(new RemoveFriendTask().execute());
				loadingDialog = ProgressDialog.show(mContext, "", mActivity.getResources().getText(R.string.remove_friend_inprogress), true);

			}
		})
		.setPositiveButton("CANCEL",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();								
		alert.show();

	}
	/**
	 * Calls removeUserFriend with the user and friendId fields. On success the message's OK also
	 * finishes the activity; on error the screen stays.
	 */
	private class RemoveFriendTask extends AsyncTask<String, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground( String... params ) {
			FenneVioApi api = FenneVioApi.getInstance(mActivity.getApplication());
			return api.removeUserFriend(user, friendId);
		}

		@Override
		protected void onPostExecute( FenneVioApiResponse response ) {
			// loadingDialog is dismissed in both branches before the result message is shown.
			if (!response.isError()){
				loadingDialog.dismiss();
				((MyFriendsActivity) mContext).showMessage(mContext.getText(R.string.removed_friend_success),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mActivity.finish();
					}
				});
			} else{
				loadingDialog.dismiss();
				((MyFriendsActivity) mContext).showMessage(
						response.getErrorMessage(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Calls attendKaraokeEvent with the stored user and eventId. On success it passes the returned
	 * Event to EventDetailsActivity.setEvent before showing the message.
	 */
	private class AttendKaraokeEventTask extends AsyncTask<String, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground( String... params ) {
			FenneVioApi api = FenneVioApi.getInstance(mActivity.getApplication());
			return api.attendKaraokeEvent(user, eventId);
		}

		@Override
		protected void onPostExecute( FenneVioApiResponse response ) {
			if (!response.isError()){
				loadingDialog.dismiss();
				Event event = response.getEvent();
				((EventDetailsActivity) mContext).setEvent(event);
				((EventDetailsActivity) mContext).showMessage(mContext.getText(R.string.posting_message_success_countmein),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				loadingDialog.dismiss();
				((EventDetailsActivity) mContext).showMessage(
						response.getErrorMessage(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Posts the message as a check-in with the fixed service "foursquare". It runs directly when
	 * only foursquare is chosen, or after PostMessageTask when foursquare is chosen along with
	 * other networks.
	 */
	private class SocialCheckInTask extends AsyncTask<String, Void, FenneVioApiResponse> {
		private boolean hasToLineUp = false;
		private SongsExtra songsExtra = null;

		private SocialCheckInTask(boolean hasToLineUp, SongsExtra songsExtra){
			this.hasToLineUp = hasToLineUp;
			this.songsExtra = songsExtra;
		}

		@Override
		protected FenneVioApiResponse doInBackground( String... params ) {
			FenneVioApi api = FenneVioApi.getInstance(mActivity.getApplication());
			// Sent as 0 when the user has no location.
			int locationId = 0; 
			if (user.getLocation() != null){
				locationId = user.getLocation().getLocationId();
			}
			return api.socialCheckIn(customDialogcheckin.getText().toString(), "foursquare", locationId, user);
		}

		@Override
		protected void onPostExecute( FenneVioApiResponse response ) {
			// Dismissed first, so the progress dialog closes on every outcome.
			loadingDialog.dismiss();
			if (!response.isError()){
				// Here FenneVioActivity is tested first, so any other context is cast to
				// FenneVioMapActivity. The share methods test in the opposite order.
				if (mContext instanceof FenneVioActivity){
					((FenneVioActivity) mContext).showMessage(mContext.getText(R.string.posting_message_success),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// OK closes both the message and the share dialog.
							alertDialog.dismiss();
						}
					});

					// Song details open right after the message appears, without waiting for OK.
					if (hasToLineUp){
						PreActivityHelper activtiyHelper = new PreActivityHelper(mContext, mActivity);
						activtiyHelper.startSearchSongDetailsActivity(songsExtra);
					}
				} else {
					((FenneVioMapActivity) mContext).showMessage(mContext.getText(R.string.posting_message_success),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							alertDialog.dismiss();
						}
					});

					if (hasToLineUp){
						PreActivityHelper activtiyHelper = new PreActivityHelper(mContext, mActivity);
						activtiyHelper.startSearchSongDetailsActivity(songsExtra);
					}
				}
			} else {
				if (mContext instanceof FenneVioActivity){
					((FenneVioActivity) mContext).showMessage(
							response.getErrorMessage(), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									alertDialog.dismiss();
								}
							});
				} else {
					((FenneVioMapActivity) mContext).showMessage(
							response.getErrorMessage(), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									alertDialog.dismiss();
								}
							});
				}
			}
		}
	}
    /**
     * Posts the message to socialServices. On success without foursquare it finishes up. With
     * foursquare chosen it chains SocialCheckInTask and keeps loadingDialog open for it. On error
     * the share dialog stays open and no check-in is made.
     */
    private class PostMessageTask extends AsyncTask<String, Void, FenneVioApiResponse> {
    	private boolean hasToLineUp = false;
    	private SongsExtra songsExtra = null;

    	private PostMessageTask(boolean hasToLineUp, SongsExtra songsExtra){
    		this.hasToLineUp = hasToLineUp;
    		this.songsExtra = songsExtra;
    	}

    	@Override
    	protected FenneVioApiResponse doInBackground( String... params ) {
    		FenneVioApi api = FenneVioApi.getInstance(mActivity.getApplication());
    		return api.postMessage(customDialogcheckin.getText().toString(), socialServices, user);
    	}

    	@Override
    	protected void onPostExecute( FenneVioApiResponse response ) {
    		if (!response.isError()){
    			// The flag is read when the post completes, not when the task was created.
    			if(!isFoursquareChosen){
    				loadingDialog.dismiss();
    				if (mContext instanceof FenneVioMapActivity){
    					((FenneVioMapActivity) mContext).showMessage(mActivity.getResources().getText(R.string.posting_message_success),
    							new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    							alertDialog.dismiss();
    						}
    					});
    					if (hasToLineUp){
    						PreActivityHelper activtiyHelper = new PreActivityHelper(mContext, mActivity);
    						activtiyHelper.startSearchSongDetailsActivity(songsExtra);
    					}
    				} else {
    					((FenneVioActivity) mContext).showMessage(mActivity.getResources().getText(R.string.posting_message_success),
    							new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    							alertDialog.dismiss();
    						}
    					});
    					if (hasToLineUp){
    						PreActivityHelper activtiyHelper = new PreActivityHelper(mContext, mActivity);
    						activtiyHelper.startSearchSongDetailsActivity(songsExtra);
    					}
    				}
    			} else {
    				// The chained task gets the same lineup arguments, so song details open once,
    				// at the end of the chain.
    				if (mContext instanceof FenneVioMapActivity){
    					((FenneVioMapActivity) mContext).setRunningTask(new SocialCheckInTask(hasToLineUp, songsExtra).execute());
    				}
    				else{
    					((FenneVioActivity) mContext).setRunningTask(new SocialCheckInTask(hasToLineUp, songsExtra).execute());
    				}
    			}
    		}else{
    			// On failure only the message closes on OK, so the share dialog remains for
    			// another try.
    			loadingDialog.dismiss();
    			if (mContext instanceof FenneVioMapActivity){
    				((FenneVioMapActivity) mContext).showMessage(
    						response.getErrorMessage(), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});
    			}else{
    				((FenneVioActivity) mContext).showMessage(
    						response.getErrorMessage(), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});
    			}
    		}
    	}
    }
    
}
