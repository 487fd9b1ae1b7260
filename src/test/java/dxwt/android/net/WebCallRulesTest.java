/*
 * Two unit checks of the network helpers. Encryption must round-trip a string of digits, Chinese
 * text and separators under one key. WebService.ParseXML must flatten a SOAP answer into the texts
 * of its string elements, in order.
 */
package dxwt.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCallRulesTest {

	@Test
	public void encryptionRoundTripsChineseText() {
		String text = "13800138000#张三,李四#会议";
		String secret = Encryption.encryptDate(text, "key1");
		// The ciphertext must differ from the input, and decrypting with the same key must give it
		// back exactly.
		assertNotEquals(text, secret);
		assertEquals(text, Encryption.decryptData(secret, "key1"));
	}

	@Test
	public void parseXmlFlattensSoapAnswerIntoElementTexts() throws Exception {
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><GetInforBySIMResponse xmlns=\"http://tempuri.org/\"><GetInforBySIMResult>"
				+ "<string>1</string><string>abc</string><string>中文</string>"
				+ "</GetInforBySIMResult></GetInforBySIMResponse></soap:Body></soap:Envelope>";
		// The bytes are UTF-8 to match the declared encoding, so the Chinese element text must
		// come through parsing unchanged.
		String[] ret = WebService.ParseXML(new ByteArrayInputStream(answer.getBytes("UTF-8")));
		assertArrayEquals(new String[] { "1", "abc", "中文" }, ret);
	}
}
