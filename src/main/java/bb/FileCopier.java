/*
 * Static helpers that copy, delete, read and write files named by CacheKeyBuilder handles, which
 * supply the File through getFile, or by path strings. The write helpers create missing parent
 * directories first and overwrite the target. Text is read and written as UTF-8.
 */
package bb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cache.CacheKeyBuilder;

/** Static file helpers over {@link CacheKeyBuilder} handles and plain paths. */
public final class FileCopier {

    private FileCopier() {
    }

    /** Copies src over dst, creating dst's parent directories. */
    public static void copy(CacheKeyBuilder src, CacheKeyBuilder dst) throws IOException {
        File target = dst.getFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If the directories cannot be made, opening the
            // FileOutputStream below throws FileNotFoundException.
            parent.mkdirs();
        }
        // Both streams close when the block ends, even on an exception. FileOutputStream truncates
        // an existing dst, so a longer old file leaves no tail.
        try (InputStream in = new FileInputStream(src.getFile());
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and only the count it reports is written. A
            // final read of 100 bytes writes 100 bytes, not 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    public static boolean deleteRecursively(CacheKeyBuilder key) {
        return deleteRecursively(key.getFile());
    }

    /**
     * Behaves like deleteRecursively, so a directory key also loses its contents.
     */
    public static boolean delete(CacheKeyBuilder key) {
        return deleteRecursively(key.getFile());
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles returns null
     * for a plain file or an unreadable directory, which skips the loop.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A file that is already gone counts as success, so a path that never existed returns
        // true. If a child cannot be deleted, its directory stays and false is returned.
        return file.delete() || !file.exists();
    }

    /** The last path segment. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Only '/' counts as a separator. "a/b/c.webp" gives "c.webp", "name" comes back whole,
        // and "dir/" gives "".
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The extension of the file name without the dot, or "" when it has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        // The last dot wins. "x.tar.gz" gives "gz", "x." gives "", and ".nomedia" gives "nomedia".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String readText(CacheKeyBuilder key) throws IOException {
        return toText(readBytes(key.getFile()));
    }

    public static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(File file) throws IOException {
        // Throws IOException when the file is missing or unreadable; it does not return null.
        return Files.readAllBytes(file.toPath());
    }

    /** Writes text as UTF-8 over the file, creating its parent directories. */
    public static void writeText(String text, CacheKeyBuilder key) throws IOException {
        File target = key.getFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // A null text writes an empty file.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void writeString(String text, CacheKeyBuilder key) throws IOException {
        writeText(text, key);
    }
}
