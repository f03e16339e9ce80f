/*
 * Reads and writes the two-page link file. parsePages and parseLinkMap run PageListHandler over a
 * stream and return its page lists or its id-keyed map. writePages does the reverse: it builds a
 * DOM tree of page, page1 and page3 with one link element per HistoryItem, then saves it as UTF-8
 * through saveDocument. Written items read back into the same fields, trimmed, except category,
 * which is never written.
 */
package com.privaria.project.browser.xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.privaria.record.data.model.HistoryItem;

public class PageListWriter {
	public static ArrayList<ArrayList<HistoryItem>> parsePages(InputStream xmlInputStream) {
		PageListHandler pageListHandler = new PageListHandler();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(pageListHandler);

			xr.parse(new InputSource(xmlInputStream));
			// The stream is closed only after a successful parse; an exception skips this close
			// and is printed instead.
			xmlInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// After an error the lists hold whatever links were committed before it.
		return pageListHandler.getPages();
	}
	
	public static HashMap<String,HistoryItem> parseLinkMap(InputStream xmlInputStream) {
		PageListHandler pageListHandler = new PageListHandler();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// never resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				xr.setContentHandler(pageListHandler);

				xr.parse(new InputSource(xmlInputStream));
				xmlInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		return pageListHandler.getLinkMap();
	}
	
	public static void writePages(ArrayList<ArrayList<HistoryItem>> links,String xmlPath) throws Exception {
		// The outer list must hold at least two lists: index 0 is written as page1 and index 1 as
		// page3.
		ArrayList<HistoryItem> page1 = links.get(0);
		ArrayList<HistoryItem> page3 = links.get(1);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		Document doc = db.newDocument();
		Element page = doc.createElement("page");
		doc.appendChild(page);
		
		Element page1Element = doc.createElement("page1");
		page.appendChild(page1Element);
		
		for(int i=0;i<page1.size();i++) {
			HistoryItem link = page1.get(i);
			Element linkElement = doc.createElement("link");
			page1Element.appendChild(linkElement);
			
			// Each link gets four str children told apart by their attri value, with url last,
			// which is the order PageListHandler needs to keep the URL. The title goes under id
			// and the description under title, mirroring the handler's mapping.
			Element idStr = doc.createElement("str");
			idStr.setAttribute("attri", "id");
			idStr.appendChild(doc.createTextNode(link.getTitle()));
			linkElement.appendChild(idStr);
			
			Element titleStr = doc.createElement("str");
			titleStr.setAttribute("attri", "title");
			titleStr.appendChild(doc.createTextNode(link.getDescription()));
			linkElement.appendChild(titleStr);
			
			Element imgStr = doc.createElement("str");
			imgStr.setAttribute("attri", "img");
			imgStr.appendChild(doc.createTextNode(link.getImagePath()));
			linkElement.appendChild(imgStr);
			
			Element urlStr = doc.createElement("str");
			urlStr.setAttribute("attri", "url");
			urlStr.appendChild(doc.createTextNode(link.getUrl()));
			linkElement.appendChild(urlStr);
		}
		
		Element page3Element = doc.createElement("page3");
		page.appendChild(page3Element);
		
		for(int i=0;i<page3.size();i++) {
			HistoryItem link = page3.get(i);
			Element linkElement = doc.createElement("link");
			page3Element.appendChild(linkElement);
			
			Element idStr = doc.createElement("str");
			idStr.setAttribute("attri", "id");
			// Unlike the page1 loop, this passes the title through String.valueOf, so a null title
			// is written as the text null.
			idStr.appendChild(doc.createTextNode(String.valueOf(link.getTitle())));
			linkElement.appendChild(idStr);
			
			Element titleStr = doc.createElement("str");
			titleStr.setAttribute("attri", "title");
			titleStr.appendChild(doc.createTextNode(link.getDescription()));
			linkElement.appendChild(titleStr);
			
			Element imgStr = doc.createElement("str");
			imgStr.setAttribute("attri", "img");
			imgStr.appendChild(doc.createTextNode(link.getImagePath()));
			linkElement.appendChild(imgStr);
			
			Element urlStr = doc.createElement("str");
			urlStr.setAttribute("attri", "url");
			urlStr.appendChild(doc.createTextNode(link.getUrl()));
			linkElement.appendChild(urlStr);
		}
		
		// writePages can throw while setting up the DOM builder. saveDocument prints and swallows
		// its own errors, however, so a failed write still returns normally.
		saveDocument(doc, xmlPath);
	}
	
	public static void saveDocument(Document doc, String filepath){
		Transformer transformer = null;
		
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			DOMSource source = new DOMSource(doc);
			// Overwrites the file at this path, and the parent directory has to exist already.
			StreamResult result = new StreamResult(new File(filepath));
			transformer.transform(source, result);
		} catch (Exception e){
			e.printStackTrace();
		}
	
	}
}
