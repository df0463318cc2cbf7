package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import com.fennevio.android.command.FenneVioApi;
import com.google.gson.JsonObject;
import com.fennevio.stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {

	private ApiServer server;
	private EditAccountActivity edit;

	/** alice logs in, opens her profile from Home's picture and "Edit profile" from its menu. */
	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		HomeActivity home = MyProfileActivityTest.logIn("alice", "karaoke1");
		home.findViewById(R.id.img_user).performClick();
		MyProfileActivity profile = AppTestSupport.next(home, MyProfileActivity.class);
		shadowOf(profile).clickMenuItem(R.id.edit);
		edit = AppTestSupport.next(profile, EditAccountActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void type(int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	@Test
	public void savedChangesAreStoredAndShown() throws Exception {
		type(R.id.firstname, "Alicia");
		type(R.id.lastname, "Marin");
		type(R.id.city, "Quebec");
		type(R.id.stagename, "Lady A");
		type(R.id.email, "alicia@example.com");
		edit.findViewById(R.id.btn_save).performClick();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		JsonObject stored = server.user("alice");
		assertEquals("Alicia", stored.get("first_name").getAsString());
		assertEquals("Marin", stored.get("last_name").getAsString());
		assertEquals("Quebec", stored.get("city").getAsString());
		assertEquals("Lady A", stored.get("stage_name").getAsString());
		assertEquals("alicia@example.com", stored.get("email").getAsString());
		assertEquals("Alicia Marin", ((TextView) edit.findViewById(R.id.fullname_user)).getText().toString());
		assertEquals("Lady A", FenneVioApplication.getSettings().getUser().getStageName());

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.changed_prfoile_settings_success), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
	}

	/** Camera, then the crop app: the cropped picture is uploaded and becomes the user's picture. */
	@Test
	public void aPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
		ComponentName cropApp = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
		IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
		crops.addDataType("image/*");
		shadowOf(edit.getPackageManager()).addActivityIfNotPresent(cropApp);
		shadowOf(edit.getPackageManager()).addIntentFilterForActivity(cropApp, crops);

		edit.findViewById(R.id.img_user).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(cropApp, crop.intent.getComponent());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		AppTestSupport.waitFor(() -> server.user("alice").has("picture"));
		AppTestSupport.waitFor(() -> FenneVioApplication.getSettings().getUser().getPictureUrl(120).contains("/pictures/1?"));
		assertEquals(server.user("alice").getAsJsonObject("picture").get("120").getAsString(),
				FenneVioApplication.getSettings().getUser().getPictureUrl(120));
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_user)).getDrawable()).getBitmap());
	}

	/** Opens the menu's verify dialog, types the current password and waits for the answer. */
	private void verify(String password) throws Exception {
		shadowOf(edit).clickMenuItem(R.id.change_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.passwordToChange)).setText(password);
		dialog.findViewById(R.id.btn_verify).performClick();
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	/** Types into the change-password dialog and clicks Change. */
	private void change(Dialog dialog, String password, String confirm) {
		((EditText) dialog.findViewById(R.id.passwordToChange)).setText(password);
		((EditText) dialog.findViewById(R.id.confirmpasswordToChange)).setText(confirm);
		dialog.findViewById(R.id.btn_change).performClick();
	}

	private boolean logsIn(String password) {
		return !FenneVioApi.getInstance(edit).userGetAccessToken("alice", password).isError();
	}

	@Test
	public void aVerifiedUserChangesThePassword() throws Exception {
		verify("karaoke1");
		change(ShadowDialog.getLatestDialog(), "newsong5", "newsong5");
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& edit.getString(R.string.password_change_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(logsIn("newsong5"));
		assertFalse(logsIn("karaoke1"));
	}

	/** A wrong current password opens no change dialog; a mismatch or a too short new password sends nothing. */
	@Test
	public void badPasswordsChangeNothing() throws Exception {
		verify("wrong");
		assertEquals("The username or password is incorrect.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_change));

		verify("karaoke1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		change(dialog, "newsong5", "newsong6");
		assertEquals(edit.getString(R.string.apiCode10), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(dialog.isShowing());
		change(dialog, "ab", "ab");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("karaoke1", server.user("alice").get("password").getAsString());
	}
}
