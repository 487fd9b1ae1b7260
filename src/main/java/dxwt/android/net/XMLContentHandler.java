package dxwt.android.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the non-empty text of each element in document order, flattening the SOAP response into
 * a string list.
 */
public class XMLContentHandler extends DefaultHandler {
    private ArrayList<String> result;
    private String value;

    public XMLContentHandler() {
        super();
        result = new ArrayList<String>();
        value = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Text is reset at every start and end tag, so parent elements contribute only text after
        // their last child. Whitespace between tags (indentation) is not content and is dropped.
        if (value.trim().length() > 0) {
            result.add(value);
        }
        value = "";
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        value = "";
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks, so they are appended.
        value += new String(ch, start, length);
        super.characters(ch, start, length);
    }

    public String[] getResult() {
        return result.toArray(new String[result.size()]);
    }
}
