/*
 * Serves the app's feeds and link shortener from an in-process HTTP server on a port the OS picks,
 * and points the PodcastConfig singleton and Bitly.apiUrl at it before every test. The server is
 * created once on the first serverUrl call, is never stopped, and is shared by every subclass run
 * in the same JVM. Subclasses build extra addresses with serverUrl, wait for the refresh result
 * with awaitToast, and seed provider rows with insert.
 */
package com.renmezo.podcast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.renmezo.podcast.bitly.Bitly;
import com.renmezo.podcast.configuration.PodcastConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app with its two feeds and the link shortener served from 127.0.0.1: /podcasts.xml
 * and /news.xml from test resources, /shorten answering "http://bit.ly/short", /fail
 * answering 500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneContentResolver.class)
public abstract class AppTest {

	/**
	 * Body of every /shorten response, so a test can compare a shortened link against this
	 * constant.
	 */
	public static final String SHORT_URL = "http://bit.ly/short";
	/**
	 * Static and null until the first serverUrl call; from then on it is reused rather than
	 * rebound.
	 */
	private static HttpServer server;

	/**
	 * Runs before each test because tests overwrite these shared fields (RefreshTest swaps
	 * newsFeed, ShareTest swaps apiUrl), so each test starts from the local addresses again.
	 */
	@Before
	public void pointAppAtLocalServer() throws IOException {
		PodcastConfig config = PodcastConfig.getInstance();
		config.podcastFeed = serverUrl("/podcasts.xml");
		config.newsFeed = serverUrl("/news.xml");
		Bitly.apiUrl = serverUrl("/shorten");
	}

	public static synchronized String serverUrl(String path) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// One context at "/" receives every path; the handler branches on the path itself.
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					String path = exchange.getRequestURI().getPath();
					byte[] body = new byte[0];
					// Unless a branch below sets them, the reply is 404 with no body.
					int status = 404;
					if (path.equals("/shorten")) {
						body = SHORT_URL.getBytes("UTF-8");
						status = 200;
					} else if (path.equals("/fail")) {
						status = 500;
					} else {
						// Any other path is read from the classpath under /feeds, so
						// "/podcasts.xml" serves /feeds/podcasts.xml, and a path with no such
						// resource keeps the 404.
						InputStream feed = AppTest.class.getResourceAsStream("/feeds" + path);
						if (feed != null) {
							body = feed.readAllBytes();
							status = 200;
						}
					}
					// With HttpServer a length of -1 means no body follows, whereas 0 would mean a
					// chunked body of unknown length, so empty replies must pass -1.
					exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					// Closing the response stream completes the exchange.
					out.close();
				}
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Runs the main looper until a toast shows, as the refresh that TabLayout starts on a worker
	 * thread ends with one when the feeds hold new entries.
	 */
	public static Toast awaitToast() throws InterruptedException {
		// Up to 500 rounds of idle-then-sleep-20ms, about ten seconds in all. A toast already
		// shown earlier in the same test makes this return at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.getLatestToast() != null) {
				return ShadowToast.getLatestToast();
			}
			Thread.sleep(20);
		}
		fail("no toast shown");
		// Never reached, because fail throws; it is there only because the method must return a
		// value.
		return null;
	}

	/**
	 * Writes only title, description and url through the Application held by PodcastConfig, and
	 * returns the new row's Uri, from which callers read the id with ContentUris.
	 */
	public static Uri insert(Uri table, String title, String description, String url) {
		ContentValues values = new ContentValues();
		values.put(Podcast.TITLE, title);
		values.put(Podcast.DESCRIPTION, description);
		values.put(Podcast.URL, url);
		return PodcastConfig.getInstance().podcastApp.getContentResolver().insert(table, values);
	}
}
