/*
 * Links and unlinks the current user's Twitter, Facebook and Foursquare accounts for the
 * activities that extend this class. Twitter and Foursquare send the user to a browser OAuth page
 * whose callback returns as an intent with a custom-scheme data URI; onResume inspects that URI
 * and runs the matching link command once. Facebook authorizes through its SDK and runs its link
 * command from the dialog listener. Each command reports to a CommandHandler, which on success
 * merges the returned user into the global one where it does so, and calls the subclass's
 * updateAfterLinkingUpdated. schemaName must already hold its value when onCreate runs, because
 * the Twitter callback scheme is fixed there.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.ImageCroppingHandler;
import com.fennevio.android.command.LinkFacebookCommand;
import com.fennevio.android.command.LinkFoursquareCommand;
import com.fennevio.android.command.LinkTwitterCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.command.UnLinkFacebookCommand;
import com.fennevio.android.command.UnLinkFoursquareCommand;
import com.fennevio.android.command.UnLinkTwitterCommand;
import com.fennevio.android.utils.Pokable;
import com.fennevio.android.utils.UserHelper;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public abstract class SocialConnectActivity extends FenneVioActivity {

	/**
	 * Request code that onActivityResult compares against to hand results to
	 * facebook.authorizeCallback.
	 */
	protected static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
	protected static final int LINKED_TO_SOCIAL = 5;
	protected static final int UNLINKED_TO_SOCIAL = 6;
	/**
	 * Message.what posted by connectToTwitter's worker thread when getting the request token or
	 * authorization URL throws; twitterLinkingErrorHandler turns it into an error dialog on the
	 * main thread.
	 */
	private static final int TWITTER_LINKING_ERROR_CODE = 0;

	protected Facebook facebook;
	protected ImageCroppingHandler croppingHandler;
	private ImageView avatarIconView;
	/**
	 * Built in onCreate and given to LinkTwitterCommand; it acts only on success and shows no
	 * error dialog.
	 */
	private CommandHandler linkTwitterhandler;
	private CommandHandler linkFacebookHandler;
	private ProgressDialog loadingTwitterDialog;
	private ProgressDialog loadingFoursquareDialog;
	private OAuthService twitterService;
	/**
	 * Never set by connectToTwitter, which stores the token only in settings; onResume reads it
	 * back from there before linking.
	 */
	private Token twitterRequestToken;
	/**
	 * One-shot guards: getIntent() keeps returning the same callback URI on every later resume, so
	 * without these flags each resume would run the link command again.
	 */
	private boolean twitterLinkingProcessDone = false;
	private boolean foursquareLinkingProcessDone = false;

	/**
	 * Set by subclasses to pick the callback scheme; onCreate and onResume shorten three names and
	 * use any other value unchanged.
	 */
	protected String schemaName = "";

	@Override
	public void onResume() {
		super.onResume();

		String urlSchema = schemaName;
		if (schemaName.equalsIgnoreCase("find_friends")) {
			urlSchema = "friends";
		}
		if (schemaName.equalsIgnoreCase("loc_share")) {
			urlSchema = "locations";
		}
		if (schemaName.equalsIgnoreCase("edit_profile")) {
			urlSchema = "edit";
		}

		// Holds the OAuth callback when the browser hands control back; with no data, neither
		// branch runs.
		Uri uri = getIntent().getData();
		// A Twitter callback without an oauth_verifier parameter fails this test and also fails
		// the Foursquare prefix test, so it is ignored.
		if ((uri != null)
				&& (uri.toString().startsWith("fennevio" + urlSchema
						+ "://twitter")) && (!twitterLinkingProcessDone)
				&& (uri.getQueryParameter("oauth_verifier") != null)) {
			// The flag is set before the command starts so that a resume during the request cannot
			// start a second link.
			twitterLinkingProcessDone = true;
			// Written to settings by connectToTwitter's thread before the browser opened.
			twitterRequestToken = FenneVioApplication
					.getSettings().getTwitterRequestToken();

			Verifier verifier = new Verifier(
					uri.getQueryParameter("oauth_verifier"));
			// The command gets the service, the request token and the verifier to finish the OAuth
			// exchange, and reports to linkTwitterhandler.
			LinkTwitterCommand linkTwitterCommand = new LinkTwitterCommand(this,
					linkTwitterhandler, user, twitterService,
					loadingTwitterDialog, twitterRequestToken, verifier,
					avatarIconView);
			linkTwitterCommand.execute();

		} else if ((uri != null)
				&& (uri.toString().startsWith("fennevio" + urlSchema
						+ "://foursquare")) && (!foursquareLinkingProcessDone)) {
			foursquareLinkingProcessDone = true;
			// Null if the callback carries no code parameter; it is passed on as is.
			String oAuthCode = uri.getQueryParameter("code");
			// Unlike the Twitter handler, this one does not merge the returned user; it only
			// refreshes or shows the error message.
			CommandHandler handler = new CommandHandler() {

				@Override
				public void onPostExecute(FenneVioApiResponse response) {
					if (!response.isError()) {
						updateAfterLinkingUpdated();
					} else {
						showError(response.getErrorMessage());
					}
				}
			};
			LinkFoursquareCommand linkFoursquareCommand = new LinkFoursquareCommand(
					this, handler, user, loadingFoursquareDialog, oAuthCode,
					schemaName);
			linkFoursquareCommand.execute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Facebook
		facebook = new Facebook(FenneVioApplication
				.getSettings().getFacebookAppId());

		// Mapping: find_friends becomes friends, loc_share becomes locations, edit_profile becomes
		// edit. Case is ignored and other names pass unchanged.
		String urlSchema = schemaName;
		if (schemaName.equalsIgnoreCase("find_friends")) {
			urlSchema = "friends";
		}
		if (schemaName.equalsIgnoreCase("loc_share")) {
			urlSchema = "locations";
		}
		if (schemaName.equalsIgnoreCase("edit_profile")) {
			urlSchema = "edit";
		}

		// Twitter service
		twitterService = new ServiceBuilder()
				.provider(TwitterApi.class)
				.apiKey(
						FenneVioApplication
								.getSettings().getTwitterKey())
				.apiSecret(
						FenneVioApplication
								.getSettings().getTwitterSecret())
				.callback("fennevio" + urlSchema + "://twitter").build();

		// Twitter handler
		linkTwitterhandler = new CommandHandler() {
			@Override
			public void onPostExecute(FenneVioApiResponse response) {

				// An error response does nothing here; on success the returned user is merged into
				// the global user before the subclass refreshes.
				if (!response.isError()) {
					User updatedUser = response.getUser();
					UserHelper.updateGlobalUser(user, updatedUser,
							FenneVioApplication
									.getSettings());
					updateAfterLinkingUpdated();
				}
			}
		};

		croppingHandler = new ImageCroppingHandler(null, this, user);

		// Result 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel unless a subclass
		// sets another result.
		setResult(0);
	}

	/**
	 * Asks for confirmation in a dialog that cannot be cancelled; only the Yes button runs
	 * UnLinkTwitterCommand, and its handler merges the user or shows the error.
	 */
	public void unlinkTwitter() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.question_unlink_twitter))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CommandHandler unlinkTwitterHandler = new CommandHandler() {
									@Override
									public void onPostExecute(
											FenneVioApiResponse response) {
										if (!response.isError()) {
											User updatedUser = response
													.getUser();

											UserHelper
													.updateGlobalUser(
															user,
															updatedUser,
															FenneVioApplication
																	.getSettings());
											updateAfterLinkingUpdated();
										} else {
											showError(response
													.getErrorMessage());
										}
									}
								};
								UnLinkTwitterCommand unlinkTwitterCom = new UnLinkTwitterCommand(
										SocialConnectActivity.this,
										unlinkTwitterHandler, user,
										loadingFoursquareDialog);
								unlinkTwitterCom.execute();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The progress dialog is shown on the calling thread, while the request-token call, which does
	 * network I/O, runs on a worker thread.
	 */
	public void connectToTwitter() {
		loadingTwitterDialog = ProgressDialog.show(this,
				getString(R.string.twitter),
				getString(R.string.adding_twitter), true);
		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					Token token = twitterService.getRequestToken();
					// Saved before the browser opens, because onResume needs this token when the
					// callback returns.
					FenneVioApplication.getSettings()
							.setTwitterRequestToken(token);
					String url = twitterService.getAuthorizationUrl(token);
					loadingTwitterDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Clears the browser activity from the task when the task is reset, so the
					// user is not brought back to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					loadingTwitterDialog.dismiss();
					// showError touches the UI, so the failure goes through a Handler to the main
					// thread instead of being shown from this worker thread.
					Message mes = Message.obtain();
					mes.setTarget(twitterLinkingErrorHandler);
					mes.what = TWITTER_LINKING_ERROR_CODE;
					mes.sendToTarget();
				}
			}
		};
		thread.start();

	}

	/**
	 * Same confirm-then-command flow as unlinkTwitter, using UnLinkFacebookCommand.
	 */
	public void unLinkFacebook() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.question_unlink_facebook))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								CommandHandler unlinkFacebookHandler = new CommandHandler() {

									@Override
									public void onPostExecute(
											FenneVioApiResponse response) {
										if (!response.isError()) {
											User updatedUser = response
													.getUser();
											UserHelper
													.updateGlobalUser(
															user,
															updatedUser,
															FenneVioApplication
																	.getSettings());
											updateAfterLinkingUpdated();
										} else {
											showError(response
													.getErrorMessage());
										}
									}
								};
								UnLinkFacebookCommand unLinkFacebookCom = new UnLinkFacebookCommand(
										SocialConnectActivity.this,
										unlinkFacebookHandler, user,
										loadingFoursquareDialog);
								unLinkFacebookCom.execute();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The handler is stored in a field before authorize, because onComplete reads it. The SDK's
	 * result comes back through onActivityResult, which must call facebook.authorizeCallback for
	 * these listener methods to run.
	 */
	public void connectToFacebook() {

		linkFacebookHandler = new CommandHandler() {

			@Override
			public void onPostExecute(FenneVioApiResponse response) {
				if (!response.isError()) {
					UserHelper.updateGlobalUser(user, response.getUser(),
							FenneVioApplication.getSettings());
					updateAfterLinkingUpdated();
				} else {
					showError(response.getErrorMessage());
				}
			}
		};

		facebook.authorize(this, new String[] { "publish_stream" },
				new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						LinkFacebookCommand linkFacebookCommand = new LinkFacebookCommand(
								SocialConnectActivity.this,
								linkFacebookHandler, user, facebook,
								avatarIconView);
						linkFacebookCommand.execute();
					}

					@Override
					public void onFacebookError(FacebookError e) {

						// After the user dismisses the error, a subclass that implements Pokable
						// gets poke().
						showMessage("Error", e.getMessage(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (SocialConnectActivity.this instanceof Pokable) {
											((Pokable) SocialConnectActivity.this)
													.poke();
										}
									}
								});
					}

					@Override
					public void onError(DialogError e) {

						showMessage("Error", e.getMessage(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (SocialConnectActivity.this instanceof Pokable) {
											((Pokable) SocialConnectActivity.this)
													.poke();
										}
									}
								});
					}

					// A cancelled authorization does nothing: no message is shown and no poke() is
					// made.
					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Same confirm-then-command flow as the other unlink methods, using UnLinkFoursquareCommand.
	 */
	public void unLinkFoursquare() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.question_unlink_foursquare))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								CommandHandler unlinkFourSquare = new CommandHandler() {
									@Override
									public void onPostExecute(
											FenneVioApiResponse response) {

										if (!response.isError()) {
											UserHelper
													.updateGlobalUser(
															user,
															response.getUser(),
															FenneVioApplication
																	.getSettings());
											updateAfterLinkingUpdated();
										} else {
											showError(response
													.getErrorMessage());
										}
									}
								};
								UnLinkFoursquareCommand unlink4squareCom = new UnLinkFoursquareCommand(
										SocialConnectActivity.this,
										unlinkFourSquare, user,
										loadingFoursquareDialog);
								unlink4squareCom.execute();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Builds the OAuth authenticate URL with response_type=code. The redirect_uri is the callback
	 * base followed by "?" and either schemaName or "android=1" when schemaName is null or empty;
	 * for example schemaName "find_friends" gives base + "?find_friends". onResume later matches
	 * the return on the "://foursquare" prefix.
	 */
	public void connectToFoursquare() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String callback = "android=1";
				if ((schemaName != null) && (!schemaName.equalsIgnoreCase(""))) {
					callback = schemaName;
				}
				String callbackUrl = FenneVioApplication
						.getSettings().getFoursquareCallBackUrl()
						+ callback;

				Log.i("TT", "fq url " + callbackUrl);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(FenneVioApplication.getSettings().getFoursquareUrl() + "oauth2/authenticate?client_id="
								+ FenneVioApplication
										.getSettings().getFoursquareKey()
								+ "&response_type=code"
								+ "&redirect_uri="
								+ FenneVioApplication
										.getSettings()
										.getFoursquareCallBackUrl() + "?" + callback));
				startActivity(intent);

			}
		};
		thread.start();

	}

	/**
	 * Called from the command handlers after a link or unlink command succeeds, so subclasses can
	 * redraw their linked state.
	 */
	protected abstract void updateAfterLinkingUpdated();

	/**
	 * Created as the activity is constructed, so it is bound to the main thread's looper; that is
	 * why errors from the Twitter worker thread are posted here.
	 */
	private Handler twitterLinkingErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TWITTER_LINKING_ERROR_CODE: {
				showError(getString(R.string.apiCode7403));
			}
			default:
				break;
			}

		}
	};

}
