/*
 * Turns a plain string into the token the message service expects. It uses AES in CBC mode with
 * PKCS5 padding under a fixed key and IV, then Base64 without line breaks.
 */
package com.evtator.smartcampus.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 消息服务的用户凭证：明文经AES(CBC/PKCS5)加密后Base64
 */
public class PasswordUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "evtator.msgtoken".getBytes(UTF_8);
    private static final byte[] IV = "evtator.msg.ivec".getBytes(UTF_8);

    public static String makeCipherText(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure yields null instead of an exception, including a null text whose
            // getBytes throws inside the try.
            return null;
        }
    }
}
