/*
 * Drives each screen under Robolectric, checking what it shows and which Intent it starts. Rows
 * are seeded through AppTest.insert before a screen is built. Started activities are read in order
 * through next(), and the tab test first waits for the refresh toast. The screens covered are the
 * tab host and its menu, the episode and news lists, news details, the video screen and About.
 */
package com.renmezo.podcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmezo.openallrs.ChelseaMediaController;
import com.renmezo.openallrs.ChelseaService;
import com.renmezo.podcast.configuration.PodcastConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

public class ScreensTest extends AppTest {

	/**
	 * The shadow of this Application records every started activity and stopped service that
	 * next() and the video test read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * There are two overloads because Activity and View each declare findViewById without a common
	 * type that both share.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one recorded start, so successive calls return successive intents, and
	 * null once none are left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void tabsHoldEpisodesAndNewsAndTheMenuGoesToEachTabOrAbout() throws Exception {
		TabLayout tabs = Robolectric.buildActivity(TabLayout.class,
				new Intent(app, TabLayout.class).putExtra(TabLayout.TAB_TAG, "News")).setup().get();
		// Waiting for the refresh toast lets the startup refresh finish before the tabs and menu
		// are checked.
		awaitToast();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		assertEquals(Episodes.class.getName(),
				shadowOf(host.getSpecByTag("Episodes")).getContentAsIntent().getComponent().getClassName());
		assertEquals(News.class.getName(),
				shadowOf(host.getSpecByTag("News")).getContentAsIntent().getComponent().getClassName());
		assertEquals("News", tabs.getTabHost().getCurrentTabTag());

		// Drops one recorded start, if there is one, so the next() calls below line up with the
		// menu clicks.
		next();
		// Menu items 1 and 2 relaunch TabLayout with TAB_TAG "Episodes" or "News"; item 3 opens
		// About.
		shadowOf(tabs).clickMenuItem(1);
		assertEquals("Episodes", next().getStringExtra(TabLayout.TAB_TAG));
		shadowOf(tabs).clickMenuItem(2);
		Intent news = next();
		assertEquals(TabLayout.class.getName(), news.getComponent().getClassName());
		assertEquals("News", news.getStringExtra(TabLayout.TAB_TAG));
		shadowOf(tabs).clickMenuItem(3);
		assertEquals(About.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void episodesListNewestFirstAndOpenTheAudioOrVideoScreen() {
		// Audio is inserted first, and the newest-first list puts Video at position 0 and Audio at
		// position 1.
		long audio = ContentUris.parseId(insert(PodcastApp.PODCASTS_URI, "Audio", "An mp3", "http://media.test/a.mp3"));
		insert(PodcastApp.PODCASTS_URI, "Video", "An mp4", "http://media.test/v.mp4");
		Episodes episodes = Robolectric.buildActivity(Episodes.class).setup().get();
		ListView list = episodes.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Video", text(list.getAdapter().getView(0, null, list), R.id.title_text));

		// The .mp4 row at position 0 opens the video screen; the .mp3 row opens
		// ChelseaMediaController with the row's fields as extras.
		list.performItemClick(null, 0, 0);
		assertEquals(PodcastVideoController.class.getName(), next().getComponent().getClassName());
		list.performItemClick(null, 1, 0);
		Intent player = next();
		assertEquals(ChelseaMediaController.class.getName(), player.getComponent().getClassName());
		assertEquals("Audio", player.getStringExtra(Podcast.TITLE));
		assertEquals("An mp3", player.getStringExtra(Podcast.DESCRIPTION));
		assertEquals("http://media.test/a.mp3", player.getStringExtra(Podcast.URL));
		// The id travels as an int extra; -1 would mean it was missing, and the int widens to long
		// for the comparison.
		assertEquals(audio, player.getIntExtra(Podcast._ID, -1));
	}

	@Test
	public void newsListsItemsAndOpensTheTappedOnesPage() {
		insert(PodcastApp.NEWS_URI, "Club wins", "A report", "http://news.test/win.html");
		News news = Robolectric.buildActivity(News.class).setup().get();
		ListView list = news.getListView();
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("Club wins", text(item, R.id.title_text));
		assertEquals("A report", text(item, R.id.description_text));

		list.performItemClick(null, 0, 0);
		Intent details = next();
		assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
		// The tapped item's link is handed over under the key "NEWS_URL".
		assertEquals("http://news.test/win.html", details.getStringExtra("NEWS_URL"));
	}

	@Test
	public void newsDetailsLoadsTheLinkOnTheConfiguredBackground() {
		// Set on the singleton before setup, because the screen reads the colour while it is being
		// built.
		PodcastConfig.getInstance().backgroundColor = "#336699";
		NewsDetails details = Robolectric.buildActivity(NewsDetails.class,
				new Intent(app, NewsDetails.class).putExtra("NEWS_URL", "http://news.test/win.html")).setup().get();
		WebView page = (WebView) details.findViewById(R.id.webViewNews);
		assertEquals("http://news.test/win.html", shadowOf(page).getLastLoadedUrl());
		// The colour sits on the WebView's parent, painted as a GradientDrawable whose default
		// colour equals the parsed "#336699".
		GradientDrawable background = (GradientDrawable) ((View) page.getParent()).getBackground();
		assertEquals(Color.parseColor("#336699"), background.getColor().getDefaultColor());
	}

	@Test
	public void videoScreenShowsTheEpisodeAndHandsItToAVideoApp() {
		Intent intent = new Intent(app, PodcastVideoController.class).putExtra("title", "Show - Episode 2")
				.putExtra("description", "A video").putExtra("url", "http://media.test/v.mp4");
		ActivityController<PodcastVideoController> controller =
				Robolectric.buildActivity(PodcastVideoController.class, intent).setup();
		PodcastVideoController video = controller.get();
		// The title is split onto two lines after " -", so "Show - Episode 2" is shown as "Show -"
		// then "Episode 2".
		assertEquals("Show -\nEpisode 2", text(video, R.id.podcastTitle));
		assertEquals("A video", text(video, R.id.podcastDescription));

		video.findViewById(R.id.buttonPlay).performClick();
		assertEquals(ChelseaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://media.test/v.mp4", view.getDataString());
		assertEquals("video/*", view.getType());

		// A newer episode delivered to the screen is still shown after the screen is recreated: a
		// phone relaunches it with the intent it holds, which Robolectric's recreate() does not.
		controller.newIntent(new Intent(intent).putExtra("title", "Show - Episode 3"));
		// Built from video.getIntent(), the intent the screen holds after newIntent, so the title
		// must already be Episode 3.
		PodcastVideoController recreated = Robolectric.buildActivity(PodcastVideoController.class, video.getIntent()).setup().get();
		assertEquals("Show -\nEpisode 3", text(recreated, R.id.podcastTitle));
	}

	@Test
	public void aboutShowsTheNameInstalledVersionAndReference() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(PodcastConfig.getInstance().appName, text(about, R.id.app_name));
		assertEquals("1.0.0", text(about, R.id.app_version));
		assertEquals("podcast.example", text(about, R.id.about_url));
	}
}
