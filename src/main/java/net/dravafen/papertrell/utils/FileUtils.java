package net.dravafen.papertrell.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Paths in the open book's folder and text file writing.
 */
public class FileUtils {

    /**
     * The full path of a file of the open book (PAPYRUS_BASE_DIRECTORY/book id/checksum/path).
     */
    public static String getSDCardPathOf(String path) {
        // Depends on CURRENT_BOOK_ID and CURRENT_OPEN_BOOK_CHECKSUM for the open book. The path is
        // given without a leading separator.
        return PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID
                + File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator + path;
    }

    public static void writeTextToFile(String text, File file) throws IOException {
        // Replaces an existing file. UTF-8 is set explicitly instead of the platform default.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.close();
    }
}
