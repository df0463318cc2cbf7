/*
 * Takes a picture by camera or gallery, crops it with a crop app into one capture file, shows it
 * and can upload it for a user. The flow runs through activity results. getDialog or doCrop first
 * copies this instance's file, user and view into static fields with start(). The activity then
 * hands each result to checkCroppingResult. A pick result starts a crop, and a crop result ends in
 * cropped. cropped writes or decodes the file, updates a view and, when a user is set, starts
 * UploadTask. The statics let whichever instance receives the result finish a flow another
 * instance began.
 */
package com.fennevio.android.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.android.business.CropOption;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.utils.UserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile picture: take a photo or pick one from the gallery, crop it into the capture file, then,
 * when built with a user, upload it and store the returned user. The activity passes its results to
 * checkCroppingResult. Request codes 1 to 4 are used (never 5, 6 or 32665).
 */
public class ImageCroppingHandler {

	/**
	 * Pick and crop results use different codes, so checkCroppingResult can tell a fresh picture
	 * from a finished crop. Camera and file flows also differ, because only the file flow must
	 * take the picture's uri from the result.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	private static final int CROP_FROM_FILE = 4;

	/**
	 * The picture being taken or cropped, shared by all instances: a crop started by one instance
	 * (UserHelper's) is finished by the one of the activity that gets the result.
	 */
	private static Uri mImageCaptureUri;
	/**
	 * The user to upload for, set by start(). When it is null the crop only fills the file.
	 */
	private static User mUser;
	/**
	 * Used only when the instance finishing the crop has no view of its own.
	 */
	private static ImageView mViewToUpdate;
	/**
	 * Static, so wasImageUpdated reports a change made through any instance. cropped sets it, and
	 * only setbImageHasChanged clears it.
	 */
	private static boolean bImageHasChanged = false;

	/**
	 * Per-instance values that start() copies into the static fields above.
	 */
	private Activity mActivity;
	private Uri captureUri;
	private User user;
	private ImageView viewToUpdate;

	/**
	 * A null uri uses a temporary file; a null user only crops into the file, without uploading.
	 */
	public ImageCroppingHandler(Uri captureUri, Activity act, User user) {
		if (captureUri == null) {
			// Every instance built without a uri shares this one file in the external storage
			// root.
			captureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar.jpg"));
		}
		this.captureUri = captureUri;
		this.mActivity = act;
		this.user = user;
	}

	public static ImageCroppingHandler getImageCroppingHandlerWithView(Uri captureUri, Activity act, User user,
			ImageView view) {
		ImageCroppingHandler handler = new ImageCroppingHandler(captureUri, act, user);
		handler.setViewToUpdate(view);
		return handler;
	}

	public void setViewToUpdate(ImageView view) {
		viewToUpdate = view;
	}

	public boolean wasImageUpdated() {
		return bImageHasChanged;
	}

	public void setbImageHasChanged(boolean changed) {
		bImageHasChanged = changed;
	}

	/**
	 * Makes this instance's file, user and view the ones the next results apply to.
	 */
	private void start() {
		// Must run before crop or cropped, since both read the static fields rather than this
		// instance's own.
		mImageCaptureUri = captureUri;
		mUser = user;
		mViewToUpdate = viewToUpdate;
	}

	/**
	 * "Take photo / Choose from gallery".
	 */
	public AlertDialog getDialog() {
		String[] items = { mActivity.getString(R.string.crop_take_photo),
				mActivity.getString(R.string.crop_pick_from_gallery) };
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.crop_dialog_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// start() runs before the launch, so the later result applies to this instance's
				// file and user.
				start();
				if (item == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full picture straight into the capture file; the
					// result data is not read for this code.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);
				} else {
					// The gallery returns the chosen picture's uri in the result data, which
					// PICK_FROM_FILE reads.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					mActivity.startActivityForResult(
							Intent.createChooser(intent, mActivity.getString(R.string.crop_pick_from_gallery)),
							PICK_FROM_FILE);
				}
			}
		});
		return builder.create();
	}

	/**
	 * Crops the picture already in the capture file.
	 */
	public void doCrop(int mode) {
		// The mode becomes the crop's request code. Only the CROP_FROM_CAMERA and CROP_FROM_FILE
		// values are routed to cropped when the result comes back.
		start();
		crop(mode, mImageCaptureUri);
	}

	/**
	 * Called with RESULT_OK results only; codes that are not this handler's are ignored.
	 */
	public void checkCroppingResult(int requestCode, int resultCode, Intent data) {
		if (mImageCaptureUri == null) {
			// The process was restarted meanwhile: this instance's file is the one used.
			start();
		}
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			// The camera picture is already in the capture file, so the file is cropped in place.
			crop(CROP_FROM_CAMERA, mImageCaptureUri);
			break;
		case PICK_FROM_FILE:
			// A result without a uri ends the flow silently.
			if (data != null && data.getData() != null) {
				crop(CROP_FROM_FILE, data.getData());
			}
			break;
		case CROP_FROM_CAMERA:
		case CROP_FROM_FILE:
			Bundle extras = data != null ? data.getExtras() : null;
			// Crop apps that return the bitmap put it in the "data" extra. Without it, cropped
			// reads the file the app wrote.
			cropped(extras != null ? (Bitmap) extras.getParcelable("data") : null);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a crop app on the source, writing into the capture file: one app directly, several
	 * through a chooser. Without any crop app the picture is used as it is.
	 */
	private void crop(final int mode, Uri source) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// No app handles the crop action. A gallery picture is first copied into the capture file,
		// where a camera picture already is, and cropped(null) then decodes that uncropped file.
		if (list.size() == 0) {
			if (!source.equals(mImageCaptureUri)) {
				copy(source, new File(mImageCaptureUri.getPath()));
			}
			cropped(null);
			return;
		}
		// A 200 by 200 square. return-data asks for the bitmap in the result, and EXTRA_OUTPUT
		// also asks for the file to be written.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		final ArrayList<CropOption> options = new ArrayList<CropOption>();
		for (ResolveInfo res : list) {
			CropOption option = new CropOption();
			option.title = pm.getApplicationLabel(res.activityInfo.applicationInfo);
			option.icon = pm.getApplicationIcon(res.activityInfo.applicationInfo);
			// Each option gets its own copy of the intent, so setComponent does not change the
			// shared one.
			option.appIntent = new Intent(intent);
			option.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			options.add(option);
		}
		// With one app the chooser is skipped and that app is started directly.
		if (options.size() == 1) {
			mActivity.startActivityForResult(options.get(0).appIntent, mode);
			return;
		}
		// Each chooser row shows the app's icon and label, taken from the CropOption list in the
		// same order.
		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(mActivity, R.layout.crop_selector, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mActivity.getLayoutInflater().inflate(R.layout.crop_selector, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(getItem(position).icon);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).title);
				return convertView;
			}
		};
		new AlertDialog.Builder(mActivity).setTitle(R.string.crop_choose_app)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mActivity.startActivityForResult(options.get(item).appIntent, mode);
					}
				}).show();
	}

	/**
	 * The crop is done: a returned bitmap goes into the capture file, the view shows it, and with a
	 * user the file is uploaded.
	 */
	private void cropped(Bitmap photo) {
		File file = new File(mImageCaptureUri.getPath());
		try {
			if (photo != null) {
				// A returned bitmap overwrites the capture file as JPEG at quality 85, so the
				// upload sends the cropped picture.
				OutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
			} else {
				// Without a returned bitmap the file is decoded, whatever the crop app or copy
				// left there.
				photo = BitmapFactory.decodeFile(file.getPath());
			}
		} catch (Exception e) {
			// Write or decode errors are only logged. The null check below then decides whether
			// anything more happens.
			e.printStackTrace();
		}
		// Nothing decoded means no view change, no changed flag and no upload.
		if (photo == null) {
			return;
		}
		// This instance's view wins, otherwise the one stored by the last start().
		ImageView view = viewToUpdate != null ? viewToUpdate : mViewToUpdate;
		if (view != null) {
			view.setImageBitmap(photo);
		}
		bImageHasChanged = true;
		// mUser is static, so the upload is for the user of the instance that last called start().
		if (mUser != null) {
			new UploadTask(mUser, file).execute();
		}
	}

	private void copy(Uri source, File target) {
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports no more bytes.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the cropped file and stores the returned user; the file goes once uploaded.
	 */
	private class UploadTask extends AsyncTask<Void, Void, FenneVioApiResponse> {

		private User uploader;
		private File file;
		private ProgressDialog loadingDialog;

		UploadTask(User uploader, File file) {
			this.uploader = uploader;
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog on the UI thread covers the upload; onPostExecute dismisses
			// it on either outcome.
			loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.upload_picture_progress), true);
		}

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			// The upload runs on the background thread and its response is handed to
			// onPostExecute.
			return FenneVioApi.getInstance(mActivity).uploadImage(uploader, file.getAbsolutePath());
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			loadingDialog.dismiss();
			if (!response.isError() && response.getUser() != null) {
				// The file is removed only after a successful upload with a user in the response.
				// On failure it stays in place and a message is shown.
				file.delete();
				// The returned user replaces the stored one through the shared settings.
				UserHelper.updateGlobalUser(uploader, response.getUser(), FenneVioApplication.getSettings());
			} else {
				Toast.makeText(mActivity, R.string.uploading_picture_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
