/*
 * Runs the account editing screen against the test server: profile fields, a picture from the
 * camera or the gallery, and the password change across two dialogs. Each test acts on the screen,
 * waits through AppTestSupport.waitFor for the command's answer, then checks the server's stored
 * user and often the app's own copy from FenneVioApplication.getSettings. setUp reaches the screen
 * the way a user does: Home, the profile and its menu.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.fennevio.android.command.FenneVioApi;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest extends WithApiServer {

	private EditAccountActivity edit;

	/** alice logs in, opens her profile from Home's picture and "Edit profile" from its menu. */
	@Before
	public void setUp() throws Exception {
		HomeActivity home = MyProfileActivityTest.logIn("alice", "karaoke1");
		home.findViewById(R.id.img_user).performClick();
		MyProfileActivity profile = AppTestSupport.next(home, MyProfileActivity.class);
		shadowOf(profile).clickMenuItem(R.id.edit);
		edit = AppTestSupport.next(profile, EditAccountActivity.class);
	}

	private void type(int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the message dialog that follows (past any progress dialog); gives its text. */
	private static String clickForMessage(View button) throws Exception {
		// Taken before the click, so the wait can't end on a dialog that was already showing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button.performClick();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// After the wait, the latest alert is the message itself and not a progress dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void savedChangesAreStoredAndShown() throws Exception {
		type(R.id.firstname, "Alicia");
		type(R.id.lastname, "Marin");
		type(R.id.city, "Quebec");
		type(R.id.stagename, "Lady A");
		type(R.id.email, "alicia@example.com");
		// Save answers with a message dialog; the server is checked only after it, once the
		// command is done.
		assertEquals(edit.getString(R.string.changed_prfoile_settings_success), clickForMessage(edit.findViewById(R.id.btn_save)));

		JsonObject stored = server.user("alice");
		assertEquals("Alicia", stored.get("first_name").getAsString());
		assertEquals("Marin", stored.get("last_name").getAsString());
		assertEquals("Quebec", stored.get("city").getAsString());
		assertEquals("Lady A", stored.get("stage_name").getAsString());
		assertEquals("alicia@example.com", stored.get("email").getAsString());
		// The header joins first and last name with a space, so it follows the saved fields.
		assertEquals("Alicia Marin", ((TextView) edit.findViewById(R.id.fullname_user)).getText().toString());
		// The app's cached user is updated too, not only the server.
		assertEquals("Lady A", FenneVioApplication.getSettings().getUser().getStageName());

		// Confirming the success message closes the screen; idle lets the dismissal and finish
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
	}

	/** An e-mail address of another account: the stand-in's reason shows, nothing is stored, the screen stays. */
	@Test
	public void aTakenEmailIsRefused() throws Exception {
		type(R.id.firstname, "Alicia");
		type(R.id.email, "bob@example.com");
		// This text comes from the server's answer, while the success message comes from a string
		// resource.
		assertEquals("This e-mail address is already used by another account.", clickForMessage(edit.findViewById(R.id.btn_save)));
		// The first name is still the server's original, so the refused save stored none of the
		// fields.
		assertEquals("Alice", server.user("alice").get("first_name").getAsString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming an error keeps the form open for another try.
		assertFalse(edit.isFinishing());
	}

	/** Camera, then the crop app: the cropped picture is uploaded and becomes the user's picture. */
	@Test
	public void aPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
		ComponentName cropApp = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
		IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
		crops.addDataType("image/*");
		// Registers an activity that answers the crop action for images, so the screen finds a
		// crop app and goes on to cropping.
		shadowOf(edit.getPackageManager()).addActivityIfNotPresent(cropApp);
		shadowOf(edit.getPackageManager()).addIntentFilterForActivity(cropApp, crops);

		edit.findViewById(R.id.img_user).performClick();
		// Item 0 of the picture dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is expected to write to the file named in EXTRA_OUTPUT, so the test writes a
		// 400x300 JPEG there before answering.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// With a crop app present, the camera result starts cropping, addressed to the registered
		// component.
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(cropApp, crop.intent.getComponent());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop app hands back the 200x200 bitmap in the data extra.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// Waits until the server has a picture and the app's stored 120-pixel URL equals it, which
		// shows the app took the upload's answer.
		AppTestSupport.waitFor(() -> server.user("alice").has("picture")
				&& server.user("alice").getAsJsonObject("picture").get("120").getAsString()
						.equals(FenneVioApplication.getSettings().getUser().getPictureUrl(120)));
		// The image view shows the cropped bitmap, not the camera photo.
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_user)).getDrawable()).getBitmap());
	}

	/** Gallery without a crop app: the picked picture is uploaded as it is. */
	@Test
	public void aPictureFromTheGalleryIsUploadedWithoutACropApp() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Reading the picked content URI yields these JPEG bytes.
		shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

		edit.findViewById(R.id.img_user).performClick();
		// Item 1 is the gallery, opened through a chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		AppTestSupport.waitFor(() -> server.user("alice").has("picture"));
		// The uploaded file is fetched from the server's URL and must match the picked JPEG byte
		// for byte, so it was sent without re-encoding.
		try (InputStream in = new URL(server.user("alice").getAsJsonObject("picture").get("120").getAsString()).openStream()) {
			assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
		}
	}

	/** Opens the menu's verify dialog, types the current password and waits for what follows. */
	private void verify(String password) throws Exception {
		// The menu item first opens a dialog asking for the current password.
		shadowOf(edit).clickMenuItem(R.id.change_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.passwordToChange)).setText(password);
		dialog.findViewById(R.id.btn_verify).performClick();
		// Ends on the next dialog that is not a progress dialog: the change dialog when the
		// password is right, an error alert otherwise.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	/** Types into the change-password dialog and clicks Change. */
	private static void change(Dialog dialog, String password, String confirm) {
		((EditText) dialog.findViewById(R.id.passwordToChange)).setText(password);
		((EditText) dialog.findViewById(R.id.confirmpasswordToChange)).setText(confirm);
	}

	private boolean logsIn(String password) {
		// Asks the server for a token directly on the test thread; no error means the password is
		// accepted.
		return !FenneVioApi.getInstance(edit).userGetAccessToken("alice", password).isError();
	}

	@Test
	public void aVerifiedUserChangesThePassword() throws Exception {
		verify("karaoke1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// change only fills both fields; clickForMessage then presses Change and waits for the
		// answer.
		change(dialog, "newsong5", "newsong5");
		assertEquals(edit.getString(R.string.password_change_success), clickForMessage(dialog.findViewById(R.id.btn_change)));
		assertTrue(logsIn("newsong5"));
		// The old password no longer logs in.
		assertFalse(logsIn("karaoke1"));
	}

	/** A wrong current password opens no change dialog; a mismatch or a too short new password is refused with its message and sends nothing. */
	@Test
	public void badPasswordsChangeNothing() throws Exception {
		verify("wrong");
		assertEquals("The username or password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The latest dialog is the error alert, which has no Change button, so no change dialog
		// was opened.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_change));

		verify("karaoke1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		change(dialog, "newsong5", "newsong6");
		// The mismatch is refused with the dialog still open for correction.
		assertEquals(edit.getString(R.string.apiCode10), clickForMessage(dialog.findViewById(R.id.btn_change)));
		assertTrue(dialog.isShowing());
		change(dialog, "ab", "ab");
		assertEquals(edit.getString(R.string.apiCode11), clickForMessage(dialog.findViewById(R.id.btn_change)));
		// The too-short password closes the change dialog.
		assertFalse(dialog.isShowing());
		// The server still has the original password, so neither refused attempt reached it.
		assertEquals("karaoke1", server.user("alice").get("password").getAsString());
	}
}
