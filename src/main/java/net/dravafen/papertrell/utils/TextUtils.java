/*
 * Both overloads open a stream and pass it to read, which copies it in 8 KB chunks into memory and
 * decodes the whole buffer as UTF-8 only at the end, so characters split across chunks still
 * decode correctly.
 */
package net.dravafen.papertrell.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole text files (UTF-8); null when the file cannot be read.
 */
public class TextUtils {

    public static String getStringData(AssetManager assetManager, String path) {
        try {
            return read(assetManager.open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStringData(String filePath) {
        try {
            return read(new FileInputStream(filePath));
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at end of stream; a blocking stream returns 0 only for an empty buffer.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
