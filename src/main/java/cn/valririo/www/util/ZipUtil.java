/*
 * Unpacking streams each entry into the target folder after checking its canonical path. Adding
 * rebuilds the archive in a ".tmp" file: it copies the old entries except those whose names are
 * being added, appends the new files, then swaps the temporary file in. addFilesToZip and
 * zipDirectory differ only in how they name the files they pass to write.
 */
package cn.valririo.www.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import zip.UnzipException;

/** Zip archives: unpacking, and adding files to an archive that may already hold entries. */
public class ZipUtil {

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream or entry, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** Unpacks zip into targetDir; existing files are replaced only when overwrite. Entries may not leave targetDir. */
    public static void unzip(File zip, File targetDir, boolean overwrite) throws UnzipException {
        try {
            unzipEntries(zip, targetDir, overwrite);
        } catch (IOException e) {
            // Any I/O failure, including a rejected entry path, reaches the caller as
            // UnzipException.
            throw new UnzipException("cannot unzip " + zip, e);
        }
    }

    private static void unzipEntries(File zip, File targetDir, boolean overwrite) throws IOException {
        // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix
        // check for "/data/out".
        String root = targetDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // An entry named "../x" resolves outside root and stops the whole unzip; files
                // already written stay in place.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    // Skipping is enough, because getNextEntry moves past the unread data.
                    continue;
                }
                // Parent folders are made here because an archive need not list directory entries
                // before its files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy stops at the end of the current entry, not at the end of the archive.
                    copy(in, os);
                }
            }
        }
    }

    /** Adds the files (by their names) to the archive at zipPath, keeping what it already holds. */
    public static void addFilesToZip(String zipPath, java.util.List<File> files) throws IOException {
        Map<String, File> add = new LinkedHashMap<>();
        for (File f : files) {
            // Files are keyed by name: of two files with the same name, only the later one is
            // kept, in the first one's position.
            add.put(f.getName(), f);
        }
        write(zipPath, add);
    }

    /** Adds every file under dir (paths relative to dir) to the archive at zipPath, keeping what it holds. */
    public static void zipDirectory(String zipPath, File dir) throws IOException {
        Map<String, File> add = new LinkedHashMap<>();
        collect(dir, "", add);
        write(zipPath, add);
    }

    private static void collect(File dir, String prefix, Map<String, File> out) {
        File[] children = dir.listFiles();
        // listFiles gives null for a path that is not a readable folder, so such a folder adds
        // nothing.
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                // Entry names use "/" whatever the platform separator is; empty folders get no
                // entry.
                collect(c, prefix + c.getName() + "/", out);
            } else {
                out.put(prefix + c.getName(), c);
            }
        }
    }

    private static void write(String zipPath, Map<String, File> add) throws IOException {
        File target = new File(zipPath);
        File tmp = new File(zipPath + ".tmp");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
            if (target.exists()) {
                try (ZipFile old = new ZipFile(target)) {
                    for (ZipEntry e : java.util.Collections.list(old.entries())) {
                        // An old entry whose name is being added is dropped, so the new file
                        // replaces it rather than duplicating the name.
                        if (add.containsKey(e.getName())) {
                            continue;
                        }
                        // Only the name is carried over; the data is written again through the
                        // output stream.
                        out.putNextEntry(new ZipEntry(e.getName()));
                        try (InputStream in = old.getInputStream(e)) {
                            copy(in, out);
                        }
                        out.closeEntry();
                    }
                }
            }
            for (Map.Entry<String, File> e : add.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                try (InputStream in = new FileInputStream(e.getValue())) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
        // The old archive is deleted before the rename; if the deletion fails, the ".tmp" file is
        // left beside it.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + zipPath);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot write " + zipPath);
        }
    }
}
