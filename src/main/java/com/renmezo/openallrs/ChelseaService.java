/*
 * Streams one podcast episode at a time through a single MediaPlayer and exposes play, pause,
 * stop, seek and status queries to bound clients through the IPodcastService binder. Binder calls
 * go to doStartWork, doPauseWork and doStopWork. The player's listeners update the same fields
 * (prepared, bufferPercentage, mediaPlayer). Start and stop events are posted to mHandler, which
 * broadcasts them to every registered IRemoteServiceCallback. A pause schedules a shutdown on
 * suicideHandler an hour later, and the next start cancels it. While an episode plays or buffers,
 * a notification opens ChelseaMediaController with that episode's bundle.
 */
package com.renmezo.openallrs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.renmezo.podcast.PodcastApp;
import com.renmezo.podcast.configuration.PodcastConfig;

public class ChelseaService extends Service {

	static String LogTag = "SpursService";
	
	private NotificationManager mNM;
	private MediaPlayer mediaPlayer;
	/**
	 * Index of the episode last loaded. doStopWork does not reset it, so getPodcastIndex keeps
	 * reporting the last episode after a stop.
	 */
	private int index = 0;
	/**
	 * Latest percent from OnBufferingUpdateListener, set back to 0 by doStopWork.
	 */
	private int bufferPercentage = 0;
	/**
	 * True only once onPrepared has run for the current player; cleared whenever a new player is
	 * created.
	 */
	private boolean prepared = false;
	
	/**
	 * Codes 1 and 2 are handled by mHandler, code 3 by suicideHandler.
	 */
	private static final int PLAYER_STARTED = 1;
	private static final int PLAYER_STOPPED = 2;
	private static final int SHUTDOWN_PLAYER = 3;

	private Bundle podcast;
	private PodcastApp podcastApp;

	/**
	 * Client callbacks; the list drops binders whose process has died.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();

    private final IPodcastService.Stub mBinder = new IPodcastService.Stub() {

    	
    	public void playPodcast(int index) {
    		Log.i(LogTag,"dostartWork -->");
			doStartWork(index);
    		Log.i(LogTag,"dostartWork <--");
		}
    	
    	public void pauseMusic() {
    		doPauseWork();
		}
    	
    	public void stopMusic() {
    		doStopWork();
    	}
    	
    	// Reports 0 when the player is paused or still preparing, while getPosition still returns
    	// the current offset.
    	public int getDuration() {
    		if (mediaPlayer == null)
    			return 0;
    		if (mediaPlayer.isPlaying() == false)
    			return 0;
    		return mediaPlayer.getDuration();
    	}
    	
    	public int getPosition() {
    		if (mediaPlayer == null)
    			return 0;
    		return mediaPlayer.getCurrentPosition();
    	}
    	
    	public void seekTo(int pos) {
    	    if (mediaPlayer != null)
    	    	mediaPlayer.seekTo(pos);
    	}
    	
    	public int getBufferPercentage() {
    		return bufferPercentage;
    	}
    	
    	public int getPodcastIndex() {
    		return index;
    	}
    	
    	// A paused episode gives false even when i matches the loaded index.
    	public boolean isMusicPlaying(int i) {
    		return (index == i && mediaPlayer != null && mediaPlayer.isPlaying());
    	}
    	
    	/**
         * Register an IRemoteServiceCallback.
         */
        public void registerCallback(IRemoteServiceCallback cb) {
            if (cb != null) mCallbacks.register(cb);
        }
        
        /**
         * Remove a previously registered IRemoteServiceCallback
         */
        public void unregisterCallback(IRemoteServiceCallback cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }
    };
    
    
    private final Handler mHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case PLAYER_STARTED:
				Log.i(LogTag,"player has started..");
    			
    			// Notify all clients.
    			final int N = mCallbacks.beginBroadcast();
    			for (int i=0; i<N; i++) {
    				try {
    					mCallbacks.getBroadcastItem(i).playerStarted();
    				} catch (RemoteException e) {
    					// The RemoteCallbackList will take care of removing
    					// the dead object for us.
    				}
    			}
    			mCallbacks.finishBroadcast();
    			break;
    		case PLAYER_STOPPED:
				Log.i(LogTag,"player has stopped..");
				
    			// Notify all clients.
    			final int N2 = mCallbacks.beginBroadcast();
    			for (int i=0; i<N2; i++) {
    				try {
    					mCallbacks.getBroadcastItem(i).playerStopped();
    				} catch (RemoteException e) {
    					// The RemoteCallbackList will take care of removing
    					// the dead object for us.
    				}
    			}
    			mCallbacks.finishBroadcast();
    			break;
    		default:
    			super.handleMessage(msg);
    		}			
    	}
    };
    
    /**
     * Kept apart from mHandler so that removeMessages(SHUTDOWN_PLAYER) touches only the pending
     * shutdown.
     */
    private final Handler suicideHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case SHUTDOWN_PLAYER:
				doStopWork();
    			break;
    		default:
    			super.handleMessage(msg);
    		}			
    	}
    };

    public void doStartWork(int index) {
		Log.i(LogTag,"Recieved start id " + index);
		// The bundle is refreshed before branching, so showNotification in either branch uses the
		// requested episode's extras.
		podcastApp = PodcastConfig.getInstance().podcastApp;
		podcast = podcastApp.getPodcastById(index);
		// Cancels the shutdown scheduled by a previous pause.
		suicideHandler.removeMessages(SHUTDOWN_PLAYER);
		// Same index with a live player means resume from the paused position. After a stop the
		// player is null, so the same episode is reloaded from its URL. A player still preparing
		// is left to onPrepared, which starts it.
		if (this.index == index && mediaPlayer != null) {
			Log.i(LogTag,"resuming player");
			if (prepared) {
				mHandler.sendEmptyMessage(PLAYER_STARTED);
				mediaPlayer.start();
			}
	        showNotification();
		} else {
			Log.i(LogTag,"staring new player");
			this.index = index;
			startMediaPlayer(podcast.getString("title"),podcast.getString("url"));
		}
    }

	private void startMediaPlayer(String title, String url) {
		Log.i(LogTag, "startMediaPlayer - player " + mediaPlayer);
		// Shown before preparing, so the notification is visible while the stream buffers.
		showNotification();
		// The old player is stopped and released before it is replaced, so only one player holds a
		// stream.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		Uri data = Uri.parse(url);
		mediaPlayer = new MediaPlayer();
		// Lets a resume request that arrives during preparation skip start() on an unprepared
		// player.
		prepared = false;
		try {
			mediaPlayer.setDataSource(this, data);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			    public void onPrepared(MediaPlayer mp) {
			    	prepared = true;
			    	mp.start();
					mHandler.sendEmptyMessage(PLAYER_STARTED);
			    	Log.i(LogTag,"player started");
			    }
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(LogTag,"had an error " + what);
					
					// Returning false makes MediaPlayer call the completion listener, so an error
					// also ends in doStopWork.
					return false;
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				public void onCompletion(MediaPlayer mp) {
					Log.i(LogTag,"completed playback");
					// Releases the player and notifies clients. Because index is kept, a later
					// request for the same index reloads it from its URL.
					doStopWork();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					bufferPercentage = percent;
				}
			});
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					Log.i(LogTag,"info update - " + what);
					return false;
				}
			});
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				public void onSeekComplete(MediaPlayer mp) {
					Log.i(LogTag,"seek complete...");
				}
			});
			// Returns at once; playback begins in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Drops the broken player and its notification. A binder call may run off the main
			// thread, so the toast is posted to it.
			doStopWork();
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(ChelseaService.this, "FIXME - player error message", Toast.LENGTH_SHORT).show();
				}
			});
	    }
	}    

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed; the intent itself is not read.
        return START_STICKY;
    }

	@Override
    public void onDestroy() {
		Log.i(LogTag,"stopping service");
		// Runs before mCallbacks.kill so that clients can still receive the stop broadcast.
		doStopWork();
		
        // Unregister all callbacks.
        mCallbacks.kill();

        // Cancel the persistent notification.
        if (mNM != null)
        	mNM.cancel(R.string.local_service_label);
    }

    private void doPauseWork() {
		// Pause the current stream and shut down after an hour
		if (mediaPlayer != null) {
			Log.i(LogTag,"pausing the media player.");
			mediaPlayer.pause();
			// mNM is non-null here because a player is only created after showNotification has
			// run.
			mNM.cancel(R.string.local_service_label);
			// 1000*60*60 = 3,600,000 ms.
			suicideHandler.sendMessageDelayed(suicideHandler.obtainMessage(SHUTDOWN_PLAYER), 1000*60*60);
		}
	}
	
    private void doStopWork() {
    	Log.i(LogTag,"doStopWork -->");
		// Stop the current stream
		if (mediaPlayer != null) {
			Log.i(LogTag,"stopped the media player");
			// A paused or still-preparing player is released without stop().
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// remove the notification
		if (mNM != null)
			mNM.cancel(R.string.local_service_label);
		bufferPercentage  = 0;
		Log.i(LogTag,"about to send stop message...");
		// Sent even when no player existed, so every call reports a stop to clients.
		mHandler.sendEmptyMessage(PLAYER_STOPPED);
    	Log.i(LogTag,"doStopWork <--");
    }
    
    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
        // mNM stays null until the first notification, which is why other callers check it.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        CharSequence text = getText(R.string.local_service_label);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.play_notify, text,
                System.currentTimeMillis());
        
        Intent mediaController = new Intent(this, ChelseaMediaController.class);
        // The extras carry the episode bundle so the controller opens on this episode.
        mediaController.putExtras(podcast);
        mediaController.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a stale episode's extras are
        // not reused.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mediaController, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setLatestEventInfo(this, getText(R.string.local_service_label),
                       podcast.getString("title"), contentIntent);

        // Send the notification.
        // We use a string id because it is a unique number.  We use it later to cancel.
        mNM.notify(R.string.local_service_label, notification);
    }

    @Override    
    public IBinder onBind(Intent intent) {
    	// Binds only for an action equal to IPodcastService's class name; any other intent gets
    	// null.
    	if (IPodcastService.class.getName().equals(intent.getAction())) {
            return mBinder;
        }
        return null;
    }
    
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(LogTag,"called onUnbind");
		// Returning true makes the system call onRebind when clients bind again later.
		return true;
	}
}
