/*
 * Encrypts UTF-8 text to bytes and decrypts bytes back to text with Triple DES. Each public method
 * builds a fresh cipher through the private helper, so an instance keeps no state between calls.
 * Both print the stack trace and return null when the key or data is rejected.
 */
package dxwt.android.net.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** Triple DES (ECB, PKCS5 padding) over UTF-8 text with the 24-byte key its callers build. */
public class DesCode {

	private static final String ALGORITHM = "DESede";

	public byte[] getEncryptData(String source, byte[] key) {
		try {
			return cipher(Cipher.ENCRYPT_MODE, key).doFinal(source.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDescryptData(byte[] source, byte[] key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(source), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/PKCS5Padding");
		// DESedeKeySpec throws InvalidKeyException for a key shorter than 24 bytes; both callers
		// turn that into null.
		cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(key)));
		return cipher;
	}
}
