/*
 * Looks up a venue from a typed jukebox ID and opens its details screen. A lookup starts either
 * from the keyboard's search action or from onManualSearchClick; both check the text and run
 * SearchByIdTask. Its background step calls locationGetInfoByDeviceId, and onPostExecute, back on
 * the UI thread, either starts LocationsDetails with the returned location or shows the response's
 * error message in a dialog.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.business.Location;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

/**
 * @description lets the user enter a jukebox device identifier, looks up the
 *              matching location and opens its details screen
 * 
 */
public class ManualCheckInActivity extends FenneVioActivity {

	private EditText idBox;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
    	flurryId = "manual_checkin";
    	
    	RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.manual_check_in, null);

		setContentView(view);
		idBox = (EditText) view.findViewById(R.id.manual_id);
		ImageButton btnLocations = (ImageButton) view.findViewById(R.id.venues);
		btnLocations.setBackgroundResource(R.drawable.ic_location_hover);
		idBox.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action with non-empty text starts a lookup; returning false for
				// any other action leaves the key to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && idBox.getText().toString() != null && !idBox.getText().toString().equalsIgnoreCase("") ) {
					onManualSearchClick(idBox);
					return true;
				}
				return false;
			}
			
		});
	}

	public void onManualSearchClick(View view) {
		// The text is not trimmed, so an ID of a single space passes this check and is sent as
		// typed; only an empty box shows the prompt dialog.
		if (idBox.getText().toString() != null && !idBox.getText().toString().equalsIgnoreCase("")) {
			setRunningTask(new SearchByIdTask().execute(idBox.getText().toString()));
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage("Please Enter a Jukebox ID").setCancelable(false);
			AlertDialog alert = alertBuilder.create();
			alert.setTitle(getString(R.string.manual_search_title));
			alert.setButton(getString(R.string.ok),	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
			alert.show();

		}
	}

	private class SearchByIdTask extends AsyncTask<String, Void, FenneVioApiResponse> {

		@Override
		protected void onPreExecute() {}

		protected FenneVioApiResponse doInBackground(String... id) {
			FenneVioApi api = FenneVioApi.getInstance(ManualCheckInActivity.this);

			// Only the first argument is used; the current user is sent along with the ID.
			return api.locationGetInfoByDeviceId(String.valueOf(id[0]), user);

		}

		protected void onPostExecute(FenneVioApiResponse response) {
			if (!response.isError()) {
				Location location = response.getLocation();
				
				// Opens the location details screen:
				Intent myIntent = new Intent(ManualCheckInActivity.this, LocationsDetails.class);
				myIntent.putExtra(getString(R.string.location_intent), (Parcelable) location);
				startActivityForResult(myIntent, 0);
			} else {
				//fail case: shows error dialog
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ManualCheckInActivity.this);
				// The dialog can only be closed with its OK button, whose handler does nothing
				// else.
				alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);
				AlertDialog alert = alertBuilder.create();
				alert.setTitle(getString(R.string.manual_search_title));
				alert.setButton(getString(R.string.ok),	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				alert.show();

			}

		}
	}

}
