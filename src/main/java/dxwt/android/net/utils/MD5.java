package dxwt.android.net.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest of a text key (UTF-8), the 16 bytes the DES keys are built from. */
public class MD5 {

	/**
	 * Always returns 16 bytes, even for an empty string.
	 */
	public static byte[] toMD5(String source) {
		try {
			return MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these exceptions are rethrown
			// unchecked rather than passed to callers.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
