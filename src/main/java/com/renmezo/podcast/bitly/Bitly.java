package com.renmezo.podcast.bitly;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Shortens links for sharing through bit.ly's v3 shorten API.
 */
public class Bitly {

	private static final String LogTag = "Bitly";

	/**
	 * The shorten API's address.
	 */
	public static String apiUrl = "https://api-ssl.bitly.com/v3/shorten";
	private static final String LOGIN = "YOUR_BITLY_LOGIN";
	private static final String API_KEY = "YOUR_BITLY_API_KEY";
	private static final int TIMEOUT_MS = 3000;

	/**
	 * Returns bit.ly's short link for longUrl, or longUrl itself when the request fails. The
	 * screens call this on the main thread, where Android refuses network, so the request runs
	 * on a worker thread that this call waits for.
	 */
	public static String getShortUrl(final String longUrl) {
		FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
			public String call() throws IOException {
				return shorten(longUrl);
			}
		});
		new Thread(request, LogTag).start();
		try {
			return request.get(2 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.w(LogTag, "could not shorten " + longUrl + ": " + e);
			request.cancel(true);
			return longUrl;
		}
	}

	private static String shorten(String longUrl) throws IOException {
		URL url = new URL(apiUrl + "?login=" + URLEncoder.encode(LOGIN, "UTF-8")
				+ "&apiKey=" + URLEncoder.encode(API_KEY, "UTF-8")
				+ "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8") + "&format=txt");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			String shortUrl = body.toString("UTF-8").trim();
			if (shortUrl.length() == 0) {
				throw new IOException("empty answer");
			}
			return shortUrl;
		} finally {
			conn.disconnect();
		}
	}
}
