/*
 * Shows the link-account screen with one row each for Twitter, Facebook and Foursquare. Tapping a
 * row links that account when it is not yet linked and unlinks it otherwise, using the flows
 * inherited from SocialConnectActivity. Every resume and every successful link or unlink calls the
 * subclass's updatePage to redraw the rows. The "no thanks" row closes the screen or goes home,
 * depending on the launching intent.
 */
package com.fennevio.android.karaoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public abstract class SocialNetworkListActivity extends SocialConnectActivity {

	protected RelativeLayout twitterBtn;
	protected RelativeLayout facebookBtn;
	protected RelativeLayout foursquareBtn;
	protected RelativeLayout noThanksLayout;
	
	protected boolean twitterLinkingProcessDone = false;


	protected CommandHandler linkTwitterhandler;
	protected Token twitterRequestToken;
	protected OAuthService twitterService;
	protected ProgressDialog loadingProgressDialog;


	protected boolean settingsMode;
	private boolean fromShareActivity;

	
	@Override
	public void onResume() {
		super.onResume();
		updatePage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		flurryId = "social_network_reminder";
		
		setContentView(R.layout.link_account);
		((TextView)findViewById(R.id.header_title)).setText(R.string.link_social_network_title);
		
		facebookBtn = (RelativeLayout) findViewById(R.id.layout_link_facebook);
		twitterBtn = (RelativeLayout) findViewById(R.id.layout_link_twitter);
		foursquareBtn = (RelativeLayout) findViewById(R.id.layout_link_foursquare);
		noThanksLayout = (RelativeLayout) findViewById(R.id.layout_btn_no_thanks);
		noThanksLayout.setOnClickListener(mNoThanksClickEvent);
		
		Intent intent = getIntent();
		// When the extras are missing, settingsMode defaults to true and fromShareActivity to
		// false.
		settingsMode = intent.getBooleanExtra("settingsMode", true);
		fromShareActivity = intent.getBooleanExtra("fromShareActivity", false);

		// Listener for twitter
		twitterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each row toggles on the user's current linked state, so the same tap links or
				// unlinks.
				if (!user.isTwitterLinked()) {
					connectToTwitter();
				} else {
					unlinkTwitter();
				}
				
			}
		});
		
		// Facebook listener
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				if (!user.isFacebookLinked()) {
					connectToFacebook();
				} else {	
					unLinkFacebook();
				}
				
			}
		});
		
		// Foursquare listener
		foursquareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!user.isFourSquareLinked()) {
					connectToFoursquare();
				} else {
					unLinkFoursquare();
				}
				
			}
		});
	}
	
	protected abstract void updatePage();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding the Facebook authorize flow never completes, so
		// connectToFacebook's listener would not run.
		if (requestCode == DEFAULT_AUTH_ACTIVITY_CODE) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}

		// When cropping changed the avatar, the user is reloaded from settings and the cached
		// 120-size picture is evicted, so the new image is fetched again.
		if (resultCode == Activity.RESULT_OK && croppingHandler != null) {
			croppingHandler.checkCroppingResult(requestCode, resultCode, data);
			if (croppingHandler.wasImageUpdated()) {
				croppingHandler.setbImageHasChanged(false);
				BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
				user = FenneVioApplication.getSettings().getUser();
				bitmaps.removeIfExists(user.getPictureUrl(User.PICTURE_120));
			}
		}
	}

	@Override
	protected void updateAfterLinkingUpdated() {
		updatePage();
	}

	private View.OnClickListener mNoThanksClickEvent= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns to the share screen that opened this one; otherwise it goes to the home
			// screen.
			if (fromShareActivity) {
				finish();
			} else {
				mActivityHelper.startHomeScreen();
			}
		}
	};
}
