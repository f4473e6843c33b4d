/*
 * Plays one podcast episode through a bound IPodcastService and shows its title and description
 * from the launching intent's extras. A MediaPlayerController view in the layout is wired to a
 * MediaPlayerControl adapter whose calls forward to the service. onStart starts and binds the
 * service. On connection the screen registers mCallback and reads the playing state; the
 * callback's events are posted through mHandler so they are handled on the UI thread, and onStop
 * unbinds. The service tracks one current podcast index, so position, duration and buffer queries
 * return 0 whenever that index differs from this screen's "_id". A share dialog sends a shortened
 * episode URL to Facebook, Twitter, email or SMS.
 */
package com.renmezo.openallrs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.renmezo.podcast.About;
import com.renmezo.podcast.MediaPlayerController;
import com.renmezo.podcast.TabLayout;
import com.renmezo.podcast.bitly.Bitly;
import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.podcast.facebook.ShareOnFacebook;

import java.util.List;

public class ChelseaMediaController extends Activity {
	
	static String LogTag = "TruthPodcastMediaController";
	/**
	 * Local record of whether this screen's episode is playing. The control adapter reports it,
	 * and getServiceDuration refreshes only while it is true.
	 */
	boolean isPlaying = false;        
	/**
	 * Set right after bindService and cleared in unbind, so unbindService runs at most once per
	 * bind.
	 */
	boolean mIsBound;
	
	private static final String controlTag = "SpursPlayerController";
	/**
	 * Extras of the latest intent that had any, read for "url", "title", "description" and "_id".
	 * An intent without extras keeps the previous value.
	 */
	Bundle podcastData = null;
	TextView description = null;
	TextView titleText = null;
	/**
	 * Last values read from the service. They are returned unchanged when the service is not
	 * connected or a remote call fails.
	 */
	private int duration = 0;
	private int position = 0;
	private int bufferPercent = 0;
	/**
	 * Options menu item ids, handled in onOptionsItemSelected.
	 */
	private static final int EPISODES = Menu.FIRST;
	private static final int NEWS = Menu.FIRST+1;
	private static final int ABOUT = Menu.FIRST+2;
	
	/**
	 * The dialog ids go to showDialog and onCreateDialog. PLAYER_STARTED and PLAYER_STOPPED are
	 * message codes for mHandler.
	 */
	private static final int PAUSE_DIALOG = 0;
	private static final int SHARE_DIALOG = 1;
	private static final int PLAYER_STARTED = 3;
	private static final int PLAYER_STOPPED = 4;
	
	private PodcastConfig mConfig;
	MediaPlayerController mMediaPlayerController;
	private ProgressDialog mDialogProgress;
	private Dialog mDialogShare;
	
	private Button mButtonShare;
	
	private String podcastUrl;
	private String screenName, appName;
	
	private String podcastUrlShort;
	private String smsShareMessage, emailShareMessage, twShareMessage;
	

	
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. Every remote call
	 * checks it first.
	 */
	IPodcastService mService = null;
    private final ServiceConnection mConnection = new ServiceConnection() {
    	@Override
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		Log.i(LogTag,"connected primary service...");
    		mService = IPodcastService.Stub.asInterface(service);
            
    		// Registering lets the service's playerStarted and playerStopped reach this screen. A
    		// failure is ignored and the playing state is still read.
    		try {
    			 mService.registerCallback(mCallback);
    		} catch (RemoteException re) {
    			// The serviced crashed before we were able to connect
    		}
    		initPlayingState();
    	}

    	@Override
    	public void onServiceDisconnected(ComponentName className) {
    		// After this, the seek, play, pause and stop calls do nothing and the getters return
    		// their cached values.
    		mService = null;
    	}
    };
    
    /**
     * Remote events are posted as messages instead of touching views directly, because they may
     * arrive off the UI thread.
     */
    private final IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

		@Override
		public void playerStarted() {
			// The 0 passed as the message object is never read by the handler.
			mHandler.sendMessage(mHandler.obtainMessage(PLAYER_STARTED, 0));
		}

		@Override
		public void playerStopped() {
			mHandler.sendMessage(mHandler.obtainMessage(PLAYER_STOPPED, 0));
		}
    };
           
   /**
    * Created as a field when the activity is instantiated on the main thread, so handleMessage
    * runs on the UI thread.
    */
   private final Handler mHandler = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
		   Log.i(LogTag,"getting a message...");
		   switch (msg.what) {
		   	case PLAYER_STARTED:
		   		// Hides the title-bar spinner that start() showed while the service was buffering.
		   		setProgressBarIndeterminateVisibility(false);
		   	break;
		   	case PLAYER_STOPPED:
		   		// Only the flag changes here; the controller view picks it up the next time it
		   		// queries isPlaying.
		   		setPlayingState(false);
		   	break;
		   	default:
				super.handleMessage(msg);
		   }
	   }
   };

	  
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = PodcastConfig.getInstance();
		screenName = mConfig.screenName;
		setTitle(screenName);
		// Must come before setContentView, and initPodcastData must run before
		// setTitleDescription, which reads podcastData.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		initPodcastData(getIntent().getExtras());
		setContentView(R.layout.local_service_controller);
		setTitleDescription();
		initMediaPlayer();
		mButtonShare = (Button) findViewById(R.id.buttonShare);			
		mButtonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(SHARE_DIALOG);
				}
		});
	}	
	
	/**
	 * The controller view must have its player set before initView, which presumably queries it.
	 */
	private void initMediaPlayer() {
		mMediaPlayerController = makeMediaController();
		mMediaPlayerController.setMediaPlayer(makeMediaPlayer());
		mMediaPlayerController.initView();
	}
	
	 /**
	  * Runs when an intent reaches an existing instance. The screen reloads the new episode and
	  * asks the connected service whether that episode is playing.
	  */
	 @Override
	 protected void onNewIntent(Intent intent) {
		 initPodcastData(intent.getExtras());
		 setTitleDescription();
		 initMediaPlayer();
		 initPlayingState();
		 Log.i(LogTag,"onNewIntent - isPlaying "+isPlaying); 
	 }
	 
	 private void initPodcastData(Bundle newPodcastData) {
		 if (newPodcastData!=null) {
			 podcastData = newPodcastData;
			 podcastUrl=podcastData.getString("url"); 
			 // The short form is computed once per new URL and reused by every share action.
			 podcastUrlShort=Bitly.getShortUrl(podcastUrl);
		 }  
	 }
	 
	 private void setTitleDescription() {
		 titleText = (TextView)findViewById(R.id.podcastTitle);
		 // Puts a line break after each dash separator. For example, "Show - Episode 5" becomes
		 // "Show -\nEpisode 5".
		 titleText.setText(podcastData.getString("title").replace(" - ", " -\n"));
		 
		 description = (TextView)findViewById(R.id.podcastDescription);
		 description.setText(podcastData.getString("description"));
	 }
	 
	 private MediaPlayerController makeMediaController() {
		 Log.i(LogTag,"makeMediaController..");
		 return (MediaPlayerController)this.findViewById(R.id.playerControl);
	 }
	 
	 
	 /**
	  * Adapter between the controller view and the service. Pause and both seek directions are
	  * always allowed, and the audio session id is reported as 0.
	  */
	 private MediaController.MediaPlayerControl makeMediaPlayer() {
		 return new MediaController.MediaPlayerControl() {
		    	
		    	@Override
		    	public boolean canPause() {
		    		Log.i(controlTag,"canPause -->");
		    		return true;
		    	}

		    	@Override
		    	public boolean canSeekBackward() {
		    		Log.i(controlTag,"canSeekBackward -->");
		    		return true;
		    	}

		    	@Override
		    	public boolean canSeekForward() {
		    		Log.i(controlTag,"canSeekForward -->");
		    		return true;
		    	}

		    	@Override
		    	public int getAudioSessionId() {
		    		return 0;
		    	}

		    	@Override
		    	public int getBufferPercentage() {
		    		return getBufferPercent();
		    	}

		    	@Override
		    	public int getCurrentPosition() {
		    		return getServicePosition();
		    	}

		    	@Override
		    	public int getDuration() {
		    		return  getServiceDuration();
		    	}

		    	@Override
		    	public boolean isPlaying() {
		    		return isPlaying;
		    	}

		    	@Override
		    	public void pause() {
		    	
		    		Log.i(controlTag,"pause -->");
		    		pausePlayer();
		    		
		    	}

		    	@Override
		    	public void seekTo(int pos) {
		    		Log.i(controlTag,"seekTo -->");
		    		seekToPosition(pos);
		    	}

		    	@Override
		    	public void start() {
		    		Log.i(controlTag,"start -->");
		    		// The spinner stays visible until the service reports PLAYER_STARTED.
		    		setProgressBarIndeterminateVisibility(true);
		    		resumePlayer();
		    	}
		    	
		    };
	 }
	 
	 /**
	  * Ignored when not connected. A remote failure is only logged.
	  */
	 public void seekToPosition(int pos) {
		 if (mService!=null) {
			 try {
        		 mService.seekTo(pos);	 	
        	 } catch (RemoteException e) {
        		 Log.i(controlTag,"remoteException... returning 0");
        	 }
		 }
	 }
	 
	 /**
	  * If the service is on a different episode, this returns 0. For example, when the service
	  * holds episode 7 and this screen shows episode 3, the result is 0 instead of episode 7's
	  * buffer.
	  */
	 public int getBufferPercent() {
    	 if (mService!=null) {
        	 try {
        		 if (notShowingCurrentPodcast() ) {
        			 bufferPercent = 0;
        		 } else {
        			 bufferPercent = mService.getBufferPercentage();
        		 }    		 
        	 } catch (RemoteException e) {
        		 Log.i(controlTag,"remoteException... returning 0");
        	 }
    	 }
    	 return bufferPercent; 
     }
	 
	 
	 public int getServicePosition() {
    	 if (mService!=null ) {
        	 try {
        		if (notShowingCurrentPodcast() ) {
        			position = 0;
        		} else {
        			position = mService.getPosition();
        		}
        	 } catch (RemoteException e) {
        		 Log.i(controlTag,"remoteException... returning 0");
        	 }
    	 }
    	 return position; 
     }
	 
	 /**
	  * Unlike position and buffer, duration is refreshed only while isPlaying is true. Otherwise
	  * the last cached duration is returned.
	  */
	 public int getServiceDuration() {
    	 if (mService!=null && isPlaying) {
        	 try {
        		 if (notShowingCurrentPodcast()) {
        			 duration = 0;
        		 } else {
        			 duration = mService.getDuration();
        		 }
        	 } catch (RemoteException e) {
        		 Log.i(controlTag,"remoteException... returning 0");
        	 }
    	 }
    	 return duration;   	 
     }
	 
	 /**
	  * Compares the service's current index with this screen's "_id". It needs mService to be
	  * non-null, and callers catch the RemoteException.
	  */
	 private boolean notShowingCurrentPodcast() throws RemoteException {
		 return mService.getPodcastIndex()!=podcastData.getInt("_id");
	 }
	 
	 /**
	  * Starting the service as well as binding keeps it running after onStop unbinds. The
	  * interface-name intent is limited to this app's package by setPackage.
	  */
	 private void startService() {
			mConfig = PodcastConfig.getInstance();
			startService(new Intent(this, ChelseaService.class));
			Log.i(LogTag,"startService");
		
			bindService(new Intent(IPodcastService.class.getName()).setPackage(getPackageName()),
	                mConnection, Context.BIND_AUTO_CREATE);
			// Set before the connection actually arrives, so unbind may run while mService is
			// still null.
			mIsBound = true;
			Log.i(LogTag,"finished binding");
	 }
		 
	/**
	 * A failed remote call, or no connected service, counts as not playing.
	 */
	private void initPlayingState() {
		
		try {
			// The && skips the remote call when no service is connected, giving false.
			setPlayingState(mService != null && mService.isMusicPlaying(podcastData.getInt("_id")));
			mMediaPlayerController.updateUI();
		} catch (RemoteException e) {
			setPlayingState(false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(LogTag,"onStart");
		// Binding here and unbinding in onStop pairs the two on every visible period.
		startService();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbind();   	
		Log.i(LogTag,"onStop");
	}
	
	/**
	 * Reached from Back on the buffering dialog. The flag is cleared only after the service
	 * accepts the call, and a failure shows a toast.
	 */
	private void stopPlayer() {
		try {
			if (mService != null) {
				mService.stopMusic();
				setPlayingState(false);
			}
		} catch (RemoteException ex) {
			Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case PAUSE_DIALOG:
	        mDialogProgress = new ProgressDialog(this) {
	        	
	        	@Override
	        	public void onBackPressed() {
	        		stopPlayer();
	        		super.onBackPressed();
	        		Log.i(LogTag,"called backpressed..");
	        	}	        	
	        };
	        mDialogProgress.setMessage("Buffering podcast...");
	        mDialogProgress.setIndeterminate(true);
	        mDialogProgress.setCancelable(true);
	        
	        dialog= mDialogProgress;
	        break;
	    case SHARE_DIALOG:
	    	// Bottom-anchored dialog with a close button and four share buttons. Each share action
	    	// dismisses it after launching.
	    	mDialogShare = new Dialog(this, R.style.TransparentDialogTheme);
	    	mDialogShare.getWindow().setGravity(Gravity.BOTTOM);
	    	mDialogShare.setContentView(R.layout.dialog_share);
	    	
		    	Button buttonClose = (Button)mDialogShare.findViewById(R.id.buttonClose);
				buttonClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialogShare.dismiss();
						}
				});
				
				ImageButton buttonShareFb = (ImageButton)mDialogShare.findViewById(R.id.imageButtonShareFb);
				buttonShareFb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareOnFacebook(v);
						}
				});
				
				ImageButton buttonShareTw = (ImageButton)mDialogShare.findViewById(R.id.imageButtonShareTw);
				buttonShareTw.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareOnTwitter(v);
						}
				});
				
				ImageButton buttonShareEmail = (ImageButton)mDialogShare.findViewById(R.id.imageButtonShareEmail);
				buttonShareEmail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareViaEmail(v);
						}
				});
				ImageButton buttonShareSms = (ImageButton)mDialogShare.findViewById(R.id.imageButtonShareSms);
				buttonShareSms.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareViaSms(v);
						}
				});
				dialog= mDialogShare;
			        break;
	
	    default:
	        dialog = null;
	    }
	    return dialog;
	    
	    
	}
		    
	
	private void setPlayingState(boolean isPlaying) { 
	    this.isPlaying = isPlaying; 
	}
		    
	/**
	 * Asks the service to play this screen's "_id". The flag is set as soon as the call returns,
	 * before PLAYER_STARTED arrives.
	 */
	private void resumePlayer() {   
		Log.i(LogTag,"resumePlayer -->");
		try {
			if (mService != null) {
				mService.playPodcast(podcastData.getInt("_id"));
				setPlayingState(true);
			}	
		} catch (RemoteException ex) {
			Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT)
					.show();
		}
		Log.i(LogTag,"resumePlayer <--");
	}
		    
	/**
	 * Unlike resume and stop, a failed pause is only logged, and the flag keeps its old value.
	 */
	private void pausePlayer() {
		Log.i(LogTag,"pausePlayer");
		try {
			if (mService != null) {
				mService.pauseMusic();
				setPlayingState(false);
			}
		} catch (RemoteException ex) {
			Log.w(LogTag, ex);
		}
	}
	
	/**
	 * The callback is removed through the mService reference still held after unbindService. Its
	 * errors are ignored, and the flag is cleared either way.
	 */
	private void unbind() {
        if (mIsBound) {
            unbindService(mConnection);
            if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
				}
			}

            mIsBound = false;
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, EPISODES, 0, "Episodes").setIcon(R.drawable.ic_tab_episodes);
		menu.add(0, NEWS, 0, "News").setIcon(R.drawable.ic_tab_news);
		menu.add(0, ABOUT, 0, "About").setIcon(android.R.drawable.ic_menu_info_details);
		
		return true;
	}
	
	/**
	 * Passes the tab name under TabLayout.TAB_TAG and finishes this screen, so Back does not return to it.
	 */
	public void goToTab(String tag) {
		Log.i(LogTag, "episodeListener");
    	Intent intent = new Intent(this, TabLayout.class);
		Bundle tabData = new Bundle();
		tabData.putString(TabLayout.TAB_TAG, tag);
		intent.putExtras(tabData);
		startActivity(intent);	
		finish(); 
	}
	
	private void launchAboutActivity() {
		Intent intent = new Intent(this, About.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false so the framework can handle them.
		boolean selected = true;
		switch (item.getItemId()) {
		case EPISODES:
			goToTab(TabLayout.EPISODES_TEXT);
		break;
		case NEWS:
			goToTab(TabLayout.NEWS_TEXT);
		break;
		case ABOUT:
			launchAboutActivity();
		break;
		default:
			selected = false;
		break;
		}
		
		return selected;
	}
	
	/**
	 * Shows a toast naming the new orientation. Any other orientation value shows nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(ChelseaMediaController.this, "landscape", Toast.LENGTH_SHORT).show();
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                Toast.makeText(ChelseaMediaController.this, "portrait", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * The Facebook screen receives the short URL under the "PODCAST_URL" extra.
	 */
	private void shareOnFacebook(View v) {
		Intent fbShareIntent = new Intent(this, ShareOnFacebook.class);
		fbShareIntent.putExtra("PODCAST_URL", podcastUrlShort);
		startActivity(fbShareIntent);	
		mDialogShare.dismiss();
	}
    
	private void shareOnTwitter(View v) {
		appName = PodcastConfig.getInstance().appName;
		twShareMessage = PodcastConfig.getInstance().twShareMessage;
		twShareMessage = twShareMessage.replace("http://xx", podcastUrlShort);
		Intent twShareIntent = new Intent(Intent.ACTION_SEND);
		twShareIntent.setType("text/plain");
		twShareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
		twShareIntent.putExtra(Intent.EXTRA_TEXT, twShareMessage);
		v.getContext().startActivity(twShareIntent);
		mDialogShare.dismiss();
	}
	
	/**
	 * If sending fails, both the "Application not found" toast and the install hint appear,
	 * because the flag stays false.
	 */
	private void shareViaEmail(View v) {
		appName = PodcastConfig.getInstance().appName;
		emailShareMessage = PodcastConfig.getInstance().emailShareMessage;
		emailShareMessage = emailShareMessage.replace("http://xx", podcastUrlShort);
		boolean emailAppInstalled = false;
		try {
            Intent emailShareIntent = new Intent(Intent.ACTION_SEND);
            emailShareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            emailShareIntent.putExtra(Intent.EXTRA_TEXT, emailShareMessage);
            emailShareIntent.setType("plain/text");
            
            // Prefer the Gmail app when it is installed
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailShareIntent, 0);
            ResolveInfo best = null;
            // Every matching entry overwrites best, so the last Gmail-like match in the query
            // order wins. With none, the system resolves the intent as usual.
            for(final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            if (best != null) {
                emailShareIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
            startActivity(emailShareIntent );
            emailAppInstalled = true;
		} catch (Exception e) {
			Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT)
			.show();
		}
		if (!emailAppInstalled) {
			showToast("Email application is not installed. You can get it from play.google.com/store/");
		}
		mDialogShare.dismiss();
	}
		
	/**
	 * The filled message goes in the "sms_body" extra for the messaging app. If no activity
	 * handles the intent, a toast is shown and the dialog still closes.
	 */
	private void shareViaSms(View v) {
		smsShareMessage = PodcastConfig.getInstance().smsShareMessage;
		smsShareMessage =  smsShareMessage.replace("http://xx", podcastUrlShort);
		Log.i("Bitly: ",podcastUrlShort);
    	Intent smsShareIntent = new Intent(Intent.ACTION_VIEW);
    	smsShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	smsShareIntent.putExtra("sms_body", smsShareMessage);
    	smsShareIntent.setType("vnd.android-dir/mms-sms");
    	try {
    		startActivity(smsShareIntent);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
    	}
		mDialogShare.dismiss();
	}
	
	/**
	 * Uses the application context, so the toast does not depend on this activity staying alive.
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
