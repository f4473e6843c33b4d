/*
 * Checks the feed refresh against the local server. TabLayout's startup refresh must fill both
 * tables, and a repeat updateData must add nothing. A feed that answers 500, is missing or refuses
 * the connection must count zero and leave its table as it was. The tests also cover
 * EpisodeXMLParser's output and the wording makeUpdateMessage builds for the toast.
 */
package com.renmezo.podcast;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.podcast.items.Episode;
import com.renmezo.podcast.parsers.EpisodeXMLParser;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RefreshTest extends AppTest {

	/**
	 * Reads one column of every row in DEFAULT_SORT_ORDER; the expected lists below depend on that
	 * order, for example Episode 3 before Episode 1.
	 */
	private static List<String> column(Uri table, String column) {
		Cursor c = PodcastConfig.getInstance().podcastApp.getContentResolver()
				.query(table, null, null, null, Podcast.DEFAULT_SORT_ORDER);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		}
		c.close();
		return values;
	}

	@Test
	public void tabsRefreshBothTablesFromTheFeedsOnce() throws Exception {
		Robolectric.buildActivity(TabLayout.class).setup();
		// The counts 3 and 2 in the message equal the entries in /feeds/podcasts.xml and
		// /feeds/news.xml, the same numbers the parser test finds.
		awaitToast();
		assertEquals("3 podcasts , 2 news items found.", ShadowToast.getTextOfLatestToast());

		assertEquals(List.of("Show - Episode 3", "Show - Episode 2", "Show - Episode 1"),
				column(PodcastApp.PODCASTS_URI, Podcast.TITLE));
		assertEquals(List.of("http://media.test/episode3.mp3", "http://media.test/episode2.mp4",
				"http://media.test/episode1.mp3"), column(PodcastApp.PODCASTS_URI, Podcast.URL));
		assertEquals(List.of("http://news.test/win.html", "http://news.test/signing.html"),
				column(PodcastApp.NEWS_URI, Podcast.URL));

		PodcastApp app = PodcastConfig.getInstance().podcastApp;
		// A second refresh over the same feeds finds nothing new: both counts are 0 and the
		// podcast table still holds 3 rows, so stored entries are not added again.
		app.updateData();
		assertEquals(0, app.getNPodcasts());
		assertEquals(0, app.getNNews());
		assertEquals(3, column(PodcastApp.PODCASTS_URI, Podcast.TITLE).size());
	}

	@Test
	public void parserTakesTheEnclosureElseTheLinkAndStartsAFreshListEachParse() throws Exception {
		// One parser is reused so the second parse can show it gives 2 news entries rather than 3
		// plus 2.
		EpisodeXMLParser parser = new EpisodeXMLParser();
		parser.parse(getClass().getResourceAsStream("/feeds/podcasts.xml"));
		List<Episode> podcasts = parser.getEpisodeList();
		assertEquals(3, podcasts.size());
		assertEquals("Show - Episode 3", podcasts.get(0).getTitle());
		assertEquals("The third episode", podcasts.get(0).getDescription());
		assertEquals("http://media.test/episode3.mp3", podcasts.get(0).getUrl());

		parser.parse(getClass().getResourceAsStream("/feeds/news.xml"));
		assertEquals(2, parser.getEpisodeList().size());
		assertEquals("http://news.test/win.html", parser.getEpisodeList().get(0).getUrl());
	}

	@Test
	public void aFeedThatFailsGivesZeroAndKeepsTheTable() throws Exception {
		PodcastApp app = PodcastConfig.getInstance().podcastApp;
		insert(PodcastApp.NEWS_URI, "Kept", "", "http://news.test/kept.html");
		assertEquals(0, app.updateData(serverUrl("/fail"), PodcastApp.NEWS_URI));
		// The handler serves /broken.xml from the feeds resources if it exists and answers 404
		// otherwise; either way the result must be 0.
		assertEquals(0, app.updateData(serverUrl("/broken.xml"), PodcastApp.NEWS_URI));

		// A refused feed read after another feed must not take that feed's entries.
		ServerSocket closed = new ServerSocket(0);
		// Closing the socket frees the port it took, so connecting to that port is refused.
		closed.close();
		PodcastConfig.getInstance().newsFeed = "http://127.0.0.1:" + closed.getLocalPort() + "/news.xml";
		app.updateData();
		// The podcast feed still counts 3 even though the news feed fails in the same updateData
		// call.
		assertEquals(3, app.getNPodcasts());
		assertEquals(0, app.getNNews());
		assertEquals(List.of("Kept"), column(PodcastApp.NEWS_URI, Podcast.TITLE));
	}

	@Test
	public void updateMessageNamesEachNonZeroCount() {
		TabLayout tabs = new TabLayout();
		// Both zero gives a fixed sentence; a count of 1 takes the singular; a zero podcast count
		// drops that part entirely.
		assertEquals("No new items found.", tabs.makeUpdateMessage(0, 0));
		assertEquals("1 podcast , 1 news item found.", tabs.makeUpdateMessage(1, 1));
		assertEquals("3 news items found.", tabs.makeUpdateMessage(0, 3));
	}
}
