/*
 * Starts linking the network named in the intent and, once linking is done, returns to the screen
 * that was being shared. onCreate picks the connect call, updateAfterLinkingUpdated picks the
 * target screen and always ends this activity, and onActivityResult passes the Facebook login
 * answer on.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.fennevio.android.business.Location;

/**
 * Opened from the share dialog for a network that is not linked yet: "share" names it ("fb",
 * "twitter" or "fs") and "loc_obj" may carry the shared location. Once linked, it opens the
 * shared location, or else the shared song, again with "frm_share" so the share dialog comes back.
 * Twitter and Foursquare come back from the browser to a new instance (scheme fenneviolocations),
 * which SocialConnectActivity.onResume handles.
 */
public class ShareCheckinActivity extends SocialConnectActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it already holds while SocialConnectActivity's onCreate
		// runs.
		schemaName = "loc_share";
		super.onCreate(savedInstanceState);

		// Only on first creation, so a recreated activity doesn't start linking a second time; a
		// missing or unknown share value starts nothing.
		if (savedInstanceState == null) {
			String share = getIntent().getStringExtra("share");
			if ("fb".equals(share)) {
				connectToFacebook();
			} else if ("twitter".equals(share)) {
				connectToTwitter();
			} else if ("fs".equals(share)) {
				connectToFoursquare();
			}
		}
	}

	@Override
	protected void updateAfterLinkingUpdated() {
		Location location = getIntent().getParcelableExtra("loc_obj");
		// A new instance opened by the browser callback carries no loc_obj, so the static
		// shareLocation is the fallback.
		if (location == null) {
			location = FenneVioActivity.shareLocation;
		}

		Intent intent = null;
		if (location != null) {
			intent = new Intent(this, LocationsDetails.class);
			intent.putExtra(getString(R.string.location_intent), (Parcelable) location);
		} else if (FenneVioActivity.songsExtra != null) {
			intent = new Intent(this, SearchSongDetails.class);
			intent.putExtra("resultSet", FenneVioActivity.songsExtra);
		}
		if (intent != null) {
			// Replaces the screen the share dialog was opened from.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("frm_share", true);
			startActivity(intent);
		}
		// Runs whether or not a screen was started; with neither a location nor songs, the
		// activity just closes.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Facebook login result is forwarded; other request codes are ignored here.
		if (requestCode == DEFAULT_AUTH_ACTIVITY_CODE) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
}
