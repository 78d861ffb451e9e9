/*
 * Computes MD5 with a fresh MessageDigest from digest() on each call, so calls share no state. The
 * string and file forms hex-encode the raw digest through ByteUtils. The file form opens a stream
 * and hands it to the stream form.
 */
package com.tencent.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests: raw bytes for byte and stream input, lower-case hex for strings and files. */
public class Md5Utils {

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this unchecked wrap is not expected
			// to be reached.
			throw new IllegalStateException(e);
		}
	}

	public static String getMD5(String s) {
		if (s == null) {
			return null;
		}
		try {
			return ByteUtils.byteToHexString(digest().digest(s.getBytes("UTF-8")));
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] getMD5(byte[] data) {
		return data == null ? null : digest().digest(data);
	}

	public static byte[] getMD5(byte[] data, int offset, int length) {
		if (data == null) {
			return null;
		}
		MessageDigest md = digest();
		md.update(data, offset, length);
		return md.digest();
	}

	/** Digest of the rest of the stream; null when it cannot be read. The stream stays open. */
	public static byte[] getMD5(InputStream in) {
		if (in == null) {
			return null;
		}
		MessageDigest md = digest();
		byte[] buf = new byte[8192];
		try {
			int n;
			// Reads 8 KB at a time until read returns -1, hashing only the n bytes each read
			// filled.
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return md.digest();
	}

	public static String getMD5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] md5 = getMD5(in);
			return md5 == null ? null : ByteUtils.byteToHexString(md5);
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, so the stream opened here is closed even when reading fails.
			FileUtils.closeQuietly(in);
		}
	}
}
