/*
 * Reads the archive entry by entry through one ZipInputStream and writes each file with a shared 8
 * KB buffer. Each entry path is resolved against the canonical destination and checked against it
 * before anything is written. Directory entries become folders. File entries get their parent
 * folders created first, so archives that list files without folder entries still extract. Any I/O
 * failure stops the extraction with an IOException and leaves the files already written in place.
 */
package com.brimevel.tools.zip;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive with java.util.zip, keeping the folder tree of its entries.
 */
public class UnZipper {

    private static final String TAG = "UnZipper";

    /**
     * Extracts sourceFolder/zipFileName into destinationFolder, creating folders as needed and
     * overwriting files already there. The archive itself is kept. Entries whose path would lead
     * outside destinationFolder are skipped.
     *
     * @throws IOException if the archive cannot be read or a file cannot be written
     */
    public static void unZip(String sourceFolder, String destinationFolder, String zipFileName) throws IOException {
        File zipFile = new File(sourceFolder, zipFileName);
        // The canonical form resolves ".." and symbolic links, so the prefix check below compares
        // real paths.
        File destination = new File(destinationFolder).getCanonicalFile();
        if (!destination.isDirectory() && !destination.mkdirs()) {
            throw new IOException("Cannot create folder " + destination);
        }
        // The trailing separator stops a sibling folder such as /data/out2 from matching
        // /data/out; an entry that names the destination itself also fails the check and is
        // skipped.
        String destinationPrefix = destination.getPath() + File.separator;

        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(destination, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(destinationPrefix)) {
                    Log.e(TAG, "Entry outside the destination skipped: " + entry.getName());
                    zis.closeEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create folder " + target);
                    }
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Cannot create folder " + parent);
                    }
                    // FileOutputStream truncates an existing file, which is how files already
                    // there are overwritten.
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        copy(zis, out, buffer);
                    }
                }
                zis.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        // Reading a ZipInputStream returns -1 at the end of the current entry, not of the archive,
        // so each call copies exactly one file.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
