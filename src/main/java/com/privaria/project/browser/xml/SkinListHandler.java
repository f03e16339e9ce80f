/*
 * SAX handler that builds a SkinInfo for each skin element from its str children keyed id, name,
 * folder and type. Each skin is added to a list when its element closes. The list is created at
 * document start, so any parse that begins returns a list, which is empty if no skin was found.
 */
package com.privaria.project.browser.xml;

import com.privaria.project.browser.adapters.SkinInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SkinListHandler extends DefaultHandler {
	private String currentTag;
	private String currentKey;
	private ArrayList<SkinInfo> skins;
	private SkinInfo currentSkin;
	
	public void startDocument() throws SAXException {
		skins = new ArrayList<SkinInfo>();
	}
	
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		this.currentTag = localName;
		this.currentKey = localName;
		if (currentTag.equals("skin")) {
			currentSkin = new SkinInfo();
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
		
		if (currentSkin != null && content.length() != 0) {
			if (currentKey.equals("id")) {
				// A non-numeric id throws NumberFormatException, which ends the whole parse.
				currentSkin.setId(Integer.parseInt(content));
			} else if (currentKey.equals("name")) {
				currentSkin.setName(content);
			} else if (currentKey.equals("folder")) {
				currentSkin.setFolder(content);
			} else if (currentKey.equals("type")) {
				currentSkin.setType(content);
			}
		}
	}
	
	public void endElement(String uri,String localName,String qName)
		throws SAXException {
		// endsWith matches any tag ending in skin, but a skin is committed only when one is open.
		if (localName.endsWith("skin")) {
			if (currentSkin != null) {
			    skins.add(currentSkin);
			    currentSkin = null;
			    currentKey = null;
			}		
		}
	}
	
	public ArrayList<SkinInfo> getSkins() {
		return skins;
	}
	
}
