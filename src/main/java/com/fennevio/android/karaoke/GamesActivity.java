/*
 * Shows the games screen. A go button opens the shuffle game, and the options menu offers a wallet
 * entry that requires login. Each resume attaches a rotate-zoom animation to the three game tiles.
 */
package com.fennevio.android.karaoke;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GamesActivity extends FenneVioActivity {

	private Button buttonGames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.games);

		View btnGames = findViewById(R.id.games);
		btnGames.setBackgroundResource(R.drawable.ic_games_hover);
		TextView textView = (TextView) findViewById(R.id.header_title);
		textView.setText(R.string.title_games);

		init();
	}

	private View.OnClickListener mGoShuffleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivityHelper.startShuffleActivity();
		}
	};

	private void init() {
		buttonGames = (Button) findViewById(R.id.btn_go);
		buttonGames.setOnClickListener(mGoShuffleClickListener);

	}

	/**
	 * The menu is cleared and re-inflated here as well as in onCreateOptionsMenu, so it is rebuilt
	 * each time before it is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// A logged-out user gets a dialog instead of the wallet; other items fall through to the
		// superclass.
		case R.id.wallet:
			// Check if logged in
			if ((user.isLoggedIn())) {
				mActivityHelper.startWalletScreen();
			} else {
				mDialogHandler.showNotLoggedInDialog();
			}
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One Animation instance is loaded and shared by all three layouts, so they animate with
		// the same timing. This runs on every resume, not only when the screen is first created.
		Animation anm = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_zoom);
		RelativeLayout rlRou = (RelativeLayout) findViewById(R.id.layout_duet_roulette);
		RelativeLayout rlDak = (RelativeLayout) findViewById(R.id.layout_darekoe);
		RelativeLayout rlShu = (RelativeLayout) findViewById(R.id.layout_karaoke_shuffle);
		rlShu.setAnimation(anm);
		rlDak.setAnimation(anm);
		rlRou.setAnimation(anm);
	}
}
