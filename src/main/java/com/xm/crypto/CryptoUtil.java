package com.xm.crypto;

import java.security.MessageDigest;

public final class CryptoUtil {

	/**
	 * MD5 of the UTF-8 text as 32 lowercase hex digits; used for request signatures and the
	 * skip-password seed.
	 */
	public static String encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
