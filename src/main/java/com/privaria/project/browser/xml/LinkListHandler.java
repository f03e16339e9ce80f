/*
 * SAX handler that turns link elements into HistoryItem objects, kept in document order in a list
 * and keyed by their id text in a map. startElement picks the field key, which is the tag name or
 * a str element's attri value. characters stores trimmed text under that key, and endElement
 * commits the item. The list exists only once an addlink element starts, so getLinks returns null
 * without one.
 */
package com.privaria.project.browser.xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.privaria.record.data.model.HistoryItem;

public class LinkListHandler extends DefaultHandler {
	private String currentTag;
	private String currentKey;
	private ArrayList<HistoryItem> linkList;
	private HistoryItem currentLink;
	private StringBuffer urlBuffer = new StringBuffer();
	private HashMap<String,HistoryItem> linkMap = new HashMap<String,HistoryItem>();
	
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		this.currentTag = localName;
		this.currentKey = localName;
		if (currentTag.equals("addlink")) {
			linkList = new ArrayList<HistoryItem>();
		} else if (currentTag.equals("link")) {
			currentLink = new HistoryItem();
		} else if (currentTag.equals("str") 
				&& attrs.getLocalName(0).equals("attri")
				&& attrs.getValue(0) != null) {
			currentKey = attrs.getValue(0);
		}
	}
	
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		String content = new String(ch, start, length);
		content = content.trim();
		
		if (currentLink != null && content.length() != 0) {			
			if (currentKey.equals("id")) {
				currentLink.setTitle(content);
			} else if (currentKey.equals("title")) {
				currentLink.setDescription(content);
			} else if (currentKey.equals("img")) {
				currentLink.setImagePath(content);
			} else if (currentKey.equals("url")) {
				// The URL is buffered across text chunks and set at commit, while every other key
				// keeps only the last non-empty chunk.
				urlBuffer.append(content);
			} else if (currentKey.equals("category")) {
				currentLink.setCategory(content);
			}
		}
	}
	
	public void endElement(String uri,String localName,String qName)
		throws SAXException {
		// endsWith also matches addlink, but by then currentLink is null, so nothing is committed.
		if (localName.endsWith("link")) {
			if (currentLink != null) {
			    currentLink.setUrl(urlBuffer.toString());
			    linkList.add(currentLink);
			    // The map key is the text stored under the id key. A repeated id replaces the
			    // earlier map entry, while the list keeps both.
			    linkMap.put(currentLink.getTitle(), currentLink);
			    currentLink = null;
			    currentKey = null;
			    urlBuffer.delete(0, urlBuffer.length());
			}		
		}
	}
	
	public ArrayList<HistoryItem> getLinks() {
		return linkList;
	}
	
	public HashMap<String,HistoryItem> getLinkMap() {
		return linkMap;
	}
}
