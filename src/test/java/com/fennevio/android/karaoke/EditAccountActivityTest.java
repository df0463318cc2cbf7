package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.io.File;
import java.io.FileOutputStream;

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
}
