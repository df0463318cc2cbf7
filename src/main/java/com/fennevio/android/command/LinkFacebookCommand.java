/*
 * Links a user's Facebook account to their FenneVio account and offers to pull the Facebook
 * profile picture. onPreExecute shows a progress dialog. The background step reads the signed-in
 * Facebook profile, sends its id to userLinkFacebook and merges the returned user into the global
 * user. onPostExecute dismisses the dialog, then either asks whether to pull the picture or shows
 * the error. On success the handler gets the response only when a dialog button is pressed; on
 * error it is not called, and a Pokable activity is poked.
 */
package com.fennevio.android.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.utils.Pokable;
import com.fennevio.android.utils.UserHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFacebookCommand extends FenneVioCommand {
	private Facebook facebook;
	private FenneVioActivity activity;
	private User user;
	private ImageView iView;

	public LinkFacebookCommand(FenneVioActivity activity, CommandHandler handler, User user, Facebook facebookObj, ImageView iView) {
		super(activity, handler);
		this.activity = activity;
		this.user = user;
		this.facebook = facebookObj;
		this.iView = iView;
	}

	@Override
	public void execute() {
		getActivity().setRunningTask(new LinkFacebookTask().execute());
	}

	private class LinkFacebookTask extends AsyncTask<Void, Void, FenneVioApiResponse> {
		/**
		 * Holds the parsed "me" profile so that the picture button can later build the avatar URL
		 * from its id.
		 */
		private JSONObject json;
		private ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.facebook),
					getActivity().getString(R.string.adding_facebook), true);
		}

		@Override
		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApiResponse response;
			try {
				String s = facebook.request("me");
				json = Util.parseJson(s);
				Bundle params = new Bundle();
				params.putString("type", "square");
				params.putString("format", "json");

				FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
				response = api.userLinkFacebook(user, json.getLong("id"));
				// On an error response the caller's user is left unchanged, and the error goes
				// straight to onPostExecute.
				if (response.isError())
					return response;
				User updatedUser = response.getUser();
				// The linked flag is copied onto the caller's user object before the global
				// update, so that holders of this object also see the new link state.
				user.setFacebookLinked(updatedUser.isFacebookLinked());
				UserHelper.updateGlobalUser(user, updatedUser, FenneVioApplication.getSettings());
				return response;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
			// Any caught Facebook, network or JSON failure falls through to here and returns a
			// response built from an empty string.
			response = new FenneVioApiResponse(getActivity(), "");
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			loadingDialog.dismiss();
			if (!response.isError()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getActivity().getString(R.string.profile_picture_pull_question_part).replace("{0}", "Facebook"))
						.setCancelable(false)
						.setPositiveButton(getActivity().getString(R.string.pull_picture_title), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The handler is notified before the picture work starts, so its
								// callback does not wait on the crop and upload.
								getHandler().onPostExecute(response);
								try {
									// The large-size Graph picture URL is built from the profile
									// id that doInBackground parsed.
									URL fbAvatarUrl = new URL("http://graph.facebook.com/" + json.getLong("id") + "/picture?type=large");
									UserHelper.cropAndUploadProfilePicture(fbAvatarUrl, getActivity(), user, iView);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(getActivity().getString(R.string.continue_text), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getHandler().onPostExecute(response);
								// The activity is poked only if it implements Pokable; any other
								// activity only gets the handler call above.
								if (activity instanceof Pokable) {
									((Pokable) activity).poke();
								}
							}
						});
				builder.show();
			} else {
				getActivity().showMessage("Error", response.getErrorMessage(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (activity instanceof Pokable) {
							((Pokable) activity).poke();
						}

					}
				});
			}
		}
	}
}
