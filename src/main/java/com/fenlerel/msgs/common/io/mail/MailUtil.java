package com.fenlerel.msgs.common.io.mail;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects texts, stack traces and files into one zip archive and builds the intent that mails
 * the archive as an attachment. Entries are written as they are added; building the intent closes
 * the archive.
 */
public class MailUtil {

    private static final int BUFFER_SIZE = 8 * 1024;
    private static final String ATTACHMENT_TYPE = "application/zip";

    private final File zipFile;
    private final ZipOutputStream zos;

    /**
     * Opens zipFile for writing, replacing it. With compress false the entries are stored at no
     * compression.
     */
    public MailUtil(File zipFile, boolean compress) throws IOException {
        this.zipFile = zipFile;
        this.zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        // The level applies to every entry written later, so it is set before any entry is added.
        zos.setLevel(compress ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION);
    }

    public void addStringContent(String entryName, String content) throws IOException {
        zos.putNextEntry(new ZipEntry(entryName));
        // Encoded as UTF-8 whatever the platform charset is.
        zos.write(content.getBytes("UTF-8"));
        zos.closeEntry();
    }

    /**
     * Adds the full stack trace, causes included.
     */
    public void addThrowableContent(String entryName, Throwable throwable) throws IOException {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        addStringContent(entryName, writer.toString());
    }

    /**
     * Adds a file, or a directory with everything under it, under its own name.
     */
    public void addDirContent(File fileOrDir) throws IOException {
        add(fileOrDir, fileOrDir.getName());
    }

    private void add(File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null for a directory that cannot be read, and such a directory adds
            // nothing. An empty directory adds no entry either.
            if (children != null) {
                for (File child : children) {
                    // Entry names always use "/", as zip requires. A directory "logs" holding
                    // "a.txt" gives the entry "logs/a.txt".
                    add(child, entryName + "/" + child.getName());
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(entryName));
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // read returns -1 at the end of the file.
                while ((len = is.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
            } finally {
                // The input is closed even when writing fails; the entry is then left open and the
                // exception propagates.
                is.close();
            }
            zos.closeEntry();
        }
    }

    /**
     * Closes the archive and returns an app chooser for a mail to recipient with the archive
     * attached.
     */
    public Intent buildSendIntent(String recipient, String subject, String content, String appPickerText) throws IOException {
        // Closing writes the zip directory, and the file is not a readable archive before this.
        // Any later add fails on the closed stream.
        zos.close();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ATTACHMENT_TYPE);
        // EXTRA_EMAIL takes an array of addresses, even for one recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
        return Intent.createChooser(intent, appPickerText);
    }
}
