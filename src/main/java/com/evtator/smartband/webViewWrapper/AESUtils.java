/*
 * Stateless: each call builds its own Cipher, so concurrent calls share nothing.
 */
package com.evtator.smartband.webViewWrapper;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that the band's web pages take in their address (account, password, ids):
 * AES/CBC/PKCS5 of the UTF-8 text, in Base64.
 */
public class AESUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Key and IV are 16 bytes each, which selects AES-128.
     */
    private static final byte[] KEY = "evtator.bandh5.k".getBytes(UTF_8);
    private static final byte[] IV = "evtator.bandh5.v".getBytes(UTF_8);

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // NO_WRAP leaves out line breaks, but the text can still hold +, / and =, which need
        // escaping in an address.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }
}
