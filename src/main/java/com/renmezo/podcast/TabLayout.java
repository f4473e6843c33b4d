/*
 * Hosts two tabs, one running Episodes and one running News, and starts a background refresh of
 * the podcast data when created. The refresh runs podcastApp.updateData on a new thread guarded by
 * the static updateRunning flag, then posts showUpdate to the UI thread. showUpdate clears the
 * title-bar spinner and toasts how many podcasts and news items were found. An incoming intent's
 * TAB_TAG extra picks the tab, both at creation and in onNewIntent, and the options menu uses the
 * same extra to switch tabs.
 */
package com.renmezo.podcast;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Tabs for episodes and news, each loading an activity into a tab.
 */
public class TabLayout 
	extends TabActivity 
	{

	static String LogTag = "TabLayout";
    protected Intent episodes;
    
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * worker thread run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance of this screen, and a recreated screen sees a
     * refresh that an earlier instance started.
     */
    private static boolean updateRunning = false;
    
    GoogleAnalyticsTracker tracker = null;
    private PodcastApp podcastApp;
    private PodcastConfig mConfig;
    private String screenName;
    /**
     * Set true at the end of onCreate and false in onDestroy. showPodcastUpdate checks it so that
     * a refresh finishing after destruction touches no UI.
     */
    private boolean isVisible = false;

    private Toast updateDone;
    
    private static final int EPISODES = 1;
    private static final int NEWS = 2;
    private static final int ABOUT = 3;
	/**
	 * Extra key whose value must equal a tab spec tag, EPISODES_TEXT or NEWS_TEXT.
	 */
	public static final String TAB_TAG = "tag";

	public static final String EPISODES_TEXT = "Episodes";
	public static final String NEWS_TEXT = "News";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = PodcastConfig.getInstance();
        screenName = mConfig.screenName;
        podcastApp = mConfig.podcastApp;
        
		Log.i("SCREEN NAME", screenName);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		// Records a '/home' page view and dispatches it right away.
		tracker.start(Podcast.TRACKING_ID, this);
        tracker.trackPageView("/home");
        tracker.dispatch();
        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);    

        
		Log.i(LogTag, "onCreate - updateRunning - " + updateRunning);

        final TabHost tabHost = getTabHost();
        Resources res = getResources(); // Resource object to get Drawables

        episodes = new Intent(this, Episodes.class);

        tabHost.addTab(tabHost.newTabSpec(EPISODES_TEXT)
		     			.setIndicator(EPISODES_TEXT, res.getDrawable(R.drawable.ic_tab_episodes))
		     			.setContent(episodes));

		tabHost.addTab(tabHost.newTabSpec(NEWS_TEXT)
		    			.setIndicator(NEWS_TEXT, res.getDrawable(R.drawable.ic_tab_news))
		    			.setContent(new Intent(this, News.class)));        
            
        // Selects the tab named in the launching intent. With no tag, the first tab added,
        // Episodes, stays current.
        setActiveTab(this.getIntent());
        // The spinner stays on until showPodcastUpdate turns it off after the refresh.
        setProgressBarIndeterminateVisibility(true);
        setTitle(screenName);

		this.startDbUpdate();
		isVisible = true;
        
    }	
    
    
	@Override
	protected void onNewIntent(Intent intent) {
		
		setActiveTab(intent);
	}


	private void setActiveTab(Intent intent) {
		
		
		// Each check guards the next, so a missing intent, bundle or tag leaves the current tab
		// unchanged.
		if (intent != null && intent.getExtras() != null && intent.getExtras().getString(TAB_TAG) != null) {
    		
        	getTabHost().setCurrentTabByTag(intent.getExtras().getString(TAB_TAG));
            
		}
		
	}
	

	public void setUpdateRunning(boolean updating) {
		Log.i(LogTag, "setUpdateRunning to " + updating);
		updateRunning = updating;
		
	}

	
	
	/**
	 * @return true if an update is currently running, else false
	 */
	public boolean isUpdateRunning() {
		return updateRunning;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisible = false;
		Log.i(LogTag, "called onDestroy - will interrupt the update notification here");
	}
	
	protected void startDbUpdate() {

		if (this.isUpdateRunning() ){
			Log.i(LogTag, "db update already running");
		} else {
			
			// The worker raises the flag, runs the update, lowers the flag and only then posts
			// showUpdate, so the UI reads the counts after updateData has returned.
			Thread t = new Thread() {

				public void run() {
					setUpdateRunning(true);
					podcastApp.updateData();
					setUpdateRunning(false);
				    handler.post(showUpdate);
				}
			};
			Log.i(LogTag, "about to start dbUpdate");
			t.start();
			
			Log.i(LogTag, "thread started");
		}
	}
	
	private final Runnable showUpdate = new Runnable(){

		public void run() {
			showPodcastUpdate();
		}
		
	};
	
	public void showPodcastUpdate() {
		
		Log.i(LogTag, "showPodcastUpdate");

		if (isVisible) {
			setProgressBarIndeterminateVisibility(false);
			setTitle(screenName);

			int nPodcasts = podcastApp.getNPodcasts();
			int nNews = podcastApp.getNNews();
			
			// Nothing is shown when both counts are zero, so makeUpdateMessage's 'No new items
			// found.' branch is not reached from here.
			if (nPodcasts !=0 || nNews !=0) {
				updateDone = Toast.makeText(this, makeUpdateMessage(nPodcasts, nNews), Toast.LENGTH_LONG);
				updateDone.show();
			}
		}
	}

	/**
	 * (2, 3) gives '2 podcasts , 3 news items found.', and (1, 0) gives '1 podcast  found.', where
	 * the podcast part's trailing space comes before ' found.'.
	 */
	public String makeUpdateMessage(int nPodcasts, int nNews) {


		StringBuilder sb = new StringBuilder();
		if (nPodcasts ==0 && nNews==0){
			sb.append("No new items found.");
			return sb.toString();
		} else {
			
			if (nPodcasts>0) {
				if (nPodcasts == 1) {
					sb.append("1 podcast ");
				} else {
					sb.append(nPodcasts).append(" podcasts ");
				}
			}
			if (nPodcasts>0 && nNews>0) {
				sb.append(", ");
			}
			if (nNews>0) { 
				if (nNews == 1) {
					sb.append("1 news item");
				} else {
					
					sb.append(nNews).append(" news items");
				}
			}
			sb.append(" found.");
			return sb.toString(); 
		}
	}

	
    /*
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Menu.add(GROUP, ITEM, ORDER, TITLE)
            menu.add(Menu.NONE, EPISODES, Menu.NONE, "Episodes")
                            .setIcon(R.drawable.ic_tab_episodes);
            menu.add(Menu.NONE, NEWS, Menu.NONE, "News")
            				.setIcon(R.drawable.ic_tab_news);
            menu.add(Menu.NONE, ABOUT, Menu.NONE, "About").setIcon(
                            android.R.drawable.ic_menu_info_details);
            return true;
    }
    
    private void launchAboutActivity() {
    	
    	Intent aboutIntent = new Intent(this, About.class);
    	
    	startActivity(aboutIntent);
    }
    
    
    /**
     * Relaunches this activity with TAB_TAG set. When the intent reaches the running instance,
     * onNewIntent switches tabs; otherwise a new instance does it in onCreate. This screen is not
     * finished.
     */
    public void goToTab(String text) {
    	
    	Log.i(LogTag, "episodeListener");

    	Intent episodeIntent = new Intent(this, TabLayout.class);
    	
    	Bundle tabName = new Bundle();
	   	tabName.putString(TAB_TAG, text);

	   	episodeIntent.putExtras(tabName);
    	
    	startActivity(episodeIntent);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
	            case EPISODES:
	            	goToTab(EPISODES_TEXT);
	                return true;
	            case NEWS:
	            	goToTab(NEWS_TEXT);
	                return true;
	            case ABOUT:
	            	launchAboutActivity();
	                return true;
	            default:
	                    return false;
            }
    }
}
