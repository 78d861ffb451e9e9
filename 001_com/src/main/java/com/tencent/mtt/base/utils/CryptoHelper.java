package com.tencent.mtt.base.utils;

import com.tencent.common.utils.DesUtils;

/** Encrypts request fields with the app's DES scheme (DesUtils). */
public class CryptoHelper {
	public byte[] encrypt(byte[] data, byte[] key) {
		return DesUtils.DesEncrypt(key, data, 1);
	}
}
