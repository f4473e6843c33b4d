package com.renmezo.openallrs;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import com.renmezo.openallrs.configuration.ChelseaConfig;
import com.renmezo.podcast.PodcastApp;
import com.renmezo.podcast.PodcastProvider;
import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.podcast.parsers.EpisodeXMLParser;

import java.util.HashMap;

public class ChelseaApp extends PodcastApp {

	@Override
	public void onCreate() {

		Log.i("START_APP", "ChelseaApp");
		ChelseaConfig.app = this;
		// Static config, parser, authority, matcher and URIs are all set before super.onCreate()
		// at the end runs.
		PodcastConfig.CONFIG = new ChelseaConfig();
		parser = new EpisodeXMLParser();
		
		//Initialize static fields.
	
		AUTHORITY = "com.renmezo.chelsea.Podcast";
		
		//Create new uriMatcher
		UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		//Add new uri configurations to uriMatcher
		sUriMatcher.addURI(AUTHORITY, "podcasts", PodcastProvider.PODCASTS);
		// "#" matches only a numeric segment, so PODCAST_ID and NEWS_ID are the single-row forms of
		// PODCASTS and NEWS.
		sUriMatcher.addURI(AUTHORITY, "podcasts/#", PodcastProvider.PODCAST_ID);
		sUriMatcher.addURI(AUTHORITY, "news", PodcastProvider.NEWS);
		sUriMatcher.addURI(AUTHORITY, "news/#", PodcastProvider.NEWS_ID);
		
		//Create new HashMap
		HashMap<String, String> sProjectionMap = new HashMap<String, String>();
		// Identity mapping: each exposed column keeps its own name.
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("title", "title");
		sProjectionMap.put("description", "description");
		sProjectionMap.put("url", "url");
	
		//Put your uriMatcher and hashMap instances in PodcastProvider static vars.
		PodcastProvider.sUriMatcher = sUriMatcher;
		PodcastProvider.sProjectionMap = sProjectionMap;
		
		// Built from the same AUTHORITY and paths the matcher knows, so these resolve to PODCASTS
		// and NEWS.
		PODCASTS_URI = Uri.parse("content://"+AUTHORITY+"/podcasts");
		NEWS_URI = Uri.parse("content://"+AUTHORITY+"/news");
	
		super.onCreate();
	}
}
