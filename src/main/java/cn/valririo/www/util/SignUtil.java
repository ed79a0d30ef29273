package cn.valririo.www.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signatures and password hashes, as hex text. */
public class SignUtil {

    private static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] messageDigest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(algorithm, e);
        }
    }

    /** HMAC-SHA256 of text under key, upper-case hex. */
    public static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), true);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256", e);
        }
    }

    /** MD5 of text, upper-case hex. */
    public static String digest(String text) {
        return hex(messageDigest("MD5", text), true);
    }

    /** SHA-256 of text, lower-case hex. */
    public static String hash(String text) {
        return hex(messageDigest("SHA-256", text == null ? "" : text), false);
    }

    /** A password as sent to the server: its MD5, never the plain text. */
    public static String encrypt(String password) {
        return digest(password == null ? "" : password);
    }
}
