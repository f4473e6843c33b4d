/*
 * Builds Facebook's feed dialog address from the shared link and the PodcastConfig settings, opens
 * it with ACTION_VIEW and finishes at once, so this activity never shows a screen of its own.
 */
package com.renmezo.podcast.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renmezo.podcast.configuration.PodcastConfig;

/**
 * Shares the link given under "PODCAST_URL" through Facebook's web feed dialog, opened in the
 * browser, which also signs the user in.
 */
public class ShareOnFacebook extends Activity {

	private static final String FEED_DIALOG = "https://www.facebook.com/dialog/feed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PodcastConfig config = PodcastConfig.getInstance();
		String link = getIntent().getStringExtra("PODCAST_URL");
		Uri dialog = Uri.parse(FEED_DIALOG).buildUpon()
				.appendQueryParameter("app_id", config.appId)
				.appendQueryParameter("link", link)
				.appendQueryParameter("picture", config.fbShareThumbnail)
				.appendQueryParameter("name", config.appName)
				.appendQueryParameter("description", config.fbShareMessage.replace("http://xx", link))
				.appendQueryParameter("redirect_uri", config.shareUrl)
				.build();
		startActivity(new Intent(Intent.ACTION_VIEW, dialog));
		finish();
	}
}
