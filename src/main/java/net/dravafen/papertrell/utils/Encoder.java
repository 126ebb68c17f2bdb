/*
 * Both methods wrap the JDK's form-style URL codec, so a space becomes a plus sign: "a b/c"
 * encodes to "a+b%2Fc".
 */
package net.dravafen.papertrell.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL-encodes text as UTF-8 and back.
 */
public class Encoder {

    public static String utf8Encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this checked exception cannot really occur;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String utf8Decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
