/*
 * Shows an info screen with the configured app name, the installed version and the reference URL
 * from the shared PodcastConfig, with an info icon in the title bar.
 */
package com.renmezo.podcast;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.renmezo.podcast.configuration.PodcastConfig;

public class About extends Activity{
	static String LogTag = "About";
	
	private PodcastConfig mConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LogTag, "onCreate -->");
		super.onCreate(savedInstanceState);
		mConfig = PodcastConfig.getInstance();
		Window window = getWindow();
		// requestFeature must come before setContentView, or the window throws; the icon drawable
		// can only be set after the content is in place.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about);
		TextView textAppName = (TextView)findViewById(R.id.app_name);
		textAppName.setText(mConfig.appName);
		TextView textAppVersion = (TextView)findViewById(R.id.app_version);
		textAppVersion.setText(getPackageVersion());
		TextView textAboutUrl = (TextView)findViewById(R.id.about_url);
		textAboutUrl.setText(mConfig.referenceUrl);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		
		
	}
	
	/**
	 * Starts from the configured version and replaces it with the installed package's versionName;
	 * if the package is not found, the NameNotFoundException is logged and the configured value is
	 * returned.
	 */
	private String getPackageVersion(){
		String version = mConfig.appVersion;
		String packageName = mConfig.packageName;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			version = info.versionName;
		}catch (PackageManager.NameNotFoundException e) {
			Log.w(LogTag, "Could not get package info for "+packageName);
		}
		return version;
	}

}
