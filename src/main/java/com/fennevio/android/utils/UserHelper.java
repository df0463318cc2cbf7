/*
 * Activity-level user actions. These cover modal prompts when the user is not logged in, not
 * checked in or out of credits, and friend add and remove through command objects whose handlers
 * report the outcome in dialogs. They also download an avatar, save it as a JPEG and pass it to
 * the cropping handler, carry session fields onto a refreshed User, and log out. Each
 * CommandHandler.onPostExecute dismisses the caller's loading dialog before showing its result.
 * State is shared through the FenneVioApplication display flags, the settings user, and the static
 * mImageCaptureUri set by each avatar crop.
 */
package com.fennevio.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.fennevio.android.business.User;
import com.fennevio.android.command.AddTTFriendCommand;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.ImageCroppingHandler;
import com.fennevio.android.command.RemoveTTFriendCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.karaoke.HomeActivity;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.Settings;
import com.fennevio.android.karaoke.SplashScreen;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserHelper {

	/** CONSTANTS : */

	private static final int CROP_FROM_FILE = 4;

	// the file uri from which the user crop an image
	private static Uri mImageCaptureUri;

	/*
	 * User must be logged in in order to perform most actions / view most
	 * pages
	 */
	public static void checkUserStatus(boolean backToBase, Activity act, User user) {
		// Shows the login prompt only when the user is not logged in.
		checkUserIsLoggedInWithMessage(act, user);
	}

	/**
	 * Ensure that the user is logged in, if not a page should be displayed
	 * indicating that they should log in, for pages not accessible by being
	 * logged in alone
	 */
	public static void checkUserIsLoggedInWithMessage(final Activity act, User user) {
		// The dialog is not cancelable, so one of its two buttons must close it. Login opens
		// HomeActivity and Continue just dismisses. The flag set below is the same one the
		// check-in prompt sets.
		if (!user.isLoggedIn()) {

			// Remember current status is displayed
			((FenneVioApplication) act.getApplication()).setNotCheckedInDisplayed(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(act.getString(R.string.missing_login)).setCancelable(false)
					.setPositiveButton(act.getString(R.string.login), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// Go to the HOME page with login button
							Intent myIntent = new Intent(act.getApplicationContext(), HomeActivity.class);
							act.startActivity(myIntent);
						}
					}).setNegativeButton(act.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							return;
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Ensure that the user is checked in, if not a page should be displayed
	 * indicating that they should check in, for pages not accessible by being
	 * checked in alone
	 */
	public static void checkUserIsCheckedInWithMessage(final Activity act, User user) {
		// Both buttons only dismiss this dialog.
		if (!user.isCheckedIn()) {

			// Remember current status is displayed
			((FenneVioApplication) act.getApplication()).setNotCheckedInDisplayed(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(act.getString(R.string.missing_checkin)).setCancelable(false)
					.setPositiveButton(act.getString(R.string.around_me_tab), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							return;
						}
					}).setNegativeButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							return;
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public static void checkUserHasCreditsWithMessage(boolean backToBase, Activity act, User user) {
		// Only a count of exactly zero credits triggers the prompt.
		if (user.getCheckedInCredits() == 0) {
			getNoCreditsMessage(backToBase, act);
		}
	}

	public static void getNoCreditsMessage(boolean backToBase, final Activity act) {
		// Remember current status is displayed
		((FenneVioApplication) act.getApplication()).setUserNoCreditsDisplayed(true);

		// The no-credits flag is set before the dialog is built. Both branches build the same
		// dialog, so backToBase does not change what appears, and both buttons just dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (backToBase) {
			builder.setMessage(act.getString(R.string.missing_credits)).setCancelable(false)
					.setPositiveButton(act.getString(R.string.add_credits_title),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									return;
								}
							}).setNegativeButton(act.getString(R.string.continue_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									return;
								}
							});
		} else {
			builder.setMessage(act.getString(R.string.missing_credits)).setCancelable(false)
					.setPositiveButton(act.getString(R.string.add_credits_title),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									return;
								}
							}).setNegativeButton(act.getString(R.string.continue_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									return;
								}
							});
		}

		AlertDialog alert = builder.create();
		alert.show();

	}

	public static void doAddTTFriend(User user, final FenneVioActivity act, final ProgressDialog loadingDialog,
			long friendTTId) {

		// Runs when the command reports back. The loading dialog is closed first so that it does
		// not stay above the result dialog.
		CommandHandler addTTFriendHandler = new CommandHandler() {

			@Override
			public void onPostExecute(FenneVioApiResponse response) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (!response.isError()) {
					// Build success dialog
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

					AlertDialog alert = alertBuilder.create();
					// This replaces the builder's message, so the dialog shows the fixed resource
					// text, without the name this overload lacks, and not the response text.
					alert.setMessage(act.getString(R.string.add_friend_success).replace(" to {0}", ""));

					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();
				} else {
					// Build fail dialog
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

					AlertDialog alert = alertBuilder.create();
					// As on success, this replaces the response message set on the builder, so the
					// fixed error text is shown.
					alert.setMessage(act.getString(R.string.add_friend_error));

					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();

				}
			}

		};
		AddTTFriendCommand command = new AddTTFriendCommand(act, addTTFriendHandler, friendTTId, user);
		command.execute();

	}

	public static void cropAndUploadProfilePicture(URL avatarUrl, final Activity act, User user,
			ImageView viewToUpdate) throws IOException {
		// Download the picture and crop it to fit the image dimension dictated
		// by the view

		Bitmap avatarBitmap = BitmapFactory.decodeStream(fetch(avatarUrl.toString()));
		// fetch reads the whole response before decoding. A null bitmap means the body could not
		// be decoded as an image. The OK button then calls poke() on activities that implement
		// Pokable so that they move on.
		if (avatarBitmap == null) {
			// profile picture does not exist, display an error
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
			alertBuilder.setMessage(act.getString(R.string.profile_picture_does_not_exist)).setCancelable(false);

			AlertDialog alert = alertBuilder.create();
			alert.setTitle(act.getString(R.string.error));

			alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// after displaying an error message to the user, move on to
					// the next option
					if (act instanceof Pokable) {
						((Pokable) act).poke();
					}
				}
			});

			alert.show();
		} else {
			// The current time in milliseconds in the file name keeps successive downloads in
			// separate files. The path is kept in the static field for the crop step.
			mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg"));

			// dump the downloaded image to this file
			File outputFile = new File(mImageCaptureUri.getPath());

			OutputStream outputStream;
			try {
				outputStream = new FileOutputStream(outputFile);
				// Writes a JPEG at quality 85. Write errors are only printed, and the crop below
				// runs either way.
				avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// crop the downloaded image
			ImageCroppingHandler.getImageCroppingHandlerWithView(mImageCaptureUri, act, user, viewToUpdate).doCrop(
					CROP_FROM_FILE);

		}
	}

	private static InputStream fetch(String address) throws MalformedURLException, IOException {
		// URI.create throws IllegalArgumentException for an invalid address. A new client is made
		// per call, the status code is not checked, and BufferedHttpEntity holds the body so that
		// the returned stream can be read after execute returns.
		HttpGet httpRequest = new HttpGet(URI.create(address));
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpRequest);
		HttpEntity entity = response.getEntity();
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		InputStream instream = bufHttpEntity.getContent();
		return instream;
	}

	public static void updateGlobalUser(User globalUser, User resultUser, Settings settings) {
		// Copies the session fields from globalUser onto resultUser and then stores resultUser as
		// the settings user. A newly obtained User therefore keeps the token, friend ids, favorite
		// locations and friend activities.
		resultUser.setAccessToken(globalUser.getAccessToken());
		resultUser.setTokenType(globalUser.getTokenType());
		resultUser.setFriendIdsList(globalUser.getFriendIdsList());
		resultUser.setFavoriteLocations(globalUser.getFavoriteLocations());
		resultUser.setFriendsActivities(globalUser.getFriendsActivities());
		resultUser.setActivitiesLoaded(globalUser.isActivitiesLoaded());
		settings.setUser(resultUser);
	}

	public static void doRemoveTTFriend(final FenneVioActivity act, final ProgressDialog loadingDialog,
			final long friendTTId) {

		CommandHandler removeTTFriendHandler = new CommandHandler() {

			@Override
			public void onPostExecute(FenneVioApiResponse response) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (!response.isError()) {

					// Remove from current list of friends
					User user = act.application.getSettings().getUser();
					// Every copy of the id is left out. For example, [3, 7, 9] without 7 gives [3,
					// 9]. An absent id, as in a stale or empty list, leaves the list as it was.
					int[] friendsList = user.getFriendIdsList();
					// The new array is sized for the case where nothing is removed, and counter
					// tracks how many ids were kept.
					int newFriends = friendsList.length;
					int[] friendsListNew = new int[newFriends];
					int counter = 0;

					for (int i = 0; i < friendsList.length; ++i) {
						if (friendTTId != friendsList[i]) {
							friendsListNew[counter] = friendsList[i];
							++counter;
						}
					}

					// Trims the array to the kept count and saves the user back to settings.
					user.setFriendIdsList(Arrays.copyOf(friendsListNew, counter));
					act.application.getSettings().setUser(user);

					// Build success dialog
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

					AlertDialog alert = alertBuilder.create();
					alert.setMessage(act.getString(R.string.remove_friend_success));

					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();
				} else {
					// Build fail dialog
					act.showError(response.getErrorMessage());
				}
			}

		};

		// This user is sent with the request; the handler re-reads the settings user when the
		// result arrives.
		User currentUser = act.application.getSettings().getUser();
		RemoveTTFriendCommand command = new RemoveTTFriendCommand(act, removeTTFriendHandler, friendTTId, currentUser);
		command.execute();

	}

	public static void doAddTTFriend(User user, final FenneVioActivity act, final ProgressDialog loadingDialog,
			final User friend) {

		CommandHandler addTTFriendHandler = new CommandHandler() {

			@Override
			public void onPostExecute(FenneVioApiResponse response) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (!response.isError()) {

					// Changes the friend object the caller passed in, so anything holding it sees
					// the pending request.
					friend.setRelationship("friend_request_sent");

					// Build success dialog
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

					AlertDialog alert = alertBuilder.create();
					alert.setTitle(act.getString(R.string.congrats));
					// The {0} placeholder in the resource text is replaced with the friend's
					// username.
					alert.setMessage(act.getString(R.string.add_friend_success).replace("{0}", friend.getUsername()));

					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();
				} else {
					// Build fail dialog
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

					AlertDialog alert = alertBuilder.create();
					alert.setMessage(act.getString(R.string.add_friend_error));

					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alert.show();

				}
			}

		};
		// Only the friend's id goes to the command; the friend object itself is used by the
		// handler.
		AddTTFriendCommand command = new AddTTFriendCommand(act, addTTFriendHandler, friend.getId(), user);
		command.execute();

	}

	public static void logoutUser(FenneVioActivity act) {
		// clear the application global variables

		act.application.setNotCheckedInDisplayed(false);
		// Resets the display flags so that the prompts can appear again for the next user, and
		// turns off posting to social by default.
		act.application.setUserNoCreditsDisplayed(false);
		act.application.setPostToSocialByDefault(false);

		// start a fresh activity with an empty user object set globally
		User user = new User();
		// A blank User replaces the stored one before SplashScreen starts.
		act.application.getSettings().setUser(user);

		Intent intent = new Intent(act, SplashScreen.class);
		act.startActivity(intent);
	}

}
