// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls.
package org.puredata.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Unzips {@code in} into {@code dir} and closes it. Returns the files the zip holds;
     * an existing file is kept as it is unless {@code overwrite}.
     */
    public static List<File> extractZipResource(InputStream in, File dir, boolean overwrite)
            throws IOException {
        List<File> files = new ArrayList<>();
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(file);
                    continue;
                }
                files.add(file);
                if (file.exists() && !overwrite) {
                    continue;
                }
                mkdirs(file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    zip.transferTo(out);
                }
            }
        }
        return files;
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't make directory " + dir);
        }
    }
}
