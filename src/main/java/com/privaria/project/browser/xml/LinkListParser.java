/*
 * Parses link XML from a stream with LinkListHandler and returns either the ordered list or the
 * id-keyed map. The two methods differ only in which result they return. Each call builds a fresh
 * handler and reader, so nothing carries over between calls. After a parse error the result holds
 * only what was committed before it.
 */
package com.privaria.project.browser.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.privaria.record.data.model.HistoryItem;

public class LinkListParser {
	public static ArrayList<HistoryItem> parseLinks(InputStream xmlInputStream) {
		LinkListHandler linkListHandler = new LinkListHandler();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(linkListHandler);

			xr.parse(new InputSource(xmlInputStream));
		} catch (Exception e) {
			// Any failure is printed and swallowed; the stream is closed either way.
			e.printStackTrace();
		} finally {
			try {
				xmlInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Null when no addlink element was reached.
		return linkListHandler.getLinks();
	}
	
	public static HashMap<String,HistoryItem> parseLinkMap(InputStream xmlInputStream) {
		LinkListHandler linkListHandler = new LinkListHandler();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// never resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				xr.setContentHandler(linkListHandler);

				xr.parse(new InputSource(xmlInputStream));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					xmlInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		// Never null, since the handler creates the map when constructed; it is empty when no link
		// was committed.
		return linkListHandler.getLinkMap();
	}
}
