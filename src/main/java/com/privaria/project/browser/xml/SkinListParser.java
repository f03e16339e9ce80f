/*
 * Parses a skin list stream with SkinListHandler and returns the collected SkinInfo list, printing
 * and swallowing any error.
 */
package com.privaria.project.browser.xml;

import com.privaria.project.browser.adapters.SkinInfo;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SkinListParser {

	public static ArrayList<SkinInfo> parseSkins(InputStream in) {
		SkinListHandler skinListHandler = new SkinListHandler();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(skinListHandler);

			xr.parse(new InputSource(in));
			// The stream is closed only when parsing succeeds; an exception skips the close.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null if the failure came before the document started, otherwise the skins read so far.
		return skinListHandler.getSkins();
	}

}
