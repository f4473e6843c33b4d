/*
 * Defines the column names and content types shared by the list screens, and turns one cursor row
 * into a Bundle for player intents. TRACKING_ID is read from PodcastConfig when the class loads,
 * so the configuration must be ready before any code first touches Podcast.
 */
package com.renmezo.podcast;

import android.database.CursorWrapper;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.renmezo.podcast.configuration.PodcastConfig;

public class Podcast implements BaseColumns {

	/**
	 * Static initialisers run in order, so mConfig is set before TRACKING_ID reads it; reversing
	 * the two lines would make TRACKING_ID read a null config.
	 */
	private static PodcastConfig mConfig = PodcastConfig.getInstance();
	public static final String TRACKING_ID = mConfig.analyticsUrl;

	public Podcast(){
	}
    
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String URL = "url";
    /**
     * Sorts by _id descending, so the rows inserted last come first in both lists.
     */
    public static final String DEFAULT_SORT_ORDER = "_id DESC";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.baapz.podcast";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.baapz.podcast";

    /**
     * Reads title, url, description and _id from the wrapper's current row; getColumnIndexOrThrow
     * throws IllegalArgumentException if any of the four columns is missing.
     */
    public static Bundle makePodcastBundle(CursorWrapper wrapper) {
        Bundle extras = new Bundle();
        extras.putString(Podcast.TITLE, wrapper.getString(wrapper.getColumnIndexOrThrow(Podcast.TITLE)));
        extras.putString(Podcast.URL, wrapper.getString(wrapper.getColumnIndexOrThrow(Podcast.URL)));
        extras.putString(Podcast.DESCRIPTION, wrapper.getString(wrapper.getColumnIndexOrThrow(Podcast.DESCRIPTION)));
        extras.putInt(Podcast._ID, wrapper.getInt(wrapper.getColumnIndexOrThrow(Podcast._ID)));
        return extras;
    }

}
