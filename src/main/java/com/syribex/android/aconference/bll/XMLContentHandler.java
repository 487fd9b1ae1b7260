package com.syribex.android.aconference.bll;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of each element that has non-blank content, in document order; elements with
 * no text, or only the whitespace that indents their children, add nothing.
 */
public class XMLContentHandler extends DefaultHandler
{
	private ArrayList<String> result = new ArrayList<String>();

    /** 用来存放每标签对应的值 */
    private String value = null;
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// value starts as null until the first startElement, so endElement must not run before it.
		if(value.trim().length()>0)
		{
			result.add(value);
		}
		value = "";
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		value = "";
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
		// SAX may split one text node across several characters calls, so pieces are appended
		// rather than replaced.
		value = value + (new String (ch, start, length));
        super.characters(ch, start, length);
    }
	
	public String[] getResult()
	{
		// Copies into a fresh array each call.
		String[] ret = new String[result.size()];
		return result.toArray(ret);
	}

}
