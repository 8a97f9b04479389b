package com.fenlerel.msgs.common.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a directory into a zip file and unpacks a zip file into a directory. Entry names are paths
 * relative to the packed directory, so unzipping into another directory rebuilds the same tree.
 */
public class ZipUtility {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Zips the contents of dir (not dir itself) into zipFile, replacing it.
     */
    public static void zipDirectory(File dir, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            addDirectory(zos, dir, "");
        } finally {
            zos.close();
        }
    }

    private static void addDirectory(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // An explicit entry keeps empty directories.
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addDirectory(zos, file, name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                InputStream is = new BufferedInputStream(new FileInputStream(file));
                try {
                    copy(is, zos);
                } finally {
                    is.close();
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * Unpacks every entry of zipFile under dir and returns the files and folders written, in the
     * zip's order.
     */
    public static List<File> unzip(File zipFile, File dir) throws IOException {
        List<File> result = new ArrayList<File>();
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String dirPath = dir.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPrefix)) {
                    throw new IOException("Zip entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                    try {
                        copy(zis, os);
                    } finally {
                        os.close();
                    }
                }
                result.add(out);
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
        return result;
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
    }
}
