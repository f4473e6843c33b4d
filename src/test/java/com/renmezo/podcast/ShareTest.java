/*
 * Checks every share route from the news details and video screens: the dialog's Twitter,
 * Facebook, email and SMS buttons, link shortening against the local server, and the "Application
 * not found" toast when no app takes the Intent. share() opens the dialog, presses one button,
 * runs the main looper and returns the recorded start. The tweet and Facebook routes carry the
 * full link, while email and SMS carry the shortened one.
 */
package com.renmezo.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.renmezo.podcast.bitly.Bitly;
import com.renmezo.podcast.facebook.ShareOnFacebook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

	/**
	 * Passed as NEWS_URL; it comes back whole in the tweet and Facebook checks, and as SHORT_URL
	 * in the email and SMS checks.
	 */
	private static final String LINK = "http://news.test/win.html";

	private final Application app = RuntimeEnvironment.getApplication();

	private NewsDetails openNews() {
		Intent intent = new Intent(app, NewsDetails.class).putExtra("NEWS_URL", LINK);
		return Robolectric.buildActivity(NewsDetails.class, intent).setup().get();
	}

	/** Opens the share dialog and presses one of its buttons; returns what that started. */
	private Intent share(Activity screen, int button) {
		// News details has btnShare and the video screen has buttonShare, so when the first lookup
		// is null the second is used.
		View open = screen.findViewById(R.id.btnShare);
		(open != null ? open : screen.findViewById(R.id.buttonShare)).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Runs main-looper tasks queued by the button before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newsIsSharedOnTwitterAndFacebookWithItsLink() {
		NewsDetails news = openNews();

		Intent tweet = share(news, R.id.imageButtonShareTw);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals(LINK + " from the #QPR podcast app http://podcast.example #COYR",
				tweet.getStringExtra(Intent.EXTRA_TEXT));

		Intent facebook = share(news, R.id.imageButtonShareFb);
		assertEquals(ShareOnFacebook.class.getName(), facebook.getComponent().getClassName());
		// Building ShareOnFacebook from the recorded intent makes it open the feed dialog URL in a
		// browser and then finish.
		ShareOnFacebook shareOnFacebook = Robolectric.buildActivity(ShareOnFacebook.class, facebook).setup().get();
		Intent browser = shadowOf(shareOnFacebook).getNextStartedActivity();
		Uri dialog = browser.getData();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The query is cleared so only the dialog's base address is compared; link and description
		// are checked one by one.
		assertEquals("https://www.facebook.com/dialog/feed", dialog.buildUpon().clearQuery().toString());
		assertEquals(LINK, dialog.getQueryParameter("link"));
		assertTrue(dialog.getQueryParameter("description").startsWith("I'm listening to " + LINK + " on"));
		assertTrue(shareOnFacebook.isFinishing());
	}

	@Test
	public void bitlyGivesTheServersShortLinkElseTheLongOne() throws Exception {
		assertEquals(SHORT_URL, Bitly.getShortUrl(LINK));
		// /fail answers 500, and the shortener then returns the long link unchanged; the @Before
		// method restores apiUrl for the next test.
		Bitly.apiUrl = serverUrl("/fail");
		assertEquals(LINK, Bitly.getShortUrl(LINK));
	}

	/**
	 * A bare ResolveInfo with package and activity name is enough for the shadow package manager
	 * to report an app for an intent.
	 */
	private static ResolveInfo activity(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void emailPrefersGmailAndToastsWhenNoAppTakesIt() {
		NewsDetails news = openNews();
		// Matches the share intent by action and the type "plain/text"; both apps registered below
		// resolve it, and com.google.android.gm must be the one picked.
		Intent email = new Intent(Intent.ACTION_SEND).setType("plain/text");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(email, activity("com.google.android.gm", "ComposeActivityGmail"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(email, activity("org.example.mail", "MailActivity"));

		Intent sent = share(news, R.id.imageButtonShareEmail);
		assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("listening to " + SHORT_URL + " on"));

		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(email, "com.google.android.gm");
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(email, "org.example.mail");
		// With checking on, starting an intent nothing resolves throws, and the screen must turn
		// that into the toast asserted below.
		shadowOf(app).checkActivities(true);
		share(news, R.id.imageButtonShareEmail);
		assertTrue(ShadowToast.showedToast("Application not found"));
	}

	@Test
	public void smsCarriesTheShortLinkAndWithNoMessagingAppShowsAToast() {
		Intent video = new Intent(app, PodcastVideoController.class).putExtra("title", "Video")
				.putExtra("description", "A video").putExtra("url", "http://media.test/v.mp4");
		// Both screens go through the same SMS checks.
		Activity[] screens = {openNews(), Robolectric.buildActivity(PodcastVideoController.class, video).setup().get()};
		for (Activity screen : screens) {
			// With checking off, the SMS intent is recorded even though no messaging app is
			// registered.
			shadowOf(app).checkActivities(false);
			Intent sms = share(screen, R.id.imageButtonShareSms);
			assertTrue(sms.getStringExtra("sms_body").contains("listening to " + SHORT_URL + " on"));

			// Clearing the toasts keeps the second screen from passing on the toast the first
			// screen showed.
			ShadowToast.reset();
			shadowOf(app).checkActivities(true);
			share(screen, R.id.imageButtonShareSms);
			assertTrue(ShadowToast.showedToast("Application not found"));
		}
	}
}
