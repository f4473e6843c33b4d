/*
 * Exercises the provider behind PODCASTS_URI and NEWS_URI through the ContentResolver, for each
 * table in turn: insert, query, update with and without a selection, getType, and delete by row
 * and by table. Each pass ends by emptying its table, so the counts in the next pass start from
 * zero. A separate test checks that URIs the provider does not match are refused.
 */
package com.renmezo.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProviderTest extends AppTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Works for a table or a row URI; a row URI gives 0 or 1. The cursor is closed before
	 * returning.
	 */
	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void podcastsAndNewsAreKeptApartByTableAndRow() {
		for (Uri table : new Uri[] {PodcastApp.PODCASTS_URI, PodcastApp.NEWS_URI}) {
			Uri first = insert(table, "First", "One", "http://a.test/1");
			Uri second = resolver.insert(table, new ContentValues());
			// The returned row URI starts with the table's own name, which shows the row landed in
			// the table that was asked for.
			assertEquals(table.getLastPathSegment(), first.getPathSegments().get(0));
			assertEquals(2, count(table));

			Cursor row = resolver.query(second, null, null, null, null);
			row.moveToFirst();
			assertEquals(1, row.getCount());
			assertEquals("", row.getString(row.getColumnIndexOrThrow(Podcast.URL)));
			row.close();

			ContentValues renamed = new ContentValues();
			renamed.put(Podcast.TITLE, "Renamed");
			// A row URI combined with a selection matching nothing updates 0 rows, so the
			// selection narrows the id match instead of replacing it.
			assertEquals(0, resolver.update(first, renamed, "title=?", new String[] {"Other"}));
			assertEquals(1, resolver.update(first, renamed, null, null));
			// Both rows in the table match, hence 2.
			assertEquals(2, resolver.update(table, renamed, null, null));

			assertEquals("vnd.android.cursor.dir/vnd.baapz.podcast", resolver.getType(table));
			assertEquals("vnd.android.cursor.item/vnd.baapz.podcast", resolver.getType(first));

			assertEquals(1, resolver.delete(first, null, null));
			assertEquals(0, count(first));
			// After the row delete only `second` is left, so deleting the whole table removes 1.
			assertEquals(1, resolver.delete(table, null, null));
		}
		// A podcast inserted after the loop leaves the news table empty, showing the two tables do
		// not share rows.
		insert(PodcastApp.PODCASTS_URI, "Only", "", "");
		assertEquals(0, count(PodcastApp.NEWS_URI));
	}

	@Test
	public void unknownUrisAreRefused() {
		Uri unknown = Uri.parse("content://com.renmezo.openallrs.Podcast/episodes");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		// The table is known, but a row URI is refused for insert.
		Uri row = ContentUris.withAppendedId(PodcastApp.PODCASTS_URI, 1);
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, new ContentValues()));
	}
}
