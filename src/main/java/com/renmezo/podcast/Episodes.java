/*
 * Lists podcast episodes from the content provider, newest id first, and opens a tapped episode in
 * a video or audio player chosen from its URL. The tapped row becomes a Bundle via
 * Podcast.makePodcastBundle, is logged as an analytics page view, and is then passed as intent
 * extras to the chosen player.
 */
package com.renmezo.podcast;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Episodes extends ListActivity implements AdapterView.OnItemClickListener {

	static String LogTag = "Episodes";

	private final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	private final Handler handler = new Handler();
	
	private PodcastApp podcastApp;
	
	private Cursor cursor = null;
	protected GoogleAnalyticsTracker tracker = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		// 60 is the tracker's dispatch period in seconds, so hits are sent in batches rather than
		// one by one.
		tracker.start(Podcast.TRACKING_ID, 60, this);
		setContentView(R.layout.news);
		
		podcastApp = PodcastConfig.getInstance().podcastApp;
		setListAdapter(makeEpisodeAdapter()); // provide the ListActivity with the adapter
		ListView lv = getListView();
		lv.setOnItemClickListener(this);
	}

	public ListAdapter makeEpisodeAdapter() {
		// Null projection and selection fetch every column and row; startManagingCursor ties the
		// cursor to this activity's lifecycle so it is deactivated and requeried along with it.
		cursor = getContentResolver().query(PodcastApp.PODCASTS_URI, null, null, null, Podcast.DEFAULT_SORT_ORDER);
		startManagingCursor(cursor);
		// Binding runs over the view-id array, which has one entry, so only the title is shown;
		// the other columns stay in the cursor for the click handler.
		ListAdapter adapter = new SimpleCursorAdapter(this, 
				R.layout.episodes_item, 
				cursor, 
				new String[] {Podcast.TITLE, Podcast._ID, Podcast.URL,Podcast.DESCRIPTION},
				new int[] {R.id.title_text});
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,	long id) {
		
		// getItem returns the adapter's cursor positioned at the tapped row, and makePodcastBundle
		// reads that row.
		Bundle podcastBundle = Podcast.makePodcastBundle((CursorWrapper)getListAdapter().getItem(position));
		tracker.trackPageView("/episodes/"+podcastBundle.getString(Podcast.URL));
		
		String podcastUrl = podcastBundle.getString(Podcast.URL);
		String urlMimeType = getMimeType(podcastUrl);
		Log.i("Podcast (URL) je: ", podcastUrl);
		
		// A known MIME type decides first, matched by substring on video/ or audio/; only when
		// there is no type is the URL text searched for .mp4 or .m4v, then .mp3. For example,
		// show.mp3 gives audio/mpeg and opens the audio controller, while a known type that is
		// neither video nor audio opens nothing and skips the fallbacks.
		if (urlMimeType!=null){
			Log.i("MIME TYPE (URL) je: ", urlMimeType);
			if (urlMimeType.contains("video/")){
				Intent intent = new Intent(Episodes.this, PodcastVideoController.class);
				intent.putExtras(podcastBundle);
				startActivity(intent);
			}else if (urlMimeType.contains("audio/")){
				Intent intent = new Intent(Episodes.this, PodcastConfig.getInstance().podcastMediaControllerClass);
				intent.putExtras(podcastBundle);
				startActivity(intent);
			}
		}else if (podcastUrl.contains(".mp4")||podcastUrl.contains(".m4v")){
			Intent intent = new Intent(Episodes.this, PodcastVideoController.class);
			intent.putExtras(podcastBundle);
			startActivity(intent);
		}else if (podcastUrl.contains(".mp3")) {
			Intent intent = new Intent(Episodes.this, PodcastConfig.getInstance().podcastMediaControllerClass);
			intent.putExtras(podcastBundle);
			startActivity(intent);
		}
	}
    
    /**
     * Returns null when the URL yields no extension that the platform's MIME table knows, which
     * sends the caller to its substring checks.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }	
    
}
