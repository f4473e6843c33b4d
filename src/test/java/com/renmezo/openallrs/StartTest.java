/*
 * Checks that the splash activity starts nothing at first, then opens TabLayout and finishes once
 * the paused main looper has run past three seconds. It also checks that the tabs screen built
 * from that intent has tabs labelled Episodes and News.
 */
package com.renmezo.openallrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renmezo.podcast.AppTest;
import com.renmezo.podcast.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class StartTest extends AppTest {

	@Test
	public void splashOpensTheTabsAfterThreeSeconds() throws Exception {
		ChelseaActivity splash = Robolectric.buildActivity(ChelseaActivity.class).setup().get();
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);

		// Four seconds, one past the splash delay, because idleFor runs only the tasks that fall
		// due within the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabLayout.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		TabLayout tabs = Robolectric.buildActivity(TabLayout.class, next).setup().get();
		ShadowTabHost tabHost = shadowOf(tabs.getTabHost());
		assertEquals("Episodes", shadowOf(tabHost.getSpecByTag("Episodes")).getIndicatorLabel());
		assertEquals("News", shadowOf(tabHost.getSpecByTag("News")).getIndicatorLabel());
		awaitToast();
	}
}
