/*
 * Launches the app's screens. The start methods build an explicit Intent for the target activity,
 * attach any extras, store it in mCurrentIntent and start it through mContext. getIntent hands
 * back the intent from the latest such call, so a caller can inspect what was last launched.
 * Extras travel under string keys that the receiving activity must read with the same key and
 * type, and some keys carry different payloads for different screens. No intent here sets
 * FLAG_ACTIVITY_NEW_TASK, so mContext should be an Activity context.
 */
package com.fennevio.android.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.Song;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.karaoke.AddSocialNetworksActivity;
import com.fennevio.android.karaoke.EditAccountActivity;
import com.fennevio.android.karaoke.EventDetailsActivity;
import com.fennevio.android.karaoke.EventsActivity;
import com.fennevio.android.karaoke.ForgotPasswordActivity;
import com.fennevio.android.karaoke.GamesActivity;
import com.fennevio.android.karaoke.HomeActivity;
import com.fennevio.android.karaoke.KaraokeShuffleActivity;
import com.fennevio.android.karaoke.Lineup;
import com.fennevio.android.karaoke.LocationsActivity;
import com.fennevio.android.karaoke.LocationsDetails;
import com.fennevio.android.karaoke.LyricsActivity;
import com.fennevio.android.karaoke.ManualCheckInActivity;
import com.fennevio.android.karaoke.MyFriendsActivity;
import com.fennevio.android.karaoke.PromoCodesActivity;
import com.fennevio.android.karaoke.RegisterStep1Activity;
import com.fennevio.android.karaoke.SearchCuratedArtist;
import com.fennevio.android.karaoke.SearchCuratedSongBooks;
import com.fennevio.android.karaoke.SearchCuratedSongs;
import com.fennevio.android.karaoke.SearchMusicActivity;
import com.fennevio.android.karaoke.SearchSongDetails;
import com.fennevio.android.karaoke.SearchSongsDetailedActivity;
import com.fennevio.android.karaoke.SettingsActivity;
import com.fennevio.android.karaoke.SongDetailsActivity;
import com.fennevio.android.karaoke.WalletActivity;

import java.util.ArrayList;

public class PreActivityHelper {

	/**
	 * Serves both as the package context of every Intent and as the launcher that starts it.
	 */
	private Context mContext;
	/**
	 * Replaced by every start call that builds an intent, and null until the first one.
	 */
	private Intent mCurrentIntent;
	/**
	 * Public and set by the constructor. The start methods launch through mContext, not through
	 * this field.
	 */
	public Activity mActivity;

	public PreActivityHelper(Context context, Activity activity) {
		this.mContext = context;
		mActivity = activity;
	}

	/**
	 * Returns the same object that was started. The intent is handed to the system at launch, so
	 * changing it afterwards does not reach the running screen.
	 */
	public Intent getIntent() {
		return mCurrentIntent;
	}

	public void startCuratedSongActivity() {
		mCurrentIntent = new Intent(mContext, SearchCuratedSongs.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startCuratedSongActivity(String query,
			ArrayList<Song> songsList) {
		mCurrentIntent = new Intent(mContext, SearchCuratedSongs.class);
		// A null query adds no extra, but an empty one is still added. The resultSet overloads
		// below skip empty queries as well.
		if (query != null) {
			mCurrentIntent.putExtra("searchQuery", query);
		}
		// A null or empty list adds nothing. A non-empty ArrayList goes through the Serializable
		// overload of putExtra, so the receiver reads it with getSerializableExtra.
		if (songsList != null && songsList.size() > 0) {
			mCurrentIntent.putExtra("com.fennevio.android.song",
					songsList);
		}
		mContext.startActivity(mCurrentIntent);
	}

	public void startCuratedSongBooksActivity() {
		mCurrentIntent = new Intent(mContext, SearchCuratedSongBooks.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startCuratedSongBooksActivity(String resultSet, String query) {

		mCurrentIntent = new Intent(mContext, SearchCuratedSongBooks.class);
		// resultSet is a String here. startSearchSongDetailsActivity puts a SongsExtra under the
		// same key, so each receiver must read the type it expects.
		if (resultSet != null) {
			mCurrentIntent.putExtra("resultSet", resultSet);
		}
		if (query != null && query.length() > 0) {
			mCurrentIntent.putExtra("searchQuery", query);
		}

		mContext.startActivity(mCurrentIntent);
	}

	public void startCuratedArtistActivity() {
		mCurrentIntent = new Intent(mContext, SearchCuratedArtist.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startCuratedArtistActivity(String resultSet, String query) {

		mCurrentIntent = new Intent(mContext, SearchCuratedArtist.class);
		if (resultSet != null) {
			mCurrentIntent.putExtra("resultSet", resultSet);
		}
		if (query != null && query.length() > 0) {
			mCurrentIntent.putExtra("searchQuery", query);
		}

		mContext.startActivity(mCurrentIntent);
	}

	public void startCuratedArtistActivity(String query,
			ArrayList<Artist> artistList) {
		mCurrentIntent = new Intent(mContext, SearchCuratedArtist.class);
		// This overload uses the artistQuery key, not searchQuery. SearchCuratedArtist therefore
		// finds the query under a different name depending on which overload started it.
		if (query != null) {
			mCurrentIntent.putExtra("artistQuery", query);
		}

		if (artistList != null && artistList.size() > 0) {
			mCurrentIntent.putExtra(
					"com.fennevio.android.artist", artistList);
		}
		mContext.startActivity(mCurrentIntent);
	}

	public void startForgetPasswordScreen() {
		mCurrentIntent = new Intent(mContext, ForgotPasswordActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startWalletScreen() {
		mCurrentIntent = new Intent(mContext, WalletActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startManualCheckInScreen() {
		mCurrentIntent = new Intent(mContext, ManualCheckInActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startLinkAccountScreen() {
	}

	public void startSignupScreen() {
		mCurrentIntent = new Intent(mContext, RegisterStep1Activity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startGamesActivity() {
		mCurrentIntent = new Intent(mContext, GamesActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startShuffleActivity() {
		mCurrentIntent = new Intent(mContext, KaraokeShuffleActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startSettingScreen() {
		mCurrentIntent = new Intent(mContext, SettingsActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startSearchMusicScreen() {
		mCurrentIntent = new Intent(mContext, SearchMusicActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startMyFriendsListScreen() {
		mCurrentIntent = new Intent(mContext, MyFriendsActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startHomeScreen() {
		mCurrentIntent = new Intent(mContext, HomeActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startEventsScreen() {
		mCurrentIntent = new Intent(mContext, EventsActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startEventDetailsScreen() {
		mCurrentIntent = new Intent(mContext, EventDetailsActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startAddSocialNetworkActivity() {
		mCurrentIntent = new Intent(mContext, AddSocialNetworksActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startLocationsActivity() {
		mCurrentIntent = new Intent(mContext, LocationsActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startLocationsActivity(SongsExtra song) {
		mCurrentIntent = new Intent(mContext, LocationsActivity.class);
		// The receiver must look up this exact key text, spaces included, to get the song back.
		mCurrentIntent.putExtra("has to add to line yp", song);
		mContext.startActivity(mCurrentIntent);
	}

	public void startLocationsDetailsActivity() {
		mCurrentIntent = new Intent(mContext, LocationsDetails.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startSongsQueueActivity() {
		mCurrentIntent = new Intent(mContext, Lineup.class);
		mContext.startActivity(mCurrentIntent);
	}

	public void startSongDetailsActivity(Queue queue) {
		mCurrentIntent = new Intent(mContext, SongDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The Queue travels as a Parcelable inside a Bundle, and putExtras merges that Bundle into
		// the intent.
		bundle.putParcelable("com.fennevio.android.karaoke.queue", queue);
		mCurrentIntent.putExtras(bundle);
		mContext.startActivity(mCurrentIntent);
	}

	public void startSongDetailsFromHistoryActivity(Queue queue) {
		mCurrentIntent = new Intent(mContext, SongDetailsActivity.class);
		// putExtras adds the bundle's entries to the existing extras, so FromHistory stays
		// alongside the queue.
		mCurrentIntent.putExtra("FromHistory", true);
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.fennevio.android.karaoke.queue", queue);
		mCurrentIntent.putExtras(bundle);
		mContext.startActivity(mCurrentIntent);
	}

	public void startSearchSongDetailsActivity(SongsExtra e) {
		mCurrentIntent = new Intent(mContext, SearchSongDetails.class);
		mCurrentIntent.putExtra("resultSet", e);
		mContext.startActivity(mCurrentIntent);
	}

	public void startLyricsActivity(Song song, String song_name) {
		mCurrentIntent = new Intent(mContext, LyricsActivity.class);
		Bundle bundle = new Bundle();
		// Same key as the song lists above, but here it holds a single Parcelable Song, so
		// LyricsActivity reads it with getParcelable.
		bundle.putParcelable("com.fennevio.android.song", song);
		bundle.putString("song_name", song_name);
		mCurrentIntent.putExtras(bundle);
		mContext.startActivity(mCurrentIntent);
	}

	public void startStartDetailScreen(ArrayList<Song> songs, String query) {
		mCurrentIntent = new Intent(mContext, SearchSongsDetailedActivity.class);
		// Stored as a parcelable list, unlike the Serializable song lists above. This method
		// builds, stores and starts the intent; getIntent() returns it.
		mCurrentIntent.putParcelableArrayListExtra(
				"com.fennevio.android.song", songs);
		// Added even when null, unlike the curated-search overloads.
		mCurrentIntent.putExtra("searchQuery", query);
		mContext.startActivity(mCurrentIntent);
	}

	public void startPromoActivity() {
		mCurrentIntent = new Intent(mContext, PromoCodesActivity.class);
		mContext.startActivity(mCurrentIntent);
	}
	
	public void startEditAccountScreen() {
		mCurrentIntent = new Intent(mContext, EditAccountActivity.class);
		mContext.startActivity(mCurrentIntent);
	}

}
