package z9;

import android.util.Base64;

/**
 * Base64 text of signatures and digests, standard or URL-safe alphabet, with padding
 * and no line breaks.
 */
public final class Base64Encoder {

    public String encode(byte[] data, boolean urlSafe) {
        // Example: bytes FB FF give "+/8=" in the standard alphabet and "-_8=" URL-safe. Padding
        // is kept.
        return Base64.encodeToString(data, urlSafe ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP);
    }
}
