/*
 * Tests the karaoke shuffle game. The screen fills a song wheel and an artist wheel and spins them
 * on a button press or an accelerometer shake; its select button opens the chosen song. setUp
 * registers an accelerometer with Robolectric's sensor manager so the screen has one to listen to,
 * and shake sends one strong event to the listeners. The second test counts AsyncTask submissions,
 * to show that repeated shakes during a load ask only once, and checks that the listener follows
 * pause and resume.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Song;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class KaraokeShuffleActivityTest extends WithApiServer {

	private SensorManager sensors;

	@Before
	public void setUp() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without this sensor, getDefaultSensor for the accelerometer would find nothing to
		// register a listener on or to send events from.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Reads the tag of each item view, built with null convertView and parent; the tags hold the
	 * Song or Artist objects.
	 */
	private static List<Object> items(WheelView wheel) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
			items.add(wheel.getViewAdapter().getItem(i, null, null).getTag());
		}
		return items;
	}

	@Test
	public void shuffleSpinsRandomSongsAndArtistsAgainOnAShakeAndSelectOpensTheSong() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.games).performClick();
		GamesActivity games = AppTestSupport.next(home, GamesActivity.class);
		games.findViewById(R.id.btn_go).performClick();
		KaraokeShuffleActivity shuffle = AppTestSupport.next(games, KaraokeShuffleActivity.class);
		WheelView songs = (WheelView) shuffle.findViewById(R.id.song_wheeler);
		WheelView artists = (WheelView) shuffle.findViewById(R.id.artist_wheeler);
		AppTestSupport.waitFor(() -> songs.getViewAdapter() != null);
		// The test server's pick gives eight songs and six artists.
		assertEquals(8, items(songs).size());
		assertTrue(items(songs).stream().allMatch(s -> s instanceof Song));
		assertEquals(6, items(artists).size());
		assertTrue(items(artists).stream().allMatch(a -> a instanceof Artist));

		// the button spins both wheels; they come to rest on the stand-in's chosen song, the first, and its artist
		shuffle.findViewById(R.id.btn_shuffle).performClick();
		// The select panel shows as soon as the spin starts, before the wheels stop.
		assertEquals(View.VISIBLE, shuffle.findViewById(R.id.layout_btn_shuffle_select).getVisibility());
		// 15 seconds of looper time let the spin animation settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, songs.getCurrentItem());
		// The artist wheel must stop on the artist of song 0; they are compared by name.
		assertEquals(((Song) items(songs).get(0)).getArtist().getName(), ((Artist) items(artists).get(artists.getCurrentItem())).getName());

		// a shake asks the stand-in for a new pick and spins again
		WheelViewAdapter first = songs.getViewAdapter();
		shake();
		AppTestSupport.waitFor(() -> songs.getViewAdapter() != first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, songs.getCurrentItem());
		assertEquals(((Song) items(songs).get(0)).getArtist().getName(), ((Artist) items(artists).get(artists.getCurrentItem())).getName());

		Song chosen = (Song) items(songs).get(0);
		shuffle.findViewById(R.id.btn_shuffle_select).performClick();
		SearchSongDetails details = AppTestSupport.next(shuffle, SearchSongDetails.class);
		assertEquals(chosen.getTitle(), text(details, R.id.name_songs));
	}

	@Test
	public void shakesWhileAPickLoadsAskOnceAndAreNotListenedToWhileTheScreenIsAway() throws Exception {
		AppTestSupport.startApp();
		// Built directly instead of through the games screen; startApp above still runs first.
		ActivityController<KaraokeShuffleActivity> screen = Robolectric.buildActivity(KaraokeShuffleActivity.class).setup();
		WheelView songs = (WheelView) screen.get().findViewById(R.id.song_wheeler);
		AppTestSupport.waitFor(() -> songs.getViewAdapter() != null);
		screen.get().findViewById(R.id.btn_shuffle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

		AtomicInteger requests = new AtomicInteger();
		// Every task the screen executes is counted, then handed to the serial executor so it
		// still runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			requests.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(task);
		});
		for (int i = 0; i < 3; i++) {
			shake();
		}
		// No looper time passes between the three shakes, so only one request went out while the
		// first was still loading.
		assertEquals(1, requests.get());

		screen.pause();
		// Pausing removes the screen as a sensor listener, and resuming adds it back.
		assertFalse(shadowOf(sensors).hasListener(screen.get()));
		screen.resume();
		assertTrue(shadowOf(sensors).hasListener(screen.get()));
	}

	private void shake() {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 20, 20, 9.8f }).build());
	}
}
