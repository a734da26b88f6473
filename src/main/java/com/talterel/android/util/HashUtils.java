package com.talterel.android.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 功能：摘要与加密工具，用于网络传输
 */
public class HashUtils {

	/**
	 * 功能：返回字符串UTF-8字节的MD5，32位小写十六进制
	 */
	public static String getMD5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 功能：以algorithm（DES）的CBC模式、PKCS5填充加密text，返回Base64（不换行）。
	 * key取前8个字节作为DES密钥，iv为8字节向量。
	 */
	public static String encrypt_base64(String algorithm, String text, String key, byte[] iv) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
