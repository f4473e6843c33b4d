/*
 * Lists news items from the content provider, newest id first, showing title and description, and
 * opens a tapped item in NewsDetails. Each tap is logged as an analytics page view under /news/
 * before the intent starts, and the URL travels as the NEWS_URL extra, which NewsDetails reads in
 * onCreate.
 */
package com.renmezo.podcast;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class News extends ListActivity implements AdapterView.OnItemClickListener{
	
	static String LogTag = "News";
	private PodcastApp podcastApp;
	private Cursor cursor = null;
	GoogleAnalyticsTracker tracker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(Podcast.TRACKING_ID, 60, this);
		setContentView(R.layout.news);
		
		setListAdapter(makeNewsAdapter()); // provide the ListActivity with the adapter
		ListView lv = getListView();
		lv.setOnItemClickListener(this);
	}

	public ListAdapter makeNewsAdapter() {
		podcastApp  = PodcastConfig.getInstance().podcastApp;
		// Null projection and selection fetch every column and row; startManagingCursor hands the
		// cursor's lifecycle to the activity.
		cursor = getContentResolver().query(PodcastApp.NEWS_URI, null,null,null,Podcast.DEFAULT_SORT_ORDER);
		startManagingCursor(cursor);
		// The two view ids pair in order with title and description; url is bound to no view and
		// is read only on click.
		ListAdapter adapter = new SimpleCursorAdapter(this, 
				R.layout.news_item, 
				cursor, 
				new String[] {Podcast.TITLE, Podcast.DESCRIPTION, Podcast.URL},
				new int[] {R.id.title_text,R.id.description_text});
		return adapter;
	}
    
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		CursorWrapper wrapper = (CursorWrapper)getListAdapter().getItem(position);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no url column.
		String itemUrl = wrapper.getString(wrapper.getColumnIndexOrThrow(Podcast.URL));
		tracker.trackPageView("/news/"+itemUrl);
		Intent intent = new Intent(News.this, NewsDetails.class);
		intent.putExtra("NEWS_URL", itemUrl);
		startActivity(intent);
	}

}
