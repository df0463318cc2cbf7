/*
 * Checks a password by asking the API for an access token with the user's username and that
 * password.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;

/**
 ** Verifies the user's current password by requesting an access token
 ** through the FenneVioApi class.
 */

public class UserVerifyCommand extends FenneVioCommand{

	private String currentPass;

	private User mUser;

	private Context mContext;

	private ProgressDialog verifyDialog;

	/**
	 ** C'tor for the command
	 */
	public UserVerifyCommand(FenneVioActivity act,CommandHandler handler, User user, Context context, String password) {
		super(act,handler);
		currentPass = password;
		mUser = user;
		mContext = context;
	}


	@Override
	public void execute() {
		getActivity().setRunningTask(new UserVerifyTask().execute(currentPass)); 
	}

	private class UserVerifyTask extends AsyncTask<String, Void, FenneVioApiResponse> {

		@Override
		protected void onPreExecute() { 
			// The last argument makes the dialog cancelable by the user; no cancel listener is
			// set, so the request still runs and the handler is still called.
			verifyDialog = ProgressDialog.show(mContext,
					mContext.getString(R.string.verify_title), mContext.getString(R.string.verify_body), true, true);     
		}

		@Override
		protected FenneVioApiResponse doInBackground(String... s) {	
			FenneVioApi api = FenneVioApi.getInstance(mContext);
			return api.userGetAccessToken(mUser.getUsername(), s[0]);
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse res) {
			verifyDialog.dismiss();
			// A null handler is tolerated: the result is then dropped after the dialog closes.
			if(getHandler() != null)
				getHandler().onPostExecute(res);
		}
	} 
}
