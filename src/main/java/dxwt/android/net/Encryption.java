/*
 * Encrypts and decrypts strings with DesCode, using a 24-byte key built from the MD5 digest of the
 * key string, and carries the ciphertext as Base64 text.
 */
package dxwt.android.net;

import dxwt.android.net.utils.BASE64Encoder;
import dxwt.android.net.utils.DesCode;
import dxwt.android.net.utils.MD5;

import java.io.UnsupportedEncodingException;

public class Encryption
{
	/**
	 * 加密
	 * @param source 需要加密的数据内容
	 * @param key 密钥
	 * @return 返回加密后的数据内容
	 */
	public static String encryptDate(String source, String key)
	{
		// The digest fills the start of bKey and its first 8 bytes are copied after it, so the
		// digest must be 16 bytes or less.
		byte[] bmd5 = MD5.toMD5(key);
		byte[] bKey = new byte[24];
		System.arraycopy(bmd5, 0, bKey, 0, bmd5.length);
		System.arraycopy(bmd5, 0, bKey, bmd5.length, 8);

		DesCode DC = new DesCode();
		byte[] BT = DC.getEncryptData(source, bKey);
		return BASE64Encoder.encode(BT);
	}

	/**
	 * 解密
	 * @param source 需要解密的数据内容
	 * @param key 密钥
	 * @return 返回解密后的数据内容
	 */
	public static String decryptData(String source, String key)
	{
		byte[] bmd5 = MD5.toMD5(key);
		byte[] bKey = new byte[24];
		System.arraycopy(bmd5, 0, bKey, 0, bmd5.length);
		System.arraycopy(bmd5, 0, bKey, bmd5.length, 8);

		byte[] BT = null;
		try
		{
			// Reverses encryptDate: Base64 decoding first, then DesCode with the same key.
			BT = BASE64Encoder.decode(source);
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.getStackTrace();
		}
		DesCode DC = new DesCode();
		return DC.getDescryptData(BT, bKey);
	}
}
