/*
 * Static helpers wrap javax.crypto.Cipher for one-shot symmetric encryption and decryption, and
 * for RSA encryption with a caller-chosen transformation. Each call checks its arguments, creates
 * a new Cipher, initializes it with the key and runs doFinal over the whole input, so calls share
 * no cipher state. The two-argument forms default to AES/ECB/PKCS7Padding.
 */
package com.tencent.common.wup.security;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * 加密的类
 * */
public class WupEncryptWrapper {

    /**
     * Raw RSA with no padding, so the input must fit within the key's modulus length.
     */
    public static final String DEFALT_RSA_CIPHER_TRANSFORMATION = "RSA/ECB/NoPadding";

    public static final String RSA_OAPE_CIPHER_TRANSFORMATION = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";


    /**
     * AES加密, 加密算法是“AES/ECB/PKCS7Padding”
     * */
    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        return encrypt(data, key, "AES/ECB/PKCS7Padding");
    }


    /**AES加密*/
    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(byte[] data, Key key, String cipherTransformation) throws Exception {
        if (data == null || key == null || TextUtils.isEmpty(cipherTransformation)) {
            // A null data or key, or a null or empty transformation, fails here before any
            // provider lookup.
            throw new IllegalArgumentException("AES encrpt meet invalide argument, check it");
        }

        // getInstance throws if no installed provider supports the transformation.
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }


    /** 解密,解密算法是 “AES/ECB/PKCS7Padding”
     *
     * */
    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        return decrypt(data, key, "AES/ECB/PKCS7Padding");
    }


    public static byte[] decrypt(byte[] data, Key key, String cipherTransformation) throws Exception {
        if (data == null || key == null || TextUtils.isEmpty(cipherTransformation)) {
            throw new IllegalArgumentException("AES decrypt meet invalide argument, check it");
        }

        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] doRsaEncrypt(byte[] source, Key publicKey, String transformation) throws Exception {
        if (source == null || publicKey == null || TextUtils.isEmpty(transformation)) {
            throw new IllegalArgumentException("RSA encrpt meet invalide argument, check it");
        }

        // An Error raised inside the provider is printed and rethrown as a RuntimeException that
        // wraps only its cause, which may be null.
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(source);
        } catch (Error e) {
            e.printStackTrace();
            throw new RuntimeException(e.getCause());
        }

    }

 }
