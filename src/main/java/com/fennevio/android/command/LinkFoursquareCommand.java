/*
 * Completes a Foursquare OAuth2 link. The background task trades the authorization code for an
 * access token, reads the user's Foursquare id and registers both through userLinkFoursquare. On
 * success it refreshes the user from userGetInfo and merges the result into the global user.
 * onPostExecute dismisses the progress dialog, pokes a Pokable activity and then hands the
 * response to the handler. executeHttpGet is the shared helper that does a GET and parses the
 * whole body as one JSON object.
 */
package com.fennevio.android.command;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.utils.Pokable;
import com.fennevio.android.utils.UserHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LinkFoursquareCommand extends FenneVioCommand {
	/**
	 * The dialog passed to the constructor is replaced by the one that onPreExecute shows, and
	 * onPostExecute dismisses that one.
	 */
	private ProgressDialog loadingFoursquareDialog;
	/**
	 * Appended to the API base URL and followed by the access token, this fetches the signed-in
	 * user's profile.
	 */
	private static final String PROTECTED_RESOURCE_URL = "v2/users/self?oauth_token=";
	private String code;
	private FenneVioActivity activity;
	private String pageName;
	private User user;

	public LinkFoursquareCommand(FenneVioActivity activity, CommandHandler handler, User user, ProgressDialog loadingFoursquareDialog,
			String code, String pageName) {
		super(activity, handler);
		this.activity = activity;
		this.user = user;
		this.loadingFoursquareDialog = loadingFoursquareDialog;
		this.code = code;
		this.pageName = pageName;
	}

	@Override
	public void execute() {
		getActivity().setRunningTask(new LinkFoursquareTask().execute());
	}
	

	/**
	 * The body is read line by line and joined with no separators before parsing. A network
	 * failure or a non-JSON body throws, and the task's catch turns that into an error response.
	 */
	private JSONObject executeHttpGet(String uri) throws Exception {
		HttpGet req = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(req);
		BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();
		String s = null;
		while ((s = r.readLine()) != null) {
			sb.append(s);
		}

		return new JSONObject(sb.toString());
	}

	private class LinkFoursquareTask extends AsyncTask<String, Void, FenneVioApiResponse> {

		@Override
		protected void onPreExecute() {
			loadingFoursquareDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.foursquare),
					getActivity().getString(R.string.adding_foursquare), true);
		}

		@Override
		protected FenneVioApiResponse doInBackground(String... string) {

			FenneVioApiResponse response;

			try {
				// The redirect_uri sent is the callback base followed by pageName. The
				// access_token field of the JSON reply becomes the token used for the profile call
				// and the link.
				String token = executeHttpGet(
						FenneVioApplication.getSettings().getFoursquareUrl() + "oauth2/access_token?client_id=" + FenneVioApplication.getSettings().getFoursquareKey()
								+ "&client_secret=" + FenneVioApplication.getSettings().getFoursquareSecret()
								+ "&grant_type=authorization_code" + "&redirect_uri="
								+ FenneVioApplication.getSettings().getFoursquareCallBackUrl() + pageName + "&code=" + code)
						.getString("access_token");

				JSONObject json = executeHttpGet(FenneVioApplication.getSettings().getFoursquareApiUrl() + PROTECTED_RESOURCE_URL + token);
				FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
				// The Foursquare id is read from response.user.id in the profile JSON and sent
				// along with the token.
				FenneVioApiResponse resp = api.userLinkFoursquare(user, json.getJSONObject("response").getJSONObject("user")
						.getLong("id"), token);
				if (!resp.isError()) {
					response = api.userGetInfo(user.getAccessToken(), user.getTokenType());
					if (response.isError()) {
						return response;
					}
					User updatedUser = response.getUser();
					user.setFoursquareLinked(updatedUser.isFourSquareLinked());
					UserHelper.updateGlobalUser(user, updatedUser, FenneVioApplication.getSettings());
				}
				// What is returned is the link response, not the userGetInfo one, except when
				// userGetInfo failed and returned early above.
				response = resp;

			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception in the chain, including a missing JSON field, yields the same
				// generic Foursquare error with code 0.
				response = new FenneVioApiResponse(getActivity(), 0, getActivity().getString(R.string.foursquare_unknown_error));
			}

			return response;

		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			loadingFoursquareDialog.dismiss();
			if (activity instanceof Pokable) {
				((Pokable) activity).poke();
			}
			getHandler().onPostExecute(response);
		}
	}
}
