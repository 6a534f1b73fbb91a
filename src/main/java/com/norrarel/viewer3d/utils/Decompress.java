/*
 * Streams the zip entry by entry with a ZipInputStream and turns each entry name into a path under
 * location. Directory entries are created as folders, and file entries are written through one
 * shared 8 KB buffer.
 */
package com.norrarel.viewer3d.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every entry of a zip, folders included, under the target folder.
 */
public class Decompress {

    private final File zipFile;
    private final File location;

    public Decompress(Context context, File zipFile, File location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made even for plain file entries, since a zip need not list
                // its folders before their files.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each loop copies exactly one file.
                    while ((count = zin.read(buffer)) != -1)
                        out.write(buffer, 0, count);
                }
            }
        }
    }
}
