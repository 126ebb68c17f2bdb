/*
 * Runs one title's download as an AsyncTask. onPreExecute marks the title queued in the object and
 * its Books row. doInBackground streams the zip to a temporary file, extracts it into the checksum
 * folder and records the result. onPostExecute then sets the object's status and tells
 * NotificationHelper and DownloadService; on a cancel, onCancelled runs instead. The task's own
 * NotificationHelper receives the percent during the download.
 */
package net.dravafen.papertrell.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.BooksDao;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.Utils;

/**
 * Downloads a title's zip and unzips it into PAPYRUS_BASE_DIRECTORY/title id/checksum, recording
 * it in Books: download status 1 while queued or downloading, 2 downloaded, 0 failed or cancelled;
 * zip status 0, as the server's zip is the whole title (1 would be a sample).
 */
public class DownloadFileAsync extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DownloadFileAsync";

    private Context mContext;
    private TitleObject titleObject;
    private NotificationHelper fileDownloadListener;

    /**
     * Builds a NotificationHelper for this title, which receives progress and the final result.
     */
    DownloadFileAsync(Context context, TitleObject titleObject) {
        mContext = context;
        this.titleObject = titleObject;
        fileDownloadListener = new NotificationHelper(titleObject);
    }

    public NotificationHelper getFileDownloadListener() {
        return fileDownloadListener;
    }

    @Override
    protected void onPreExecute() {
        // Set on the main thread before the background work starts, so the title reads as queued
        // at once.
        titleObject.setDownloadStatus(1);
        record(1);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String id = titleObject.getTitleID();
        // The folder for the title id; the book is extracted into its checksum subfolder, and
        // deleting this folder removes every earlier checksum's files too.
        File bookDir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, id);
        File zip = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, id + ".zip");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(titleObject.getBookDownloadUrl()).openConnection();
            // Creates the base directory on the first download.
            zip.getParentFile().mkdirs();
            // getContentLength gives -1 when the size is unknown; copy then reports no percent.
            copy(connection.getInputStream(), new FileOutputStream(zip), connection.getContentLength());
            connection.disconnect();
            // Old files are removed before extraction so nothing from an earlier version stays
            // next to the new one.
            delete(bookDir);
            File dir = getBookFolder();
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // An entry such as "../x" resolves outside dir and aborts the whole download
                // through the catch. The appended separator keeps a sibling name like
                // "<checksum>x" from passing the prefix test.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry outside the book: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Entries can arrive without their directory entries, so the parents are made
                    // here.
                    file.getParentFile().mkdirs();
                    // A total of 0 turns off progress for extraction; copy closes only the file,
                    // leaving the zip stream open for the next entry.
                    copy(in, new FileOutputStream(file), 0);
                }
            }
            in.close();
            // Only the Books row is written here; the object's status is set on the main thread in
            // onPostExecute.
            record(2);
            return true;
        } catch (IOException e) {
            Utils.Loge(TAG, "download of " + id + " failed: " + e);
            // Removes a partly extracted book.
            delete(bookDir);
            if (!isCancelled()) { // a cancel (logout) records 0 in onCancelled, as a queued task never gets here
                record(0);
            }
            return false;
        } finally {
            // The temporary zip is deleted on success, failure and cancel alike.
            zip.delete();
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        titleObject.setDownloadStatus(downloaded ? 2 : 0);
        fileDownloadListener.onFinished(mContext, downloaded);
        DownloadService.onDownloadEnded(titleObject.getTitleID(), downloaded);
    }

    @Override
    protected void onCancelled() {
        // On cancel this runs in place of onPostExecute, so NotificationHelper and DownloadService
        // are not told from here.
        titleObject.setDownloadStatus(0);
        record(0);
    }

    /**
     * Copies in to out and closes out; with a total size it reports the percent done.
     */
    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int count;
        while ((count = in.read(buffer)) > 0) {
            // Checked after each read, so a cancel stops within one buffer; InterruptedIOException
            // is an IOException, so doInBackground's catch handles it.
            if (isCancelled()) {
                out.close();
                throw new InterruptedIOException("cancelled");
            }
            out.write(buffer, 0, count);
            done += count;
            if (total > 0) {
                // Multiplying before dividing keeps precision: 4,096,000 of 8,192,000 bytes gives
                // 50.
                fileDownloadListener.onProgress(mContext, (int) (done * 100 / total));
            }
        }
        out.close();
    }

    private File getBookFolder() {
        // PAPYRUS_BASE_DIRECTORY/title id/checksum, the same path that record stores as the root
        // path.
        return new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + titleObject.getTitleID(),
                titleObject.getChecksum());
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so both end up at the single
        // delete below.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Writes the title and its download status into its Books row (made on first download).
     */
    private void record(int downloadStatus) {
        // Runs on the main thread from onPreExecute and onCancelled, and in the background from
        // doInBackground.
        BooksDao dao = LibraryDB.getLibraryDB(mContext).getBooksDao();
        Books books = dao.getBookById(titleObject.getTitleID());
        boolean isNew = books == null;
        if (isNew) {
            books = new Books();
            books.setBookID(titleObject.getTitleID());
        }
        books.setBookName(Encoder.utf8Encode(titleObject.getTitleName()));
        books.setImgUrl(titleObject.getTitleImage());
        books.setCdnUrl(titleObject.getCdnUrl());
        books.setBookImageCheckSum(titleObject.getImageChecksum());
        books.setZipUrl(titleObject.getBookDownloadUrl());
        books.setTitlePrice(titleObject.getPrice());
        books.setTitlePurchaseStatus(titleObject.getTitlePurchaseStatus());
        books.setTitleType(titleObject.getTitleType());
        books.setBookOrder(titleObject.getOrder());
        // Always 0, because the server's zip is the whole title.
        books.setZipStatus(0);
        // The checksum and root path are written with every status, including 1 and 0, so they
        // name the folder this attempt targets.
        books.setDownloadedChecksum(titleObject.getChecksum());
        books.setBookRootPath(getBookFolder().getPath());
        books.setDownloadStatus(downloadStatus);
        if (isNew) {
            dao.insert(books);
        } else {
            dao.update(books);
        }
    }
}
