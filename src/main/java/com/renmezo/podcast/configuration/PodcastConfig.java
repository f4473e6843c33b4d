package com.renmezo.podcast.configuration;

import com.renmezo.podcast.PodcastApp;

/**
 * The settings of the running app, copied from CONFIG into public fields that the screens, the
 * service and the provider read.
 */
public class PodcastConfig {

	/**
	 * Set by the application before PodcastApp.onCreate runs.
	 */
	public static IConfig CONFIG;

	private static PodcastConfig instance;
	private static IConfig instanceSource;

	public String appName;
	public String packageName;
	public String screenName;
	public String referenceUrl;
	public String analyticsUrl;
	public String podcastFeed;
	public String newsFeed;
	public String backgroundColor;
	public String appVersion;
	public String authority;
	public PodcastApp podcastApp;
	public Class serviceClass;
	public Class podcastMediaControllerClass;
	public String appId;
	public String shareUrl;
	public String fbShareMessage;
	public String twShareMessage;
	public String emailShareMessage;
	public String smsShareMessage;
	public String fbShareThumbnail;

	private PodcastConfig(IConfig config) {
		appName = config.getAppName();
		packageName = config.getPackageName();
		screenName = config.getScreenName();
		referenceUrl = config.getReferenceUrl();
		analyticsUrl = config.getAnalyticsUrl();
		podcastFeed = config.getPodcastFeed();
		newsFeed = config.getNewsFeed();
		backgroundColor = config.getBackgroundColor();
		appVersion = config.getAppVersion();
		authority = config.getAuthority();
		podcastApp = config.getApp();
		serviceClass = config.getServiceClass();
		podcastMediaControllerClass = config.getPodcastMediaControllerClass();
		appId = config.getAppId();
		shareUrl = config.getShareUrl();
		fbShareMessage = config.getFbShareMsg();
		twShareMessage = config.getTwShareMsg();
		emailShareMessage = config.getEmailShareMsg();
		smsShareMessage = config.getSmsShareMsg();
		fbShareThumbnail = config.getFbShareThumbnail();
	}

	/**
	 * The same instance until CONFIG is replaced; then one built from the new CONFIG.
	 */
	public static synchronized PodcastConfig getInstance() {
		if (instance == null || instanceSource != CONFIG) {
			instance = new PodcastConfig(CONFIG);
			instanceSource = CONFIG;
		}
		return instance;
	}
}
