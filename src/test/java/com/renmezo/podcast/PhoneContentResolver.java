/*
 * Wraps the cursor from each five-argument query in a CursorWrapper, so that code under test, for
 * every AppTest subclass through @Config, receives a wrapper rather than the provider's own cursor
 * class.
 */
package com.renmezo.podcast;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Hands back the provider's cursor wrapped, as a phone's ContentResolver does.
 */
@Implements(ContentResolver.class)
public class PhoneContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder));
	}
}
