/*
 * Lists the values an app must supply, from names, feed addresses and share texts to its
 * Application, service and player-screen classes; the PodcastConfig constructor reads every getter
 * once for each CONFIG.
 */
package com.renmezo.podcast.configuration;

import com.renmezo.podcast.PodcastApp;

/**
 * Settings an app built on the podcast package hands in through PodcastConfig.CONFIG.
 */
public interface IConfig {

	String getAppName();

	String getPackageName();

	String getScreenName();

	String getReferenceUrl();

	String getAnalyticsUrl();

	String getPodcastFeed();

	String getNewsFeed();

	String getBackgroundColor();

	String getAppVersion();

	String getAuthority();

	PodcastApp getApp();

	Class getServiceClass();

	Class getPodcastMediaControllerClass();

	String getAppId();

	String getShareUrl();

	String getFbShareMsg();

	String getTwShareMsg();

	String getEmailShareMsg();

	String getSmsShareMsg();

	String getFbShareThumbnail();
}
