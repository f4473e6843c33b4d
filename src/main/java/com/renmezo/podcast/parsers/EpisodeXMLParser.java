package com.renmezo.podcast.parsers;

import android.util.Xml;

import com.renmezo.podcast.items.Episode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the items of an RSS 2.0 feed. An item's url is its enclosure's url when it has one (the
 * media file of a podcast), else its link (the page of a news item).
 */
public class EpisodeXMLParser {

	private ArrayList<Episode> episodeList = new ArrayList<Episode>();

	public void parse(InputStream in) throws XmlPullParserException, IOException {
		episodeList = new ArrayList<Episode>();
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(in, null);

		Episode episode = null;
		String link = null;
		String enclosure = null;
		for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			String name = xpp.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("item".equals(name)) {
					episode = new Episode();
					link = null;
					enclosure = null;
				} else if (episode == null) {
					continue;
				} else if ("title".equals(name)) {
					episode.setTitle(xpp.nextText().trim());
				} else if ("description".equals(name)) {
					episode.setDescription(xpp.nextText().trim());
				} else if ("link".equals(name)) {
					link = xpp.nextText().trim();
				} else if ("enclosure".equals(name)) {
					enclosure = xpp.getAttributeValue(null, "url");
				}
			} else if (event == XmlPullParser.END_TAG && "item".equals(name) && episode != null) {
				episode.setUrl(enclosure != null ? enclosure : link);
				episodeList.add(episode);
				episode = null;
			}
		}
	}

	/**
	 * The items of the last parse, in feed order.
	 */
	public ArrayList<Episode> getEpisodeList() {
		return episodeList;
	}
}
