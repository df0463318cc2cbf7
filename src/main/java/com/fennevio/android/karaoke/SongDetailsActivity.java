/*
 * Shows the details of one queued karaoke performance, which arrives as a Parcelable Queue in the
 * launching Intent: performer name and picture, song title, key, artist, duration, applause count
 * and whether the performance is past or upcoming. onCreate binds the views and reads the Queue
 * and the FromHistory flag, then initData fills the views and starts two background commands,
 * karaoke stats and lyrics. Their handlers fill songcount and lyrics when the responses arrive.
 * The applaud and invite buttons run further commands whose handlers hide the button on success.
 * The lyrics tap passes along the Song held in the song field, which stays null until the lyrics
 * response succeeds.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.android.business.Queue;
import com.fennevio.android.business.Song;
import com.fennevio.android.business.User;
import com.fennevio.android.business.UserKaraokeStats;
import com.fennevio.android.command.AddTTFriendCommand;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetSongLyricsCommand;
import com.fennevio.android.command.GetUserKaraokeStatsCommand;
import com.fennevio.android.command.LikeAPerformanceCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.FenneVioUtil;

public class SongDetailsActivity extends FenneVioActivity {

	private TextView performingdetail;
	private TextView songcount;
	private TextView performerName;
	private TextView lyrics;
	private TextView songName;
	private TextView artistName;
	private TextView songKey;
	private TextView duration;
	private TextView applauding;
	private Queue queue;
	private Button btnInvite;
	private Button btnApplaud;
	private ImageView img_user;
	private Song song;
	private RelativeLayout layout_lyrics;
	private boolean fromHistory;

	/**
	 * Builds "sang N song(s) in M location(s)", choosing singular or plural from each count, and
	 * prefixes "You " when the logged-in user's stage name equals the performer's, ignoring case.
	 * For example, 3 songs in 1 location gives "sang 3 songs in 1 location". If either count is
	 * below 1, none of the four branches matches and songcount keeps its previous text.
	 */
	private CommandHandler mGetUserkaraokeStatsHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse response) {
			if (!response.isError()) {
				UserKaraokeStats karaokeStats = response.getUserKaraokeStats();
				if (karaokeStats != null) {
					// Reloads the inherited user from settings before the stage names are
					// compared.
					user = FenneVioApplication.getSettings().getUser();
					String namePrefix = "";
					if (user.getStageName() != null
							&& queue.getUser() != null
							&& queue.getUser().getStageName() != null) {
						if (user.getStageName().equalsIgnoreCase(
								queue.getUser().getStageName()))
							namePrefix = namePrefix + "You ";
					}

					if ((karaokeStats.getSongsSang() == 1)
							&& (karaokeStats.getNbLocationPerformed() == 1)) {
						songcount.setText(namePrefix + "sang "
								+ karaokeStats.getSongsSang() + " song in "
								+ karaokeStats.getNbLocationPerformed()
								+ " location");

					} else if ((karaokeStats.getSongsSang() == 1)
							&& (karaokeStats.getNbLocationPerformed() > 1)) {

						songcount.setText(namePrefix + "sang "
								+ karaokeStats.getSongsSang() + " song in "
								+ karaokeStats.getNbLocationPerformed()
								+ " locations");

					} else if ((karaokeStats.getSongsSang() > 1)
							&& (karaokeStats.getNbLocationPerformed() > 1)) {

						songcount.setText(namePrefix + "sang "
								+ karaokeStats.getSongsSang() + " songs in "
								+ karaokeStats.getNbLocationPerformed()
								+ " locations");

					} else if ((karaokeStats.getSongsSang() > 1)
							&& (karaokeStats.getNbLocationPerformed() == 1)) {

						songcount.setText(namePrefix + "sang "
								+ karaokeStats.getSongsSang() + " songs in "
								+ karaokeStats.getNbLocationPerformed()
								+ " location");
					}
				}
			} else {
				showError(response.getErrorMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songdetails);

		// Marks the songs-queue icon as selected while this screen is shown.
		this.findViewById(R.id.songs_queue).setBackgroundResource(
				R.drawable.ic_songsqueue_hover);
		((TextView) (findViewById(R.id.header_title)))
				.setText(R.string.title_songdetails);
		performerName = (TextView) this.findViewById(R.id.name_performer);
		img_user = (ImageView) this.findViewById(R.id.img_user);
		lyrics = (TextView) this.findViewById(R.id.text_lyrics);
		layout_lyrics = (RelativeLayout) this.findViewById(R.id.layout_lyrics);
		songcount = (TextView) this.findViewById(R.id.text_songs_locations);
		songName = (TextView) this.findViewById(R.id.name_songs);
		artistName = (TextView) this.findViewById(R.id.text_artist);
		songKey = (TextView) this.findViewById(R.id.text_songkey);
		duration = (TextView) this.findViewById(R.id.text_duration);
		applauding = (TextView) this.findViewById(R.id.text_applauding);
		btnInvite = (Button) this.findViewById(R.id.btn_invite);
		btnApplaud = (Button) this.findViewById(R.id.btn_applaud);
		performingdetail = (TextView) this.findViewById(R.id.is_performing);

		Intent intent = getIntent();

		// Defaults to false; when true, initData hides the applaud controls after every other
		// visibility rule has run.
		fromHistory = intent.getBooleanExtra("FromHistory", false);

		Bundle queuedetail = intent.getExtras();
		if (queuedetail != null) {
			// queue stays null when there are no extras or the key is absent, and initData then
			// leaves every view untouched.
			queue = (Queue) queuedetail.getParcelable("com.fennevio.android.karaoke.queue");

		}

		// Sets the first invite visibility; initData overrides it from the performer's
		// relationship when a user is attached.
		if (queue != null && queue.getUser() != null) {
			btnInvite.setVisibility(View.VISIBLE);
		} else {
			btnInvite.setVisibility(View.GONE);
		}

		initData();

	}

	private void initData() {

		if (queue != null) {

			if (queue.getUser() != null) {
				String firstName = queue.getUser().getFirstName();
				String lastName = queue.getUser().getLastName();

				// Uses the full name when both parts are non-blank, then whichever part is
				// non-blank, and otherwise the stage name. For example, first "Ann" and last "  "
				// gives "Ann".
				if (firstName != null && firstName.trim().length() > 0
						&& lastName != null && lastName.trim().length() > 0) {
					performerName.setText(firstName + " " + lastName);
				} else if (firstName != null && firstName.trim().length() > 0
						&& (lastName == null || (lastName != null && lastName.trim().length() == 0))) {
					performerName.setText(queue.getUser().getFirstName());
				} else if ((firstName == null || ((firstName != null && firstName.trim().length() == 0)))
						&& lastName != null && lastName.trim().length() > 0) {
					performerName.setText(queue.getUser().getLastName());
				} else {
					performerName.setText(queue.getUser().getStageName());
				}
			} else {
				// With no User object, the queue's plain performer string is shown instead.
				performerName.setText(queue.getPerformer());
			}

			if (queue.getUser() != null) {
				BitmapManager bmpManager = FenneVioApplication
						.getBitmapManager();

				// Loads the performer's picture into img_user off the main thread.
				bmpManager.fetchBitmapOnThread(queue.getUser()
						.getPictureUrl(User.PICTURE_120), img_user, User.PICTURE_67_DIP_SIZE);
			}

			songName.setText(queue.getSong() != null ? queue.getSong().getTitle() : "");
			// The stats request starts here, and its handler writes songcount later, whenever the
			// response comes back.
			invokeGetUserKaraokeStatsCommand();
			songKey.setText(queue.getSongKey());

			// An ETA containing "-" counts as a past performance, so the past tense is used. With
			// zero likes neither branch runs, so the text is left unchanged.
			if (queue.getEta().contains("-")) {
				if (queue.getLikes().length == 1) {
					applauding.setText(queue.getLikes().length
							+ " person applauded");
				} else if (queue.getLikes().length > 1) {
					applauding.setText(queue.getLikes().length
							+ " people applauded");
				}
			} else {
				if (queue.getLikes().length == 1) {
					applauding.setText(queue.getLikes().length
							+ " person applauding");
				} else if (queue.getLikes().length > 1) {
					applauding.setText(queue.getLikes().length
							+ " people applauding");
				}
			}

			if (queue.getSong() != null) {
				this.artistName.setText(queue.getSong().getArtist().getName());

				this.duration
						.setText(String.valueOf((queue.getSong().getFormattedLength())));

				// A positive ETA means the song is still upcoming, so applause is hidden. An ETA
				// of zero or less without "-" leaves the status text as it is.
				int eta = FenneVioUtil.convertStringToInt(queue.getEta());
				if (queue.getEta().contains("-")) {
					performingdetail.setText(R.string.past_performance_display);
				} else if (eta > 0) {
					performingdetail
							.setText(R.string.upcoming_performance_display);
					btnApplaud.setVisibility(View.GONE);
					applauding.setVisibility(View.GONE);
				}
			}
			if (queue.getUser() != null) {
				// Offers the invite only when the relationship is "none", ignoring case.
				if ("none".equalsIgnoreCase(queue.getUser().getRelationship())) {
					btnInvite.setVisibility(View.VISIBLE);
				} else {
					btnInvite.setVisibility(View.GONE);
				}
			}
			layout_lyrics.setOnClickListener(lyricsClickListener);

			btnInvite.setOnClickListener(inviteAsFriendClickListener);

			btnApplaud.setOnClickListener(applaudClickListener);

			// likeflag hides the applaud controls when the current user's id is already in the
			// likes or the performance is upcoming. For example, with id 42 and likes {"7","42"}
			// the controls are hidden.
			boolean likeflag = false;

			String likes[] = queue.getLikes();
			if (likes != null) {

				for (int i = 0; i < likes.length; i++) {

					if (likes[i].equalsIgnoreCase(String.valueOf(user.getId()))) {

						likeflag = true;

						break;
					}

				}

			}

			int futureEta = FenneVioUtil.convertStringToInt(queue.getEta());

			if (futureEta > 0) {
				likeflag = true;
			}

			if (!likeflag) {
				btnApplaud.setVisibility(View.VISIBLE);
				applauding.setVisibility(View.VISIBLE);
			} else {
				btnApplaud.setVisibility(View.GONE);
				applauding.setVisibility(View.GONE);
			}
			// A screen opened from history never offers applause, whatever the checks above
			// decided.
			if (fromHistory) {
				btnApplaud.setVisibility(View.GONE);
				applauding.setVisibility(View.GONE);
			}

			setupFooter();

			// The lyrics response later sets the song field used by the lyrics tap.
			invokeGetSongLyricsCommand();
		}
	}

	/**
	 * The method to invoke the GetUserKaraokeStats Request
	 */
	private void invokeGetUserKaraokeStatsCommand() {
		// Create a command object
		if (queue.getUser() != null && queue.getUser().getId() != 0) {

			// The performer's stats are requested only when the performer has a non-zero id, so
			// otherwise songcount is never filled. Both the performer and the viewing user are
			// passed in.
			GetUserKaraokeStatsCommand mGetUserKaraokeStatsCommand = new GetUserKaraokeStatsCommand(
					this, mGetUserkaraokeStatsHandler, queue.getUser(), user);
			// Execute the command
			mGetUserKaraokeStatsCommand.execute();
		}
	}

	/**
	 * The method is listener for Lyrics tab.
	 **/
	private View.OnClickListener lyricsClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Passes null for the song if the lyrics response has not arrived or has failed, and a
			// null title when the queue has no song.
			mActivityHelper.startLyricsActivity(song, queue.getSong() != null ? queue.getSong().getTitle() : null);
		}
	};

	/**
	 * The method is Listener for ApplaudButton
	 **/
	private View.OnClickListener applaudClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			invokeApplaudCommand();

		}
	};
	/**
	 * The method is Listener for AddFriendButton
	 **/

	private View.OnClickListener inviteAsFriendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Disabling the button stops repeat requests while one is pending; the error handler
			// turns it back on.
			btnInvite.setEnabled(false);

			invokeAddFriendCommand();

		}
	};

	/**
	 * On success the applaud button is hidden and the count is taken from the likes list in the
	 * response rather than from the queue's local array. The tense follows the same "-" ETA rule
	 * as initData.
	 */
	CommandHandler likeAPerformanceCommandHandler = new CommandHandler() {
		@Override
		public void onPostExecute(FenneVioApiResponse response) {
			if (response.isError()) {
				showError(response.getErrorMessage());
			} else {
				btnApplaud.setVisibility(View.GONE);

				if (queue.getEta().contains("-")) {
					if (response.getLikes().size() == 1) {
						applauding.setText(response.getLikes().size()
								+ " person applauded");
					} else if (response.getLikes().size() > 1) {
						applauding.setText(response.getLikes().size()
								+ " people applauded");
					}
				} else {
					if (response.getLikes().size() == 1) {
						applauding.setText(response.getLikes().size()
								+ " person applauding");
					} else if (response.getLikes().size() > 1) {
						applauding.setText(response.getLikes().size()
								+ " people applauding");
					}

				}
			}
		}
	};

	/**
	 * The method to invoke the ApplaudCommand
	 */

	private void invokeApplaudCommand() {
		// Check for userCheckin, location and deviceId is present or not
		if (user.getCheckin() != null && user.getCheckin().getLocation() != null
				&& user.getCheckin().getDeviceId() != null && user.getCheckin().getDeviceId().length() > 0) {

			// The device id is stored as a string and must parse as a number for Long.valueOf.
			long locId = user.getCheckin().getLocation().getLocationId();
			Long deviceId = Long.valueOf(user.getCheckin().getDeviceId());

			// Create instance of likeAPerformance command and execute it
			LikeAPerformanceCommand likeCommand = new LikeAPerformanceCommand(
					(FenneVioActivity) mActivityHelper.mActivity,
					likeAPerformanceCommandHandler, user,
					locId, deviceId, queue.getId());
			likeCommand.execute();

		} else {
			// Without a check-in, a location or a non-empty device id, no like request is sent.
			showError("DeviceId Not Available");
		}

	}

	CommandHandler addFriendCommandHandler = new CommandHandler() {
		@Override
		public void onPostExecute(FenneVioApiResponse response) {
			if (response.isError()) {
				btnInvite.setEnabled(true);
				showError(response.getErrorMessage());
			} else {
				// After a successful request the invite stays hidden, so it cannot be sent twice
				// from this screen.
				btnInvite.setVisibility(View.GONE);
				Toast.makeText(SongDetailsActivity.this,
						"Friend Request Sent", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The method to invoke the AddFriendCommand
	 */

	private void invokeAddFriendCommand() {

		// Does nothing when no performer user is attached.
		if (queue != null && queue.getUser() != null) {
			AddTTFriendCommand addFriendCommand = new AddTTFriendCommand(this,
					addFriendCommandHandler, queue.getUser().getId(), user);
			addFriendCommand.execute();
		}

	}

	/* Handler for the song lyrics response */
	CommandHandler songLyricsCommandHandler = new CommandHandler() {
		@Override
		public void onPostExecute(FenneVioApiResponse response) {
			if (response.isError()) {
				showError(response.getErrorMessage());

			} else {

				Song mSong = response.getSongLyrics();
				if (mSong != null) {

					lyrics.setText("" + mSong.getLyrics());
					// Keeps the returned Song so the lyrics tap can hand it on.
					song = mSong;
				} else {
					showError("Song does not exist");
				}
			}
		}
	};

	/**
	 * The method to invoke the SongLyrics command here.
	 */

	private void invokeGetSongLyricsCommand() {
		// With no song in the queue no request is made, and the lyrics tap will pass a null song.
		if (queue.getSong() != null) {
			GetSongLyricsCommand command = new GetSongLyricsCommand(this,
					songLyricsCommandHandler, user,
					queue.getSong().getId());
			command.execute();
		} else {
			showError("Song does not exist");
		}
	}
}
