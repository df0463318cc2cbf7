/*
 * Completes a Twitter OAuth 1 link with the Scribe library. The background task exchanges the
 * stored request token and verifier for an access token and fetches the account's credentials with
 * a signed request. It then sends the Twitter id, token and secret to userLinkTwitter. On success
 * onPostExecute merges the returned user into the global user and asks whether to pull the Twitter
 * profile picture; on error it shows the message and pokes a Pokable activity when the dialog is
 * dismissed.
 */
package com.fennevio.android.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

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
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LinkTwitterCommand extends FenneVioCommand {
	/**
	 * Replaced by the dialog created in onPreExecute, which onPostExecute dismisses.
	 */
	private ProgressDialog loadingTwitterDialog;
	private Token twitterRequestToken;
	private Verifier verifierToken;
	private FenneVioActivity activity;
	private User user;
	private OAuthService twitterService;
	private ImageView viewToUpdate;

	public LinkTwitterCommand(FenneVioActivity activity, CommandHandler handler, User user, OAuthService service,
			ProgressDialog loadingTwitterDialog, Token token, Verifier ver, ImageView viewToUpdate) {
		super(activity, handler);
		this.activity = activity;
		this.user = user;
		this.twitterService = service;
		this.loadingTwitterDialog = loadingTwitterDialog;
		this.twitterRequestToken = token;
		this.verifierToken = ver;
		this.viewToUpdate = viewToUpdate;
	}

	@Override
	public void execute() {
		getActivity().setRunningTask(new LinkTwitterTask().execute());

	}

	private class LinkTwitterTask extends AsyncTask<Verifier, Void, FenneVioApiResponse> {

		/**
		 * Holds the verify_credentials JSON so that the picture button can read screen_name from
		 * it after the task ends.
		 */
		JSONObject json;

		@Override
		protected void onPreExecute() {
			loadingTwitterDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.twitter),
					getActivity().getString(R.string.adding_twitter), true);
		}

		@Override
		protected FenneVioApiResponse doInBackground(Verifier... verifier) {
			Response response;
			Token accessToken;
			try {
				accessToken = twitterService.getAccessToken(twitterRequestToken, verifierToken);
				OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.twitter.com/1/account/verify_credentials.json");
				twitterService.signRequest(accessToken, request);
				response = request.send();
			} catch (Exception e) {
				e.printStackTrace();
				return new FenneVioApiResponse(getActivity(), 0, getActivity().getString(R.string.apiCode7403));
			}

			try {
				json = Util.parseJson(response.getBody());
				FenneVioApi api = FenneVioApi.getInstance(getActivity().application);
				// The userLinkTwitter response, error or not, is returned unchanged to
				// onPostExecute.
				return api.userLinkTwitter(user, json.getLong("id"), accessToken.getToken(), accessToken.getSecret());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
			// A credentials body that cannot be parsed falls through to a response built from an
			// empty string.
			return new FenneVioApiResponse(getActivity(), "");
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			loadingTwitterDialog.dismiss();
			if (!response.isError()) {
				User updatedUser = response.getUser();
				// The global user is updated before the dialog appears, so the link is recorded
				// even if the user declines the picture.
				UserHelper.updateGlobalUser(user, updatedUser, FenneVioApplication.getSettings());
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getActivity().getString(R.string.profile_picture_pull_question_part).replace("{0}", "Twitter"))
						.setCancelable(false)
						.setPositiveButton(getActivity().getString(R.string.pull_picture_title), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The handler already has the response: onPostExecute calls it at the end.
								try {
									// The original-size avatar is requested by the account's
									// screen_name from the credentials JSON.
									URL avatarUrl = new URL("http://api.twitter.com/1/users/profile_image?screen_name="
											+ json.getString("screen_name") + "&size=original");
									UserHelper.cropAndUploadProfilePicture(avatarUrl, getActivity(), user, viewToUpdate);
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

			// Runs right after the dialogs are shown, on both the success and error paths, so the
			// handler does not wait for the user's choice.
			getHandler().onPostExecute(response);
		}
	}
}
