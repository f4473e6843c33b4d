package com.renmezo.openallrs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.renmezo.podcast.TabLayout;

public class ChelseaActivity extends Activity {

	private CountDownTimer splashTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		
		Log.i("START","SpursActivity");
		setContentView(R.layout.main);
		
		// Show the splash screen for three seconds, then open the tabs
		splashTimer = new CountDownTimer(3000, 1000) {

		     @Override
		     public void onTick(long millisUntilFinished) {}

		     @Override
		     public void onFinish() {
		    		// Opens the tabs once the three-second timer ends. finish() takes the splash
		    		// off the back stack, so Back does not return to it.
		    		Intent intent = new Intent(ChelseaActivity.this, TabLayout.class);
		    		startActivity(intent);     
		    		finish();
		     }
		  }.start();
	}

	@Override
	protected void onDestroy() {
		// A splash left before the three seconds are up opens no tabs.
		splashTimer.cancel();
		super.onDestroy();
	}
}
