/*
 * Holds the fixed settings for one branded build of the podcast app: feed addresses, names,
 * colours, share texts and the service and media controller classes, all served through IConfig
 * getters. Every value is a private static field, so all instances return the same data, and each
 * getter returns its field without copying or checking it.
 */
package com.renmezo.openallrs.configuration;

import com.renmezo.openallrs.ChelseaMediaController;
import com.renmezo.openallrs.ChelseaService;
import com.renmezo.podcast.PodcastApp;
import com.renmezo.podcast.configuration.IConfig;

public class ChelseaConfig implements IConfig {

	/**
	 * Public and static, so any code may assign it and every instance sees the change; getApp
	 * returns it as it stands, which is null until something assigns it.
	 */
	public static PodcastApp app;
	private static String podcastFeed = "http://pipes.yahoo.com/pipes/pipe.run?_id=de0545ea9f178ecbbac056d8e16d1e44&_render=rss";
	private static String newsFeed = "http://pipes.yahoo.com/pipes/pipe.run?_id=bcf1ec3382b1b4c32de9f245ae807d49&_render=rss";
	private static String appName = "Open All R's - The Open All R's Podcast App";
	/**
	 * About shows the installed package's versionName and falls back to a configured version only
	 * when the package lookup fails.
	 */
	private static String appVersion = "1.0.0";
	private static String screenName = "Open All R's";
	/**
	 * About looks up the installed package by the configured package name, so a mismatch hides the
	 * real versionName.
	 */
	private static String packageName = "com.renmezo.openallrs";
	private static String authority = "com.renmezo.openallrs.Podcast";
	/**
	 * getRenmezoUrl returns this null as is; callers must handle a missing URL.
	 */
	private static String renmezoUrl = null;
	private static String referenceUrl = "podcast.example";
	private static String analyticsUrl = "UA-XXXXXXXX-X";
	/**
	 * Colours are #RRGGBB strings; NewsDetails passes the configured background through
	 * Color.parseColor, which throws on any other form.
	 */
	private static String backgroundColor = "#FFFFFF";
	private static String textColor = "#0000FF";
	private static String borderColor = "#0000FF";
	/**
	 * Classes rather than instances, so callers can use them as Intent or service targets;
	 * Episodes starts audio items with the configured media controller class.
	 */
	private static Class serviceClass = ChelseaService.class;
	private static Class podcastMediaControllerClass = ChelseaMediaController.class;
	private static String appId = "YOUR_FACEBOOK_APP_ID";
	private static String shareUrl = "http://podcast.example"; 
	private static String fbShareMessage = "I'm listening to http://xx on the free Open All R's iPhone app.  Get the app here: http://podcast.example - COME ON YOU R's!";
	private static String twShareMessage = "http://xx from the #QPR podcast app http://podcast.example #COYR";
	private static String emailShareMessage = "I'm listening to http://xx on the Open All R's iPhone app and thought of you... You can get the Open All R's app here: http://podcast.example - COME ON YOU R's!";
	private static String smsShareMessage = "I'm listening to http://xx on the Open All R's iPhone app and thought of you... You can get the Open All R's app here: http://podcast.example - COME ON YOU R's!";
	private static String fbShareThumbnail = "http://a1.mzstatic.com/us/r30/Podcasts/v4/f5/32/18/f532187b-321f-71bf-77b7-a5da87e1e54a/mza_1618846234551637865.170x170-75.jpg";

	public String getAppName() {
		return appName;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public String getScreenName() {
		return screenName;
	}

	
	public String getRenmezoUrl() {
		return renmezoUrl;
	}
	
	public String getReferenceUrl() {
		return referenceUrl;
	}
	
	public String getAnalyticsUrl() {
		return analyticsUrl;
	}
	
	public String getPodcastFeed() {
		return podcastFeed;
	}
	
	public String getNewsFeed() {
		return newsFeed;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAuthority() {
		return authority;
	}
	
	public PodcastApp getApp() {
		return app;
	}

	public Class getServiceClass() {
		return serviceClass;
	}

	public Class getPodcastMediaControllerClass() {
		return podcastMediaControllerClass;
	}
	
	public String getAppId() {
		return appId;
	}

	public String getShareUrl() {
		return shareUrl;
	}
	
	public String getFbShareMsg() {
		return fbShareMessage;
	}

	public String getTwShareMsg() {
		return twShareMessage;
	}

	public String getEmailShareMsg() {
		return emailShareMessage;
	}

	public String getSmsShareMsg() {
		return smsShareMessage;
	}

	public String getFbShareThumbnail() {
		return fbShareThumbnail;
	}

}
