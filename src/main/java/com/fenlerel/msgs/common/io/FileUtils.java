/*
 * Static helpers for file work: reading text and JSON from files, assets and streams, writing
 * text, copying and deleting directory trees, choosing unused names for files and folders, reading
 * image bounds and decoding subsampled thumbnails, and downloading a URL into a file. save runs
 * assertDirectory first so that parent folders exist. downloadStream reuses copyStream. The naming
 * helpers probe the filesystem with exists(), so each answer depends on the directory's contents
 * at the moment of the call.
 */
package com.fenlerel.msgs.common.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.fenlerel.msgs.common.download.Utils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {

    public static boolean isValid(String string) {
        // A name is valid only if it has none of : \ / * " ? | < >, because replacing them with
        // '_' changes the string exactly when one is present. For example, "a?b" becomes "a_b", so
        // the result is false.
        final String ret = string.replaceAll("[:\\\\/*\"?|<>]", "_");
        return ret.equals(string);
    }

    public static String read(File file) throws IOException {
        // FileReader uses the platform default charset; the finally block closes the reader even
        // when reading fails.
        Reader is = new FileReader(file);
        try {
            return read(is);
        } finally {
            is.close();
        }
    }

    public static String readAsset(Context ctx, String filename) throws IOException {
        final InputStream is = ctx.getAssets().open(filename);
        try {
            return read(new InputStreamReader(is));
        } finally {
            is.close();
        }
    }

    public static String read(InputStream is) throws IOException {
        return read(new BufferedReader(new InputStreamReader(is)));
    }

    /**
     * Every line, including the last, gets a trailing "\n", so "a\r\nb" becomes "a\nb\n". Empty
     * input gives "".
     */
    private static String read(Reader is) throws IOException {
        final BufferedReader reader = new BufferedReader(is);
        final StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static final MsgsLogger logger = MsgsLogger.get(FileUtils.class);

    public static void assertParent(File file) {
        final File dir = file.getParentFile();
        assertDirectory(dir);
    }

    /**
     * Returns null when no extension can be taken from the URL or MimeTypeMap has no type for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static void closeStream(OutputStream os) {
        if (os != null) {
            // Close errors are swallowed so this can run in cleanup code without masking an
            // earlier exception.
            try { os.close(); } catch (IOException e) {}
        }
    }

    public static void closeStream(InputStream is) {
        if (is != null) {
            try { is.close(); } catch (IOException e) {}
        }
    }

    /**
     * Returns once the path exists, even if it is a regular file. Otherwise it tries mkdirs up to
     * three times with 10 ms sleeps between tries, then throws. An interrupt is wrapped in a
     * RuntimeException.
     */
    public static void assertDirectory(File file) {
        int cnt = 0;
        while (cnt < 3) {
            if (file.exists() || file.mkdirs())
                return;

            try {
                logger.debug("waiting for 10ms to create", file);
                Thread.sleep(10);
                cnt++;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("Cannot create " + file);
    }

    public static void save(File file, String data) throws Throwable {
        final File parent = file.getParentFile();
        FileUtils.assertDirectory(parent);

        // The 10 KB buffer is flushed by close; the text is encoded in the platform default
        // charset.
        final Writer writer = new BufferedWriter(new FileWriter(file), 10 * 1024);
        writer.write(data);
        writer.close();
    }

    public static File suggestFileName(File dir, String name) {
        int i = 1;
        File f = new File(dir, name);
        while (f.exists()) {
            // The counter is appended after the whole name, extension included: "a.txt" is
            // followed by "a.txt (1)", then "a.txt (2)".
            f = new File(dir, name + " (" + i + ")");
            ++i;
        }
        return f;
    }

    public static void copyDir(File src, File dest, Set<String> ignoreFileNames) throws IOException {
        if (!dest.exists()) {
            if (!dest.mkdirs())
                throw new RuntimeException();
        }

        // Subfolders are copied through the varargs overload with no names, so the ignore set
        // applies only to files directly inside src.
        File[] children = src.listFiles();
        if (children != null) {
            for (File fromFile : children) {
                if (fromFile.isFile()) {
                    if (!ignoreFileNames.contains(fromFile.getName()))
                        copyFile(fromFile, new File(dest, fromFile.getName()));
                } else
                    copyDir(fromFile, new File(dest, fromFile.getName()));
            }
        }
    }

    public static void copyDir(File src, File dest, String... ignoreFileNames) throws IOException {
        final Set<String> set = new HashSet<String>();
        // A null varargs array is treated as no names to ignore.
        if (ignoreFileNames != null)
            set.addAll(Arrays.asList(ignoreFileNames));
        copyDir(src, dest, set);
    }

    public static void copyFile(File fromFile, File toFile) throws IOException {
        final InputStream in = new BufferedInputStream(new FileInputStream(fromFile));
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(toFile));

        // Transfer bytes from in to out
        final byte[] buf = new byte[10 * 1024];
        int len;
        // Copies in 10 KB chunks until read returns 0 or -1.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public static void deleteFile(File file) {
        boolean delete = file.delete();
        logger.debug(file.getAbsolutePath(), " deleted: ", delete);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. dir itself is kept;
     * deleteDir removes it.
     */
    public static void deleteContents(File dir) {
        final File[] files = dir.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory())
                    deleteContents(f);
                deleteFile(f);
            }
    }

    public static JSONObject loadJsonObject(File file) throws Throwable {
        String json = read(file);
        return new JSONObject(json);
    }

    public static JSONArray loadJsonArray(File file) {
        try {
            // Read and parse failures are rethrown unchecked, unlike loadJsonObject.
            return new JSONArray(read(file));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private static int findNextUntitledIndex(File dir, int index) {
        final MaxCounterFileFilter filter = new MaxCounterFileFilter(index);
        // listFiles is called only so the filter can see every entry; the filter rejects
        // everything, and the result is the highest number found (never below index) plus one.
        dir.listFiles(filter);
        return filter.getMax() + 1;
    }

    public static String suggestExportName(String suggestionTemplate, File destDir, String extension) {
        final File suggestion = new File(destDir, suggestionTemplate + "." + extension);
        if (suggestion.exists()) {
            int cnt = 0;
            while (true) {
                // If "report.pdf" exists, this tries "report 0.pdf", then "report 1.pdf", and so
                // on; only the name is returned.
                final File next = new File(destDir, suggestionTemplate + " " + (cnt++) + "." + extension);
                if (!next.exists())
                    return next.getName();
            }
        }
        return suggestion.getName();
    }

    public static String suggestCopyOfDir(File existingDocDir) {
        // The prefix is added once: "Notes" becomes "Copy of Notes", and a folder already named
        // that way keeps its name. Name collisions then get " (1)", " (2)" and so on.
        String ret = existingDocDir.getName().startsWith(FILE_COPY_OF) ?
                existingDocDir.getName() : FILE_COPY_OF + " " + existingDocDir.getName();
        final File suggestion = new File(existingDocDir.getParentFile(), ret);
        if (suggestion.exists()) {
            int cnt = 1;
            while (true) {
                final File next = new File(existingDocDir.getParentFile(), ret + " (" + (cnt++) + ")");
                if (!next.exists()) {
                    return next.getName();
                }
            }
        }
        return ret;
    }

    public static String suggestUntitledDir(File filesDir) {
        String ret = FILE_UNTITLED;
        final File suggestion = new File(filesDir, ret);
        if (suggestion.exists()) {
            int cnt = 0;
            while (true) {
                // Tries "Untitled", then "Untitled - 0", "Untitled - 1", and so on.
                final File next = new File(filesDir, ret + " - " + (cnt++));
                if (!next.exists()) {
                    return next.getName();
                }
            }
        }
        return ret;
    }

    /**
     * Starts one past the highest number in existing untitled names and tries ten consecutive
     * "Untitled-N" names, skipping any that exist or cannot be created. With entries "Untitled-3"
     * and "untitled 7", the first name tried is "Untitled-8".
     */
    public static File createEmptyUntitledDir(File filesDir) {
        int cnt = findNextUntitledIndex(filesDir, 0);
        for (int i = 0; i < 10; i++) {
            final File docHome = new File(filesDir, "Untitled-" + cnt);
            if (!docHome.exists()) {
                if (docHome.mkdirs())
                    return docHome;
            }
            ++cnt;
        }
        throw new RuntimeException("");
    }

    public static void deleteDir(File file) {
        // Plain files are left alone; only directories are emptied and removed.
        if (file.isDirectory()) {
            deleteContents(file);
            deleteFile(file);
        }
    }
    
    /**
     ** Get image size. return null if the file format is not supported
     */
    public static Size getSize(File file) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is decoded: width, height and MIME type are filled in without pixels,
        // and a null outMimeType marks a format the decoder cannot read.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        return opts.outMimeType == null ? null : new Size(opts.outWidth, opts.outHeight);
    }

    public static Size getSize(InputStream is) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The stream is consumed, and there is no format check here, unlike the File overload.
        BitmapFactory.decodeStream(is, null, opts);
        return new Size(opts.outWidth, opts.outHeight);
    }

    public static void save(File cacheFile, JSONObject object) throws Throwable {
        // Pretty-printed with an indent of four spaces.
        save(cacheFile, object.toString(4));
    }

    public static Bitmap decodeThumbnail(File origFile, int destWidth, int destHeight) {
        final Size origImgSize = getSize(origFile);

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // getSize returns null for unsupported files, which have no thumbnail.
        if (origImgSize == null)
            return null;
        // Uses the same power-of-two search as Size.computeInSampleSize. A 4000x3000 image into
        // 500x500 tries 1, 2, 4 and then 8, which decodes to about 500x375.
        while (origImgSize.width() / opts.inSampleSize > destWidth ||
                origImgSize.height() / opts.inSampleSize > destHeight)
            opts.inSampleSize *= 2;

        return BitmapFactory.decodeFile(origFile.getAbsolutePath(), opts);
    }

    /**
     * Closes both streams in finally and ignores close errors, so the caller must not reuse the
     * input stream afterwards.
     */
    public static void downloadStream(File localFile, InputStream is)
            throws IOException, InterruptedException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(localFile);
            copyStream(is, os);
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e) {}
            }
            if (os != null) {
                try { os.close(); } catch (IOException e) {}
            }
        }
    }

    public static void downloadUrl(URL url, File localFile)
            throws IOException, InterruptedException {
        logger.debug("will download url", url, "to file", localFile);
        final URLConnection connection = url.openConnection();
        // Both timeouts are in milliseconds, giving ten seconds each.
        connection.setConnectTimeout(URL_CONNECT_TIMEOUT);
        connection.setReadTimeout(URL_READ_TIMEOUT);
        final InputStream is = connection.getInputStream();
        downloadStream(localFile, is);
        is.close();
    }

    public static final int URL_CONNECT_TIMEOUT = 10 * 1000;
    public static final int URL_READ_TIMEOUT = 10 * 1000;

    public static final String FILE_UNTITLED = "Untitled";
    public static final String FILE_COPY_OF = "Copy of";

    /**
     * Used only for its side effect while the directory is listed. Each name, lowercased, has
     * every "untitled" and "-" removed, is trimmed and is parsed as an integer. Names that do not
     * parse are ignored. max starts at the index passed in.
     */
    private static class MaxCounterFileFilter implements FileFilter {
        private int max = 0;

        private MaxCounterFileFilter(int i) {
            this.max = i;
        }

        @Override
        public boolean accept(File pathname) {
            String untitled = FILE_UNTITLED.toLowerCase();
            String name = pathname.getName().toLowerCase();

            // Repeats because a removal can form a new match: "ununtitledtitled" becomes
            // "untitled" after one pass and "" after the second.
            while (name.contains(untitled)) {
                name = name.replace(untitled, "");
            }

            while (name.contains("-")) {
                name = name.replace("-", "");
            }

            name = name.trim();

            try {
                int intVal = Integer.parseInt(name);

                max = Math.max(intVal, max);
            } catch (NumberFormatException nfe) {
            }

            return false;
        }

        public int getMax() {
            return max;
        }
    }

    private static final int STREAM_BUFF_SIZE = 8 * 1024;

    /**
     * Copies in 8 KB chunks until read returns 0 or -1. Neither stream is flushed or closed here;
     * callers own both.
     */
    public static void copyStream(InputStream is, OutputStream os)
            throws IOException, InterruptedException {
        final byte[] buff = new byte[STREAM_BUFF_SIZE];
        int len;
        while ((len = is.read(buff)) > 0) {
            os.write(buff, 0, len);
        }
    }

    public static List<File> unzip(File downloaddedFile, File dir) {
        try {
            // Any failure from Utils.unzip is rethrown unchecked.
            return Utils.unzip(downloaddedFile, dir);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * "rws" is the RandomAccessFile mode for read-write access, with content and metadata written
     * synchronously to storage on each update.
     */
    public static final String RAFMODE = "rws";

}
