package dxwt.android.net.utils;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

/** Base64 text of the encrypted bytes, on one line. */
public class BASE64Encoder {

	public static String encode(byte[] data) {
		// NO_WRAP keeps long output on one line, with no line breaks inserted.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String source) throws UnsupportedEncodingException {
		// DEFAULT decoding also accepts text that contains line breaks.
		return Base64.decode(source.getBytes("US-ASCII"), Base64.DEFAULT);
	}
}
