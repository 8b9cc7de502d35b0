/*
 * Hashing helper that returns an MD5 digest as text.
 */
package elvora.com.cracknel.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashTools {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, e.g. "secret" gives "5eb65d433a752f20d1da4eb86c784c8a".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte to 0–255, so a byte of -1 becomes 255 and prints
                // as ff rather than a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so reaching this means the runtime itself is
            // broken.
            throw new IllegalStateException(e);
        }
    }
}
