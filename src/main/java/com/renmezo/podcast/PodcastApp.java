/*
 * Keeps two local tables, podcasts and news, in step with two remote XML feeds, and reads rows
 * back out of them. onCreate puts the URI patterns, projection map and table URIs into
 * PodcastProvider's static fields, so it must run before any provider query or insert. For each
 * feed, updateData parses the feed into ContentValues and reads the stored rows in the same shape.
 * It then counts feed entries that are not already stored and, if there are any, empties the table
 * and bulk-inserts the whole feed. getDbData and getPodcastById read through the content resolver,
 * so they also depend on the provider's matcher.
 */
package com.renmezo.podcast;

import android.app.Application;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.podcast.items.Episode;
import com.renmezo.podcast.parsers.EpisodeXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class PodcastApp extends Application {

    /**
     * Feed URLs, copied from the config on each updateData call.
     */
    private String podcastFeed;
    private String newsFeed;
    /**
     * Starts as a fixed tag; updateData replaces it with the config's screen name, so later log
     * lines use that name.
     */
    private String LogTag = "Podcast";

    static String feedContents = null;

    protected EpisodeXMLParser parser;
    protected PodcastConfig mConfig;

    /**
     * Returns how many podcast entries were new in the last updateData run, not how many rows the
     * table holds; it is 0 before any run and after a failed one.
     */
    public int getNPodcasts() {
        return nPodcasts;
    }
    public int getNNews(){return nNews;}

    private int nPodcasts = 0;
    private int nNews =0;

    /**
     * Content authority read from the config in onCreate; getPodcastById reads it again before
     * building its URI.
     */
    public String AUTHORITY;
    /**
     * Set in onCreate; PodcastProvider uses these as the base for the row URIs it returns and the
     * change notifications it sends after inserts.
     */
    public static Uri PODCASTS_URI;
    public static Uri NEWS_URI;
    @Override
    public void onCreate() {

        super.onCreate();

        Log.i(LogTag, "onCreate");

        parser = new EpisodeXMLParser();
        mConfig = PodcastConfig.getInstance();

        AUTHORITY = mConfig.authority;

        Log.i("AUTHORITY", AUTHORITY);

        //set up the podcast provider object definitions
        UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // These codes must match the switch cases in PodcastProvider; '#' only matches digits, so
        // the provider's ID cases can put the path segment straight into SQL.
        sUriMatcher.addURI(AUTHORITY, "podcasts", PodcastProvider.PODCASTS);
        sUriMatcher.addURI(AUTHORITY, "podcasts/#", PodcastProvider.PODCAST_ID);
        sUriMatcher.addURI(AUTHORITY,"news",PodcastProvider.NEWS);
        sUriMatcher.addURI(AUTHORITY, "news/#", PodcastProvider.NEWS_ID);

        // Maps each column name to itself, so the query builder passes these four names through
        // unchanged.
        HashMap<String, String> sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sProjectionMap.put("title", "title");
        sProjectionMap.put("description", "description");
        sProjectionMap.put("url", "url");

        // Every provider call reads these statics, so a call made before this assignment has no
        // matcher to use.
        PodcastProvider.sUriMatcher = sUriMatcher;
        PodcastProvider.sProjectionMap = sProjectionMap;

        //table uris
        PODCASTS_URI =  Uri.parse("content://"+ AUTHORITY+"/"+PodcastProvider.PODCAST_TABLE_NAME);
        NEWS_URI = Uri.parse("content://"+AUTHORITY+"/"+PodcastProvider.NEWS_TABLE_NAME);

    }

    /**
     * Handles the podcast feed and then the news feed on the calling thread, each with network and
     * database work.
     */
    public void updateData() {

        //get the podcast config singleton
        mConfig = PodcastConfig.getInstance();

        //get the feed url and name from the config
        podcastFeed = mConfig.podcastFeed;
        newsFeed = mConfig.newsFeed;
        LogTag = mConfig.screenName;

        Log.i(LogTag,"updateData -->");

        //update the data, and store how many fresh items we have...
        nPodcasts = updateData(podcastFeed,PODCASTS_URI);
        // Each call returns 0 on any failure, so a failing feed does not change the other feed's
        // count or table.
        nNews = updateData(newsFeed,NEWS_URI);


        Log.i(LogTag, "updated " + nPodcasts + " podcasts");
        Log.i(LogTag, "updated " + nNews + " news");

        Log.i(LogTag,"updateData <--");

    }

    @Override
    public void onTerminate() {

        Log.i(LogTag, "onTerminate...");

    }

    /**
     * Reads title, description and url of every row, in ascending _id order, into ContentValues
     * with the same keys parseXML uses. _id is left out of the values so that ContentValues.equals
     * can match a stored row against a freshly parsed entry. An empty table gives an empty list.
     */
    public ArrayList<ContentValues> getDbData(Uri tableUri) {

        String[] projection = new String[] {

                "title",
                "_id",
                "url",
                "description"
        };

        Log.i(LogTag,"resolver "+getContentResolver());
        Cursor dbCursor = getContentResolver().query(tableUri,
                projection,
                null,
                null,
                Podcast._ID + " ASC");

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();


        if (dbCursor.moveToFirst()) {

            int titleindex = dbCursor
                    .getColumnIndex("title");
            int urlindex = dbCursor
                    .getColumnIndex("url");

            int descindex = dbCursor
                    .getColumnIndex("description");

            do {

                ContentValues contentVal = new ContentValues();

                contentVal.put("title", dbCursor.getString(titleindex));

                contentVal.put("description", dbCursor.getString(descindex));

                contentVal.put("url", dbCursor.getString(urlindex));

                values.add(contentVal);

            } while (dbCursor.moveToNext());
        }

        Log.i(LogTag, "have got " + dbCursor.getCount() + " results");

        dbCursor.close();

        return values;

    }

    /**
     * Returns the number of feed entries not found in the table, not the number of rows written.
     * Example: a feed of 10 with 8 already stored returns 2, and all 10 rows are rewritten. If the
     * feed only lost entries, or parsing gave an empty list, the count is 0 and the table stays as
     * it was. Any exception is logged and gives 0.
     */
    protected int updateData(String URL,Uri table) {

        int updatesNeeded = 0;

        try {
            downloadText(URL);

            ArrayList<ContentValues> feedData = parseXML(URL, parser);
            ArrayList<ContentValues> dbData = getDbData(table);

            long startTime = System.currentTimeMillis();
            //update the db using the two lists of packed contentvalues objects...
            updatesNeeded = updatesNeeded(feedData,dbData);

            // Replacing rather than merging keeps the table in the feed's order and drops entries
            // that have left the feed.
            if(updatesNeeded != 0) {
                getContentResolver().delete(table, null, null);
                getContentResolver().bulkInsert(table, feedData.toArray(new ContentValues[feedData.size()]));
                long insertTime = System.currentTimeMillis()-startTime;
                Log.i(LogTag, "inserted "+updatesNeeded+" in "+insertTime+"msec");

            }

        }
        catch (Exception e) {

            Log.e(LogTag, Log.getStackTraceString(e));
            updatesNeeded = 0;

        }
        return updatesNeeded;
    }

    /**
     * Counts each feed entry that equals no stored row, comparing title, description and url. A
     * duplicate entry in the feed is counted each time, and each lookup scans the whole stored
     * list.
     */
    private int updatesNeeded(ArrayList<ContentValues> feedData,ArrayList<ContentValues> dbData){
        int updates = 0;
        for(ContentValues val: feedData){
            if(!dbData.contains(val)) updates++;
        }
        return updates;
    }


    /**
     * A feed that can't be read or parsed whole gives an empty list, not the entries the parser
     * holds from another feed or read before the error, so the table is kept.
     */
    private ArrayList<ContentValues> parseXML(String feed,EpisodeXMLParser parser){

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        try {

            URL url = new URL(feed);
            InputStream myInputStream = url.openStream();
            parser.parse(myInputStream);

        } catch (MalformedURLException e) {

            e.printStackTrace();
            return values;
        } catch (IOException e) {
            e.printStackTrace();
            return values;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return values;
        }




        ArrayList<Episode> episodes = parser.getEpisodeList();
        // Reversing makes bulkInsert write the parser's last episode first, so it gets the lowest
        // _id and comes first in reads sorted by ascending _id.
        for(int i=episodes.size()-1;i>=0;i--) {  //reverse order... so we end up show newest first..
            if (!episodes.isEmpty()) {

                Episode e = episodes.get(i);
                ContentValues contentVal = new ContentValues();
                contentVal.put("title", e.getTitle());
                contentVal.put("description", e.getDescription());
                contentVal.put("url", e.getUrl());
                values.add(contentVal);

            }
        }
        return values;
    }

    /**
     * Reads a whole HTTP response body into a String in chunks of 2000 chars, using the platform
     * default charset. It returns a fixed failure message if the connection throws or the status
     * is not 200, and an empty string on a read error, so callers always get a String.
     */
    public static String downloadText(String URL)
    {
        int BUFFER_SIZE = 2000;
        InputStream in = null;
        try {
            in = OpenHttpConnection(URL);
        } catch (IOException e1) {
            e1.printStackTrace();
            return "Failed to open HTTP connection.";
        }
        if (in == null) {
            return "Failed to open HTTP connection.";
        }

        InputStreamReader isr = new InputStreamReader(in);
        int charRead;
        StringBuilder sb = new StringBuilder();
        char[] inputBuffer = new char[BUFFER_SIZE];
        try {
            while ((charRead = isr.read(inputBuffer))>0)
            {
                //---convert the chars to a String---
                String readString =
                        String.copyValueOf(inputBuffer, 0, charRead);
                sb.append(readString);
                inputBuffer = new char[BUFFER_SIZE];
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closing in finally releases the stream on both the normal path and the read-error
            // path.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();


    }

    /**
     * Returns the body stream only for HTTP 200 and null for any other status. Malformed and
     * non-HTTP URLs throw straight out, and any failure while connecting is rethrown as a plain
     * IOException. Redirects are followed.
     */
    private static InputStream OpenHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            throw new IOException("Error connecting");
        }
        return in;
    }

    /**
     * Looks up one row by id in the podcasts table only. The Bundle carries title, description,
     * url and the passed id; if no row matches, it comes back empty.
     */
    public Bundle getPodcastById(int id){

        Log.i(LogTag, "getPodcastById");

        String[] projection = new String[] {

                "_id",
                "title",
                "description",
                "url"
        };

        AUTHORITY = this.mConfig.authority;
        Uri queryUri = Uri.parse("content://"+AUTHORITY+ "/" + PodcastProvider.PODCAST_TABLE_NAME + "/" + id);

        Cursor podcastCursor = getContentResolver().query(queryUri,
                projection,
                null,
                null,
                Podcast._ID + " ASC");

        Bundle podcastData = new Bundle();

        if(podcastCursor.moveToFirst()) {

            int titleindex = podcastCursor
                    .getColumnIndex("title");

            int descindex = podcastCursor
                    .getColumnIndex("description");

            int urlindex = podcastCursor
                    .getColumnIndex("url");


            podcastData.putString("title", podcastCursor.getString(titleindex));
            podcastData.putString("description",podcastCursor.getString(descindex));
            podcastData.putString("url",podcastCursor.getString(urlindex));
            podcastData.putInt("_id",id);

        }



        podcastCursor.close();

        return podcastData;





    }



}
