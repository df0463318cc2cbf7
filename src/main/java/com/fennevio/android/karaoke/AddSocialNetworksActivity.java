/*
 * Offers links to the social networks the user has not linked yet. Each time the page is updated,
 * the stored user is read again. For each linked network, its button and link layout are hidden.
 * When Facebook, Twitter and Foursquare are all linked, there is nothing left to offer, so it
 * opens the home screen and finishes.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 ******************************************************************************
 ** The activity that shows the social networks images of social networks *****
 ** that the user can link too. 											 *****
 ******************************************************************************
 */

public class AddSocialNetworksActivity extends SocialNetworkListActivity{ 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the home button as the selected one with its hover image.
		View selctedbtn = findViewById(R.id.home);
		selctedbtn.setBackgroundResource(R.drawable.ic_home_hover);
	}


	@Override
	protected void updatePage() {

		// Reloaded from settings on each update so that newly linked networks are reflected.
		user = FenneVioApplication.getSettings().getUser(); 
		boolean	 isfaceLinked =false,isFourSquareLinked = false,isTwitterLinked = false;

		if(user.isFacebookLinked()){
			isfaceLinked = true;
			facebookBtn.setVisibility(View.GONE);	
			findViewById(R.id.layout_link_facebook).setVisibility(View.GONE);
		}

		if(user.isTwitterLinked()){
			isTwitterLinked = true;
			twitterBtn.setVisibility(View.GONE);
			findViewById(R.id.layout_link_twitter).setVisibility(View.GONE);
		}


		if(user.isFourSquareLinked()){
			isFourSquareLinked = true;
			foursquareBtn.setVisibility(View.GONE);	
			findViewById(R.id.layout_link_foursquare).setVisibility(View.GONE);
		}


		// All three linked: go home and finish, so back does not return to an empty page.
		if(isfaceLinked && isFourSquareLinked && isTwitterLinked){
			Intent i = new Intent(this, HomeActivity.class); 
			startActivity(i);
			finish();
		}

	}

}
