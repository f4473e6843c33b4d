/*
 * Shows one video podcast's title and description, taken from the launching intent's extras, and
 * offers two actions: play the video in an outside player or share it. initPodcastData stores the
 * bundle and a shortened URL, setTitleDescription fills the text views from that bundle, and
 * onNewIntent repeats both when another podcast arrives. The share button opens a managed dialog
 * at the bottom of the screen. Its four buttons call the Facebook, Twitter, email and SMS methods,
 * and each of those dismisses the dialog when done. The options menu returns to TabLayout on a
 * chosen tab or opens About.
 */
package com.renmezo.podcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmezo.podcast.bitly.Bitly;
import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.podcast.facebook.ShareOnFacebook;

import java.util.List;

/**
 * Shows the title and description of a video podcast, lets the user play it
 * in an external video player and share it.
 */
@SuppressLint("NewApi")
public class PodcastVideoController extends Activity {
    
	static String LogTag = "PodcastVideoController";
	
	/**
	 * Dialog ids for showDialog and onCreateDialog. They are a separate space from the menu item
	 * ids below, so SHARE_DIALOG and EPISODES sharing the value 1 do not clash.
	 */
	private static final int SHARE_DIALOG = 1;
	private static final int PAUSE_DIALOG = 0;
	/**
	 * Menu item ids, matched against getItemId in onOptionsItemSelected.
	 */
	private static final int EPISODES = 1;
	private static final int NEWS = 2;
	private static final int ABOUT = 3;

	
	
	private ProgressDialog mDialogProgress;
	private ImageView mImageView;
	private Button mButtonPlay;
	private Button mButtonShare;
	
	
	boolean isPlaying = false;
	/**
	 * Extras of the latest intent, read for the keys 'url', 'title' and 'description'.
	 */
	Bundle podcastData = null;

	TextView description = null;
	TextView titleText = null;
	
	private String podcastUrl;
	/**
	 * Shortened form of podcastUrl, computed once per bundle in initPodcastData and put into the
	 * Twitter, email and SMS texts.
	 */
	private String podcastUrlShort;
    private String appName;
	private Bitmap thumbnail;
	private Dialog mDialogShare;
	private String screenName;
    
	private String emailShareMessage;
	private String smsShareMessage;
	private String twShareMessage;

    
    @SuppressLint("NewApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	   	screenName = PodcastConfig.getInstance().screenName;
	   	this.setTitle(screenName);
	   	
        // Window features must be requested before setContentView, so this comes ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);    
        
        // Must run before setTitleDescription, which reads the bundle stored here.
        initPodcastData(this.getIntent().getExtras());
        
        // Inflate our UI from its XML layout description.
        setContentView(R.layout.local_service_video_controller);
        
        
        mImageView = (ImageView) findViewById(R.id.videoThumbnail);
        mImageView.setVisibility(View.GONE);
        
        setTitleDescription();
        
        mButtonPlay = (Button) findViewById(R.id.buttonPlay);
        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	PodcastVideoController.this.stopService(new Intent(PodcastVideoController.this, PodcastConfig.getInstance().serviceClass));
            	
            	Intent i = new Intent(Intent.ACTION_VIEW);
            	i.setDataAndType(Uri.parse(podcastUrl), "video/*");
            	
            	startActivity(i);
            }
        });

        mButtonShare = (Button) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	// The first call builds the dialog in onCreateDialog; later calls show that same
            	// instance again.
            	showDialog(SHARE_DIALOG);
            }
        });
        
        
    }
    
    
	@Override
	protected void onNewIntent(Intent intent) {
		
		// Kept as the screen's intent, so a recreated screen shows this podcast and not the first.
		setIntent(intent);
		// If the new intent has no extras, the earlier bundle stays and the same title and
		// description are drawn again.
		initPodcastData(intent.getExtras());
		
		setTitleDescription();
		Log.i(LogTag, "onNewIntent - isPlaying " + isPlaying);

	}

	private void initPodcastData(Bundle data) {
		// Without extras the fields keep their earlier values, which are null on first creation.
		if (data != null) {
			podcastData = data;
        	
        	podcastUrl = podcastData.getString("url");
        	podcastUrlShort = Bitly.getShortUrl(podcastUrl);
        }
        
	}
	
	private void setTitleDescription() {
		
		titleText = (TextView) findViewById(R.id.podcastTitle);
		// Breaks the title after each ' - ', so 'Show - Episode 4' shows as 'Show -' above
		// 'Episode 4'. Relies on a bundle with 'title' and 'description' having been stored.
		titleText.setText(podcastData.getString("title").replace(" - ", " -\n"));
		
		description = (TextView) findViewById(R.id.podcastDescription);
		description.setText(podcastData.getString("description"));
	}
    
    
    /**
     * Called through the managed-dialog mechanism the first time showDialog is used with an id.
     * The returned dialog is kept and reused on later calls, so its listeners are wired only here.
     * Unknown ids return null.
     */
    protected Dialog onCreateDialog(int id) {
    	
        Dialog dialog;
        switch(id) {
	    	case PAUSE_DIALOG:
	        	
		        // The back override calls the normal handling first, which cancels the dialog
		        // since it is cancelable, and then logs.
		        mDialogProgress = new ProgressDialog(this){
		        	
					@Override
					public void onBackPressed() {
						super.onBackPressed();
						Log.i(LogTag, "called backpressed..");
					}
		        };
		        mDialogProgress.setMessage("Buffering podcast...");
		        mDialogProgress.setIndeterminate(true);
		        mDialogProgress.setCancelable(true);
		        dialog = mDialogProgress;
	        	break;
	    	case SHARE_DIALOG:
	    	    // The transparent theme plus bottom gravity below make the share panel sit at the
	    	    // foot of the screen.
	    	    mDialogShare = new Dialog(this, R.style.TransparentDialogTheme);

		        // set dialog position at bottom
	    	    final Window window = mDialogShare.getWindow();
	    	    window.setGravity(Gravity.BOTTOM);
	        		
	    	    mDialogShare.setContentView(R.layout.dialog_share);
	    	    Button buttonClose = (Button) mDialogShare.findViewById(R.id.buttonClose);
	    	    buttonClose.setOnClickListener(new View.OnClickListener() {
	
	            	
			        public void onClick(View v) {
			        	mDialogShare.dismiss();
			        }
			    });
	    	    
	    	    ImageButton buttonShareFb = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareFb);
	    	    buttonShareFb.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	shareOnFacebook(v);
			        }
			    });
	    	    
	    	    ImageButton buttonShareTw = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareTw);
	    	    buttonShareTw.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	shareOnTwitter(v);
			        }
			    });
	    	    
	    	    ImageButton buttonShareEmail = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareEmail);
	    	    buttonShareEmail.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	shareViaEmail(v);
			        }
			    });
		    	    
	    	    ImageButton buttonShareSms = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareSms);
	    	    buttonShareSms.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	shareViaSms(v);
			        }
			    });
		    	    
	        		dialog = mDialogShare;
	        	break;
	    	default:
	    		dialog = null;
	    		break;
        }
        return dialog;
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

    /**
     * Starts TabLayout with the tag under TAB_TAG so it opens on that tab, then finishes this
     * screen so Back does not return here.
     */
    public void goToTab(String text) {
    	
    	Log.i(LogTag, "episodeListener");

    	Intent episodeIntent = new Intent(this, TabLayout.class);
    	
    	Bundle tabName = new Bundle();
	   	// The value must be one of TabLayout's tab tags.
	   	tabName.putString(TabLayout.TAB_TAG, text);

	   	episodeIntent.putExtras(tabName);
    	
    	startActivity(episodeIntent);
		finish();
    }
    
    private void launchAboutActivity() {
    	
    	Intent aboutIntent = new Intent(this, About.class);
    	
    	startActivity(aboutIntent);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
	            case EPISODES:
	            	goToTab(TabLayout.EPISODES_TEXT);
	                return true;
	            case NEWS:
	            	goToTab(TabLayout.NEWS_TEXT);
	                return true;
	            case ABOUT:
	            	launchAboutActivity();
	                return true;
	            default:
	                    return false;
            }
    }
    
	private void shareOnFacebook(View v) {
		
    	Intent fbShare = new Intent(this, ShareOnFacebook.class);
    	fbShare.putExtra("PODCAST_URL", podcastUrl);
    	startActivity(fbShare);

    	// Dismissing the dialog here and in the other share methods closes the panel once the
    	// chosen share has been handed off.
    	mDialogShare.dismiss();
	}
	
	private void shareOnTwitter(View v) {
		
	
	    appName = PodcastConfig.getInstance().appName;
	    twShareMessage = PodcastConfig.getInstance().twShareMessage;
	    twShareMessage = twShareMessage.replace("http://xx", podcastUrlShort);

	    
		Intent twShare = new Intent(android.content.Intent.ACTION_SEND);
		twShare.setType("text/plain");
		twShare.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
		twShare.putExtra(android.content.Intent.EXTRA_TEXT, twShareMessage);
	    
    	v.getContext().startActivity(twShare);

    	mDialogShare.dismiss();
	}
	
	private void shareViaEmail(View v) {
		
	    appName = PodcastConfig.getInstance().appName;
	    emailShareMessage = PodcastConfig.getInstance().emailShareMessage;
	    emailShareMessage = emailShareMessage.replace("http://xx", podcastUrlShort);
	    
		boolean foundEmailApp = false;
		
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailShareMessage);
			emailIntent.setType("plain/text");

			// prefer Gmail if it is installed
			List<ResolveInfo> resInfos = getPackageManager()
					.queryIntentActivities(emailIntent, 0);
			ResolveInfo gmail = null;
			// Scans every matching handler for a package ending in '.gm' or an activity name
			// containing 'gmail' in any letter case. The last match wins and the intent is pinned
			// to it by class name. With no match, the system chooses the handler.
			for (ResolveInfo resInfo : resInfos) {
				if (resInfo.activityInfo.packageName.endsWith(".gm")
						|| resInfo.activityInfo.name.toLowerCase()
								.contains("gmail"))
					gmail = resInfo;
			}
			if (gmail != null) {
				emailIntent.setClassName(
						gmail.activityInfo.packageName,
						gmail.activityInfo.name);
			}
			
			startActivity(emailIntent);
			// Set only after startActivity returns, so any exception leaves it false, and the
			// install hint toast then follows the 'Application not found' toast.
			foundEmailApp = true;

		} catch (Exception e) {
			Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT)
					.show();
		}
		if (!foundEmailApp) {
			showToast(
					"Email application is not installed. You can get it from play.google.com/store/");
		}
		
		mDialogShare.dismiss();
	}
	
	private void shareViaSms(View v) {
		

	    smsShareMessage = PodcastConfig.getInstance().smsShareMessage;
	    smsShareMessage = smsShareMessage.replace("http://xx", podcastUrlShort);
	    Log.i("Bitly: ", podcastUrlShort);
	    
		// ACTION_VIEW with the 'vnd.android-dir/mms-sms' type and an 'sms_body' extra opens a
		// messaging app with the text filled in. ActivityNotFoundException means no such app
		// handles it.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		smsIntent.putExtra("sms_body", smsShareMessage);
		smsIntent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
		}
		
		mDialogShare.dismiss();
	}
	
	private void showToast(String s) {

		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
}
