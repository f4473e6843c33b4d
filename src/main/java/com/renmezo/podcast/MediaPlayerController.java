/*
 * Lays player controls into this frame and lets them drive the MediaPlayerControl given through
 * setMediaPlayer. initView wires the buttons and the seek bar to the player, and updateUI copies
 * the player's state back. A self-reposting Runnable calls updateUI once a second while the view
 * is shown. setMediaPlayer must come before any control is used, because the listeners call the
 * player without a null check.
 */
package com.renmezo.podcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Player controls shown inside a screen's layout: play/pause, rewind, fast forward, a seek bar
 * and the times. They drive the MediaPlayerControl handed in and refresh every second while
 * shown.
 */
public class MediaPlayerController extends FrameLayout {

	private static final int SEEK_STEP_MS = 15000;
	private static final int REFRESH_MS = 1000;
	/**
	 * The bar runs from 0 to 1000, so a position maps to position * 1000 / duration: 150000 ms of
	 * 600000 ms shows as 250.
	 */
	private static final int PROGRESS_MAX = 1000;

	private MediaController.MediaPlayerControl mPlayer;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;

	private final Runnable mRefresh = new Runnable() {
		public void run() {
			if (isShown()) {
				updateUI();
			}
			// Reposts even while hidden, so the loop lasts until onDetachedFromWindow removes it.
			postDelayed(this, REFRESH_MS);
		}
	};

	public MediaPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		mPlayer = player;
	}

	/**
	 * Puts the controls anew into this view and wires them to the player.
	 */
	public void initView() {
		// Clears earlier children so that calling initView again does not stack a second set of
		// controls.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, true);

		mPauseButton = (ImageButton) findViewById(R.id.pause);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				updateUI();
			}
		});
		findViewById(R.id.rew).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayer.canSeekBackward()) {
					seekBy(-SEEK_STEP_MS);
				}
			}
		});
		findViewById(R.id.ffwd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayer.canSeekForward()) {
					seekBy(SEEK_STEP_MS);
				}
			}
		});

		mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		mProgress.setMax(PROGRESS_MAX);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// setProgress in updateUI also fires this listener; without the check, every
				// refresh would seek the player.
				if (fromUser) {
					// Long arithmetic avoids int overflow on long episodes; progress 500 of a
					// 600000 ms episode seeks to 300000.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX));
					updateUI();
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		mCurrentTime = (TextView) findViewById(R.id.time_current);
		mEndTime = (TextView) findViewById(R.id.time);
	}

	/**
	 * Seeks by delta milliseconds, kept within 0 and the duration.
	 */
	private void seekBy(int delta) {
		int pos = mPlayer.getCurrentPosition() + delta;
		// Clamped, so rewinding 15000 from 2000 seeks to 0 rather than -13000.
		mPlayer.seekTo(Math.max(0, Math.min(pos, mPlayer.getDuration())));
		updateUI();
	}

	/**
	 * Shows the player's state now: the button, the bar and the times.
	 */
	public void updateUI() {
		if (mPlayer == null || mProgress == null) {
			return;
		}
		mPauseButton.setImageResource(mPlayer.isPlaying()
				? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// A duration of 0 shows 0 instead of dividing by zero.
		mProgress.setProgress(duration > 0 ? (int) ((long) PROGRESS_MAX * position / duration) : 0);
		// The buffer percentage, 0 to 100, is scaled to the bar's range: 40 becomes 400.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
		mCurrentTime.setText(formatTime(position));
		mEndTime.setText(formatTime(duration));
	}

	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		// 600000 ms prints as 10:00; minutes do not roll into hours, so 3725000 ms prints as
		// 62:05.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a repeated attach from running two loops.
		removeCallbacks(mRefresh);
		post(mRefresh);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mRefresh);
		super.onDetachedFromWindow();
	}
}
