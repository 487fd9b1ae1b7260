/*
 * Sends one SOAP call over HTTP POST and turns the reply into a flat array of element texts.
 * callWebService_Post builds the envelope with gerPara, posts it with five-second connect and read
 * limits, and on status 200 passes the body to ParseXML, which collects every non-blank element
 * text through XMLContentHandler. Failures come back as a one-element array holding Out_Web_Bad if
 * the server never answered, or In_Web_Bad if it did. ORG_STRING is shared, mutable state that
 * sets both the SOAPAction header and the body namespace.
 */
package dxwt.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class WebService {
    public static final String Out_Web_Bad = "-1000";// 网络没有连接
    public static final String In_Web_Bad = "-2000";// 服务器有返回，但是返回代码是异常

    /**
     * Null drops the xmlns attribute and makes the SOAPAction a slash plus the method name.
     */
    public static String ORG_STRING = "http://tempuri.org";

    /**
     * Only the "v" entry of values is used; values must not be null, since it is read before the
     * try.
     */
    public static String[] callWebService_Post(String url, String methodCode, Map<String, String> values) {
        String[] ret = new String[] { Out_Web_Bad };

        HttpURLConnection con = null;
        OutputStream output = null;
        InputStream input = null;
        String sqoap = gerPara(methodCode, values.get("v"));

        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");

            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("Expect", "100-continue");
            if (ORG_STRING == null)
                con.setRequestProperty("SOAPAction", "\"/" + methodCode + "\"");
            else
                con.setRequestProperty("SOAPAction", "\"" + ORG_STRING + "/" + methodCode + "\"");

            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);

            con.connect();
            output = con.getOutputStream();

            output.write(sqoap.getBytes("UTF-8"));
            output.flush();
            int code = con.getResponseCode();
            // Once the server has answered, any failure reports a server-side problem rather than a
            // network one.
            ret[0] = In_Web_Bad;
            if (code == HttpURLConnection.HTTP_OK) {

                input = con.getInputStream();
                // ParseXML returns null on parse errors; an empty array means a valid reply with
                // no text and is returned as is.
                ret = ParseXML(input);
                if (ret == null) {
                    ret = new String[] { In_Web_Bad };
                }

            } else {
                System.out.println("访问网络不成功1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("HttpURLConnection 异常");
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (con != null) {
                    con.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static String gerPara(String methodCode, String value) {
        String sqoap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + methodCode;
        sqoap += (ORG_STRING == null ? "" : " xmlns=\"" + ORG_STRING + "/\"") + ">";

        // value is inserted unescaped, so it must already be valid XML text; a null value leaves
        // out the v element entirely.
        if (value != null) {
            sqoap += "<v>";
            sqoap += value;
            sqoap += "</v>";
        }
        sqoap += "</" + methodCode + "></soap:Body></soap:Envelope>";
        return sqoap;
    }

    public static String[] ParseXML(InputStream is) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // Disables external entities and DOCTYPE declarations where the parser supports them;
            // if one setFeature throws, the ones after it in this try are not set.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // 解析器不支持这些特性时保持默认设置
        }
        String[] ret = null;
        try {
            SAXParser sp = spf.newSAXParser();
            XMLContentHandler xmlContentHandler = new XMLContentHandler();
            sp.parse(is, xmlContentHandler);
            ret = xmlContentHandler.getResult();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here whatever the outcome.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

}
