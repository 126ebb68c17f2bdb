/*
 * Each call opens the log file in append mode, writes one line stamped with the current date and
 * closes it again; the lock keeps lines from different threads from interleaving.
 */
package net.dravafen.papertrell.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Appends the app's debug log lines to PAPYRUS_BASE_DIRECTORY/.logs/custom_log.txt.
 */
public class CustomLog {

    public static synchronized void writeCustomLog(String message) {
        File file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, ".logs/custom_log.txt");
        // Creates .logs on first use; if that fails, the FileWriter below throws and the error is
        // logged.
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(new Date() + " " + message + "\n");
            writer.close();
        } catch (IOException e) {
            android.util.Log.e("CustomLog", "writeCustomLog: " + e);
        }
    }
}
