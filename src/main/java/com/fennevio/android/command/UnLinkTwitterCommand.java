/*
 * Unlinks the user's Twitter account without blocking the UI. execute registers an AsyncTask with
 * the activity as its running task. The task shows an indeterminate progress dialog, calls the API
 * for the stored user on a worker thread, then dismisses the dialog and passes the response to the
 * handler on the UI thread.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;

public class UnLinkTwitterCommand extends FenneVioCommand{

	private User user;
	private ProgressDialog loadingDialog;
	
	public UnLinkTwitterCommand(FenneVioActivity act, CommandHandler handler,User user,ProgressDialog loadingDialog) {
		super(act,handler);
		// onPreExecute replaces this dialog with a new one, so the one passed in is never shown or
		// dismissed here.
		this.loadingDialog = loadingDialog; 
		this.user = user;
	}


	@Override
	public void execute() {
		getActivity().setRunningTask(new UnlinkTwitterTask().execute());   
	}

	private class UnlinkTwitterTask extends AsyncTask<User, Void, FenneVioApiResponse> {
		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.twitter), getActivity().getString(R.string.removing_twitter), true); 
		}

		@Override
		protected FenneVioApiResponse doInBackground(User... u) {	
			// Get a FenneVioApi instance
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			// The varargs are ignored because execute passes none; the user comes from the field.
			return api.userUnlinkTwitter(user); 					 
		}
		
		@Override
		protected void onPostExecute(FenneVioApiResponse res) {
			loadingDialog.dismiss();
			getHandler().onPostExecute(res);
		}
	}
}
