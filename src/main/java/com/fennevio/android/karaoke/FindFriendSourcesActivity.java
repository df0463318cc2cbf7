/*
 * Lets the user pick where to find friends: a search inside the app, Facebook or Twitter. If the
 * chosen network is not linked to the user, a dialog offers to link it. When linking returns
 * through onActivityResult, the user is reloaded from the application settings, so the next tap
 * goes straight to SocialSearchActivity. That activity gets an isTwitter flag that tells it which
 * network to search.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class FindFriendSourcesActivity extends SocialConnectActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the superclass's
		// onCreate runs; flurryId, set after, is not.
		schemaName = "find_friends";
		super.onCreate(savedInstanceState);
		flurryId = "friends_source_selection";
		// The layout is inflated into the view field, and setupFooter is called before it becomes
		// the content view.
		view = (ViewGroup) View.inflate(this, R.layout.find_more_friends, null);
		setupFooter();
		setContentView(view);
		
		View btnHome = findViewById(R.id.home);
		btnHome.setBackgroundResource(R.drawable.ic_home_hover);
    	TextView textView = (TextView)findViewById(R.id.header_title);
        textView.setText(R.string.add_friends_social_network_title);

	}

	public void onMYTTSearchClick(View v) {
		startActivity(new Intent(this, MyttUserSearchActivity.class));
	}

	public void onFacebookSearchClick(View v) {
		if (!user.isFacebookLinked()) {
			// Show alert in case the guest is not linked to Facebook
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage(getText(R.string.facebook_add_title)).setCancelable(true);

			AlertDialog alert = alt_bld.create();
			alert.setCancelable(true);

			// OK logs an analytics event and starts Facebook linking; Cancel only dismisses the
			// dialog.
			alert.setButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FlurryAgent.onEvent("link_facebook_click");
					connectToFacebook();
				}
			});

			alert.setButton2(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.show();

		} else {
			Intent intent = new Intent(this, SocialSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isTwitter", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void onTwitterSearchClick(View v) {
		if (!user.isTwitterLinked()) {
			// Show alert in case the guest is not linked to twitter
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage("Add Twitter    ").setCancelable(true);

			AlertDialog alert = alt_bld.create();
			alert.setCancelable(true);

			alert.setButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FlurryAgent.onEvent("link_twitter_click");
					connectToTwitter();
				}
			});

			alert.setButton2(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.show();

		} else {
			Intent intent = new Intent(this, SocialSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isTwitter", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void updateAfterLinkingUpdated() {
		user = FenneVioApplication.getSettings().getUser();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two checks are independent. The Facebook auth code is passed to the SDK's
		// authorizeCallback, and a link or unlink result refreshes the cached user.
		if (requestCode == DEFAULT_AUTH_ACTIVITY_CODE) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}

		if (requestCode == LINKED_TO_SOCIAL || requestCode == UNLINKED_TO_SOCIAL) {
			updateAfterLinkingUpdated();
		}
	}

}
