/*
 * Sends a new password for the user to the API on a worker thread and hands the response to the
 * handler. The user and password are fixed at construction, and the task is registered with the
 * activity as its running task. No dialog is shown while the request runs.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class UpdatePasswordCommand extends FenneVioCommand{

	String password;
	User user;

	public UpdatePasswordCommand(
			FenneVioActivity act, CommandHandler handler,User user,String password) {
		super(act,handler);
		this.password = password;
		this.user = user;
	}


	@Override
	public void execute() {
		getActivity().setRunningTask(new GetUserInfo().execute());   
	}

	private class GetUserInfo extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... noPram) {
			// Get a FenneVioApi instance
			FenneVioApi api = FenneVioApi.getInstance(getActivity());				 
			FenneVioApiResponse res = api.userUpdatePassword(user,password);				
			return res;
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse res) {
			getHandler().onPostExecute(res);
		}
	}
}
