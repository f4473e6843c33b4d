/*
 * Robolectric tests of playback through ChelseaService and the ChelseaMediaController screen.
 * Before each test the service is created in-process, its binder is registered as the answer to
 * bindService for the IPodcastService intent, and two stream addresses are given ten-minute shadow
 * media. A test stores episodes through insert and drives the service directly, through a Proxy,
 * or through the screen's buttons. It advances the paused main looper with idle so that preparing,
 * playback and the screen's one-second refresh take place. The checks cover positions, the times
 * shown, the notification and failure cases.
 */
package com.renmezo.openallrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renmezo.podcast.AppTest;
import com.renmezo.podcast.PodcastApp;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTest {

	private static final String URL1 = "http://media.test/episode1.mp3";
	private static final String URL2 = "http://media.test/episode2.mp3";

	private Application app;
	private IBinder binder;
	private IPodcastService service;

	@Before
	public void registerServiceAndStreams() {
		app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(IPodcastService.class.getName()).setPackage(app.getPackageName());
		binder = Robolectric.setupService(ChelseaService.class).onBind(bind);
		// bindService with an equal intent then delivers this same binder, so the screen and the
		// test control one service instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, ChelseaService.class), binder);
		service = IPodcastService.Stub.asInterface(binder);
		for (String url : new String[] {URL1, URL2}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
	}

	private static int store(String title, String url) {
		// parseId takes the trailing number of the inserted row's uri as the episode id.
		return (int) ContentUris.parseId(insert(PodcastApp.PODCASTS_URI, title, "About " + title, url));
	}

	private Intent episode(int id, String title, String url) {
		return new Intent(app, ChelseaMediaController.class).putExtra("_id", id)
				.putExtra("title", title).putExtra("description", "About " + title).putExtra("url", url);
	}

	private ChelseaMediaController open(int id, String title, String url) {
		ChelseaMediaController screen = Robolectric.buildActivity(ChelseaMediaController.class, episode(id, title, url))
				.setup().get();
		// Runs the tasks already due on the main looper, such as the screen's connection to the
		// service, without moving the clock.
		idle(Duration.ZERO);
		return screen;
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void playAndPauseAnEpisodeFromThePlayerScreen() throws Exception {
		int id = store("Show - Episode 1", URL1);
		ChelseaMediaController screen = open(id, "Show - Episode 1", URL1);
		// The screen is expected to break the title after its dash.
		assertEquals("Show -\nEpisode 1", ((TextView) screen.findViewById(R.id.podcastTitle)).getText().toString());

		screen.findViewById(R.id.pause).performClick();
		idle(Duration.ofSeconds(3));
		assertTrue(service.isMusicPlaying(id));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Show - Episode 1",
				shadowOf(shadowOf(notifications).getNotification(R.string.local_service_label)).getContentText());
		SeekBar bar = (SeekBar) screen.findViewById(R.id.mediacontroller_progress);
		TextView time = (TextView) screen.findViewById(R.id.time_current);
		int progress = bar.getProgress();
		CharSequence shown = time.getText().toString();
		// After 3 s of playback, the current time has moved off 0:00.
		assertNotEquals("0:00", shown);
		idle(Duration.ofSeconds(2));
		assertTrue(bar.getProgress() > progress);
		assertNotEquals(shown, time.getText().toString());
		// The end time is the 600000 ms duration set up for URL1.
		assertEquals("10:00", ((TextView) screen.findViewById(R.id.time)).getText().toString());

		screen.findViewById(R.id.pause).performClick();
		assertFalse(service.isMusicPlaying(id));
		int paused = service.getPosition();
		idle(Duration.ofSeconds(2));
		// While paused, two more seconds leave the position where it was.
		assertEquals(paused, service.getPosition());
	}

	@Test
	public void seekButtonsStepWithinTheEpisode() throws Exception {
		int id = store("First", URL1);
		ChelseaMediaController screen = open(id, "First", URL1);
		screen.findViewById(R.id.pause).performClick();
		idle(Duration.ofSeconds(2));
		int before = service.getPosition();
		screen.findViewById(R.id.ffwd).performClick();
		idle(Duration.ZERO);
		// Exactly 15000 more, because the clock does not advance between reading before and the
		// click.
		assertEquals(before + 15000, service.getPosition());
		// From about 17000 ms, the first rewind lands near 2000 and the second would go below
		// zero, so it is clamped to 0.
		for (int i = 0; i < 2; i++) {
			screen.findViewById(R.id.rew).performClick();
			idle(Duration.ZERO);
		}
		assertEquals(0, service.getPosition());
	}

	@Test
	public void theSamePausedEpisodeResumesAndAnotherLoadsAnew() throws Exception {
		int first = store("First", URL1);
		int second = store("Second", URL2);
		service.playPodcast(first);
		idle(Duration.ofSeconds(5));
		service.pauseMusic();
		int paused = service.getPosition();
		assertTrue(paused >= 4000);

		service.playPodcast(first);
		idle(Duration.ofSeconds(1));
		// Resuming the paused episode continues from where it stopped instead of restarting at 0.
		assertTrue(service.getPosition() >= paused + 1000);

		service.playPodcast(second);
		idle(Duration.ofSeconds(1));
		assertEquals(second, service.getPodcastIndex());
		assertTrue(service.isMusicPlaying(second));
		// A different episode starts from its beginning, so after 1 s it is behind the first
		// episode's paused position.
		assertTrue(service.getPosition() < paused);
	}

	@Test
	public void theScreenShowsPositionZeroForAnEpisodeTheServiceIsNotPlaying() throws Exception {
		int playing = store("First", URL1);
		int other = store("Second", URL2);
		service.playPodcast(playing);
		idle(Duration.ofSeconds(3));

		ChelseaMediaController screen = open(other, "Second", URL2);
		assertTrue(service.getPosition() > 0);
		// The service is still playing the first episode, yet the screen for the second one
		// reports 0.
		assertEquals(0, screen.getServicePosition());
		assertEquals("0:00", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
	}

	@Test
	public void aCallThroughTheProxyReachesTheService() throws Exception {
		int id = store("First", URL1);
		// A binder that only forwards transactions, as a binder from another process does.
		IPodcastService proxy = IPodcastService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwarding to the real binder runs Stub.onTransact, so the Proxy's parceling and
				// the stub's unparceling are both exercised.
				return binder.transact(code, data, reply, flags);
			}
		});
		// This Binder has no attached interface, so asInterface wrapped it in a Proxy instead of
		// returning the service object.
		assertNotEquals(service, proxy);
		proxy.playPodcast(id);
		idle(Duration.ofSeconds(2));
		assertTrue(proxy.isMusicPlaying(id));
		assertFalse(proxy.isMusicPlaying(id + 1));
		assertEquals(id, proxy.getPodcastIndex());
		// The duration comes back as the reply's int and matches the MediaInfo set up earlier.
		assertEquals(600000, proxy.getDuration());
		proxy.seekTo(30000);
		idle(Duration.ZERO);
		assertEquals(30000, service.getPosition());
		proxy.stopMusic();
		assertEquals(0, proxy.getPosition());
	}

	@Test
	public void aStreamThatCantBeOpenedLeavesNoPlayerOrNotification() throws Exception {
		String unreachable = "http://media.test/gone.mp3";
		// setDataSource on this address throws the given IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(unreachable)), new IOException("unreachable"));
		int id = store("Gone", unreachable);
		service.playPodcast(id);
		idle(Duration.ofSeconds(1));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failed open posts no playback notification.
		assertEquals(null, shadowOf(notifications).getNotification(R.string.local_service_label));
		service.playPodcast(id);
		idle(Duration.ofSeconds(1));
		// A second try after the failure still does not end up playing.
		assertFalse(service.isMusicPlaying(id));
	}

	@Test
	public void playPressedAgainWhileTheStreamPreparesStartsItOnce() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		int id = store("First", URL1);
		service.playPodcast(id);
		service.playPodcast(id);
		idle(Duration.ofSeconds(2));
		assertTrue(service.isMusicPlaying(id));
	}

	@Test
	public void aNewEpisodeAfterTheServiceDisconnectedShowsNotPlaying() throws Exception {
		int first = store("First", URL1);
		int second = store("Second", URL2);
		ActivityController<ChelseaMediaController> controller =
				Robolectric.buildActivity(ChelseaMediaController.class, episode(first, "First", URL1)).setup();
		idle(Duration.ZERO);
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			// Tells every bound connection that the service went away, as when its process dies.
			connection.onServiceDisconnected(new ComponentName(app, ChelseaService.class));
		}
		// Delivers the second episode to the screen that is already open.
		controller.newIntent(episode(second, "Second", URL2));
		assertEquals("Second", ((TextView) controller.get().findViewById(R.id.podcastTitle)).getText().toString());
		assertFalse(controller.get().isPlaying);
	}

	@Test
	public void smsWithNoMessagingAppShowsAToast() {
		ChelseaMediaController screen = open(store("First", URL1), "First", URL1);
		// With activity checking on, starting an activity that nothing resolves throws, so the SMS
		// share finds no app.
		shadowOf(app).checkActivities(true);
		screen.findViewById(R.id.buttonShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonShareSms).performClick();
		assertTrue(ShadowToast.showedToast("Application not found"));
	}
}
