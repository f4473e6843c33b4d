/*
 * Stand-in for the Google Analytics tracker (an outside analytics service, not rebuilt here).
 * It keeps and logs the page views it is given and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String LogTag = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		start(accountId, context);
	}

	public void start(String accountId, Context context) {
		this.accountId = accountId;
		Log.i(LogTag, "start " + accountId);
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
		Log.i(LogTag, accountId + " page view " + page);
	}

	/**
	 * Sends nothing: the kept page views stay in place.
	 */
	public void dispatch() {
		Log.i(LogTag, "dispatch: " + pageViews.size() + " page views kept, none sent");
	}
}
