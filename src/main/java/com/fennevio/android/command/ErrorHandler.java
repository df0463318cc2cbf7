/*
 * Shows error dialogs built from one shared AlertDialog.Builder. Each call builds a new dialog and
 * stores it in alert, so destoryAlert dismisses only the most recent one. The dialogs are not
 * cancelable, so only their button closes them.
 */
package com.fennevio.android.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fennevio.android.karaoke.R;

public class ErrorHandler {
	Context mContext;
	AlertDialog alert;
	AlertDialog.Builder alertBuilder;

	public ErrorHandler(Context context) {
		mContext = context;
		alertBuilder = new AlertDialog.Builder(mContext);
	}

	/**
	 * Only the message "User not found.", compared ignoring case, produces a dialog, and that
	 * dialog shows a localized text instead; null or any other message shows nothing.
	 */
	public void processError(String errorMessage) {

		if (errorMessage != null) {
			if ("User not found.".equalsIgnoreCase(errorMessage)) {
				showError(mContext
						.getString(R.string.required_email_or_username_error));
			}
		}

	}

	public void processErrorCode(int errorCode) {
		// errorCode must be a key of errorCodesMap, because the value looked up there is used as a
		// string resource id.
		showSingleButtonError(mContext.getString(FenneVioApiResponse.errorCodesMap.get(errorCode)));
	}

	
	/**
	 * Unlike the titled showError, this sets no title, and its button dismisses the dialog
	 * explicitly.
	 */
	private void showSingleButtonError(String errorMessage) {

		alertBuilder.setMessage(errorMessage).setCancelable(false);
		alert = alertBuilder.create();
		alert.setButton(mContext.getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alert.show();

	}

	/**
	 * private method to display a dialog with the error message
	 * 
	 * @param message
	 *            The error message to display
	 */
	private void showError(String message) {
		alertBuilder.setMessage(message).setCancelable(false);

		alert = alertBuilder.create();
		alert.setTitle(mContext
				.getString(R.string.error));
		alert.setButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		alert.show();
	}

	public void showError(String message, String title,
			DialogInterface.OnClickListener mClickListener) {
		alertBuilder.setMessage(message).setCancelable(false);
		alert = alertBuilder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_alert);
		// The caller's listener handles the OK press, so the caller can act after the user has
		// read the error.
		alert.setButton(mContext.getString(R.string.ok), mClickListener);
		alert.show();
	}
	
	public void destoryAlert(){
		if(alert!=null){
			alert.dismiss();
		}
	}

}
