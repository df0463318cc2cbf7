/*
 * Sets the link or unlink label for Facebook, Twitter and Foursquare from the stored user each
 * time updatePage runs. onCreate hides the no-thanks button and finds the three labels. Outside
 * settings mode, having all three networks linked sends the user on to HomeActivity.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @description Shows the social networks (Facebook, Twitter and Foursquare)
 *              and lets the user link or unlink each of them.
 */
public class ModifySocialNetworksActivity extends SocialNetworkListActivity {

	protected TextView txtFacebook;
	protected TextView txtFoursquare;
	protected TextView txtTwitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flurryId = "social_network_settings";
		RelativeLayout layoutNoThanks = (RelativeLayout) findViewById(R.id.layout_btn_no_thanks);
		layoutNoThanks.setVisibility(View.GONE);

		txtFacebook = (TextView) findViewById(R.id.txt_facebook);
		txtFoursquare = (TextView) findViewById(R.id.txt_foursquare);
		txtTwitter = (TextView) findViewById(R.id.txt_twitter);
	}

	@Override
	protected void updatePage() {
		
		// The user is read again from settings on every call, so a link made elsewhere shows on
		// the next update.
		user = FenneVioApplication.getSettings().getUser();
		if (user.isFacebookLinked()) {
			txtFacebook.setText(getString(R.string.unlink_facebook));
		} else {
			txtFacebook.setText(getString(R.string.link_facebook));
		}

		if (user.isTwitterLinked()) {
			txtTwitter.setText(getString(R.string.unlink_twitter));

		} else {
			txtTwitter.setText(getString(R.string.link_twitter));
		}

		if (user.isFourSquareLinked()) {
			txtFoursquare.setText(getString(R.string.unlink_foursquare));
		} else {
			txtFoursquare.setText(getString(R.string.link_foursquare));
		}

		if (!settingsMode) {
			// Only when all three are linked does it move on; if any one is unlinked the user
			// stays here.
			if (user.isFacebookLinked() && user.isTwitterLinked() && user.isFourSquareLinked()) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
		}
	}
}
