/*
 * Computes lowercase hexadecimal MD5 digests of UTF-8 text, and holds a fixed key string and a
 * seconds timestamp for request signing.
 */
package cn.lorvaria.qqcarbox.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tool {

    /** 接口密钥：发布时替换为正式的 key */
    public static final String keyvalue = "qqcarbox-api-key";

    /** 签名用的时间戳（秒），进程内只取一次 */
    public static final long time = System.currentTimeMillis() / 1000;

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so -1 prints as "ff"; %02x pads to
                // two digits, so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
