/*
 * Encrypts with TEA using a key read as four big-endian ints. encode pads the data to whole 8-byte
 * blocks and enciphers each block in place. decode runs the rounds backwards and strips the
 * padding. The Base64 methods wrap these two for text.
 */
package com.tencent.common.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * TEA block cipher (64-bit blocks, 128-bit key, 32 rounds) over PKCS#7-padded data, carried as
 * Base64 text.
 */
public class TEACoding {

	private static final int DELTA = 0x9e3779b9;
	private final int[] key = new int[4];

	public TEACoding(byte[] key) {
		// Keys shorter than 16 bytes are padded with zero bytes; a longer key contributes only its
		// first 16.
		ByteBuffer b = ByteBuffer.wrap(key.length >= 16 ? key : java.util.Arrays.copyOf(key, 16)).order(ByteOrder.BIG_ENDIAN);
		for (int i = 0; i < 4; i++) {
			this.key[i] = b.getInt();
		}
	}

	public byte[] encode(byte[] data) {
		// Padding is always added: 13 bytes get 3 bytes of value 3, making 16, and 16 bytes get a
		// whole extra block of value 8.
		int pad = 8 - data.length % 8;
		byte[] buf = java.util.Arrays.copyOf(data, data.length + pad);
		for (int i = data.length; i < buf.length; i++) {
			buf[i] = (byte) pad;
		}
		ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.BIG_ENDIAN);
		for (int off = 0; off < buf.length; off += 8) {
			int v0 = b.getInt(off), v1 = b.getInt(off + 4), sum = 0;
			for (int i = 0; i < 32; i++) {
				sum += DELTA;
				v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
			}
			b.putInt(off, v0);
			b.putInt(off + 4, v1);
		}
		return buf;
	}

	/** The plain bytes, or null when the data is no whole number of blocks or its padding is wrong. */
	public byte[] decode(byte[] data) {
		if (data == null || data.length == 0 || data.length % 8 != 0) {
			return null;
		}
		byte[] buf = data.clone();
		ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.BIG_ENDIAN);
		for (int off = 0; off < buf.length; off += 8) {
			// Int overflow wraps, so DELTA * 32 equals the sum that encode reaches after its 32
			// additions.
			int v0 = b.getInt(off), v1 = b.getInt(off + 4), sum = DELTA * 32;
			for (int i = 0; i < 32; i++) {
				v1 -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
				v0 -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				sum -= DELTA;
			}
			b.putInt(off, v0);
			b.putInt(off + 4, v1);
		}
		// The last byte holds the pad length; values outside 1 to 8 cannot come from encode.
		int pad = buf[buf.length - 1];
		if (pad < 1 || pad > 8) {
			return null;
		}
		return java.util.Arrays.copyOf(buf, buf.length - pad);
	}

	public String encode2HexBase64(byte[] data) {
		return Base64.encodeToString(encode(data), Base64.NO_WRAP);
	}

	public byte[] decodeFromBase64Str(String s) {
		try {
			return decode(Base64.decode(s, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
