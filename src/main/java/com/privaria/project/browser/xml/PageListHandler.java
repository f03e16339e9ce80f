/*
 * SAX handler for a page file with page1 and page3 sections. It adds each link's HistoryItem to
 * the list of the section it sits in, and also to one id-keyed map shared by both sections. It
 * reads the same str attri keys as the link handler except category. The URL buffer is cleared at
 * every start tag, so a link's url str must be its last child element.
 */
package com.privaria.project.browser.xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.privaria.record.data.model.HistoryItem;

public class PageListHandler extends DefaultHandler {
	private String currentTag;
	private String currentKey;
	private String currentPage;
	private ArrayList<HistoryItem> page1Links;
	private ArrayList<HistoryItem> page3Links;
	private HistoryItem currentLink;
	private StringBuffer urlBuffer = new StringBuffer();
	private HashMap<String,HistoryItem> linkMap = new HashMap<String,HistoryItem>();
	
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		this.currentTag = localName;
		this.currentKey = localName;
		// Example: with children in id, title, img, url order, the buffer still holds the URL at
		// the closing link tag. Any str after url would empty it.
		this.urlBuffer.delete(0, urlBuffer.length());
		if (currentTag.equals("page1")) {
			page1Links = new ArrayList<HistoryItem>();
			currentPage = "page1";
		} else if(currentTag.equals("page3")) {
			page3Links = new ArrayList<HistoryItem>();
			currentPage = "page3";
		}
		else if (currentTag.equals("link")) {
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
				urlBuffer.append(content);
			} 

		}
	}
	
	public void endElement(String uri,String localName,String qName)
		throws SAXException {
		if (localName.endsWith("link")) {
			if (currentLink != null) {
			    currentLink.setUrl(urlBuffer.toString());
			    // currentPage must be set, so every link has to come after a page1 or page3 start
			    // tag.
			    if(currentPage.equals("page1")){
			    	page1Links.add(currentLink);
			    } else if(currentPage.equals("page3")) {
			    	page3Links.add(currentLink);
			    }
			    linkMap.put(currentLink.getTitle(), currentLink);
			    currentLink = null;
			    currentKey = null;
			}		
		}
	}
	
	/**
	 * Always has two entries, page1 then page3, and an entry is null if that section never
	 * started.
	 */
	public ArrayList<ArrayList<HistoryItem>> getPages() {
		ArrayList<ArrayList<HistoryItem>> pages = new ArrayList<ArrayList<HistoryItem>>();
		pages.add(page1Links);
		pages.add(page3Links);		
		return pages;
	}
	
	public HashMap<String,HistoryItem> getLinkMap() {
		return linkMap;
	}
}
