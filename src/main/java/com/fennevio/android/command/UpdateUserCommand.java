/*
 * Sends changed account details to the API on a worker thread while an indeterminate progress
 * dialog is shown. The new values travel as a Bundle, passed together with the user to the API
 * call. When the request finishes, the dialog is dismissed and the response goes to the handler on
 * the UI thread. The task is registered with the activity as its running task.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;

public class UpdateUserCommand extends FenneVioCommand{

	long userId;
	User user;
	Bundle newInfo;

	public UpdateUserCommand(
			FenneVioActivity act, CommandHandler handler,User user,Bundle newInfo) {
		super(act,handler);
		this.user = user;
		this.newInfo = newInfo; 
	}


	@Override
	public void execute() {
		getActivity().setRunningTask(new UpdateUserInfo().execute());   
	}

	private class UpdateUserInfo extends AsyncTask<Void, Void, FenneVioApiResponse> {
		/**
		 * The dialog is owned by this task, so each execution creates and dismisses its own.
		 */
		private ProgressDialog loadingDialog; 

		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.update), getActivity().getString(R.string.account_update_progress), true); 
		}

		@Override
		protected FenneVioApiResponse doInBackground(Void... noPram) {
			// Get a FenneVioApi instance
			FenneVioApi api = FenneVioApi.getInstance(getActivity());				 
			FenneVioApiResponse res = api.userUpdateUser(user,newInfo);				
			return res;
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse res) {
			// onPreExecute always runs before onPostExecute, so the dialog is set here.
			loadingDialog.dismiss();
			getHandler().onPostExecute(res);
		}
	}
}
