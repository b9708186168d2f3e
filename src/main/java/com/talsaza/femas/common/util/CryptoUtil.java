package com.talsaza.femas.common.util;

import android.util.Base64;

import org.syvarel.hybridx.utils.HashUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtil {
    public static String md5(String text) {
        return HashUtil.hash(text);
    }

    /**
     * RSA (PKCS#1 v1.5) encryption of the text with a PEM public key, Base64 out; null when the
     * key or the text can't be used.
     */
    public static String rsaEncrypt(String text, String publicKeyPem) {
        try {
            String body = publicKeyPem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
