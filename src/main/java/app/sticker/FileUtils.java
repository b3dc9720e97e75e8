package app.sticker;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import db.AppContext;
import logging.Logger;

/**
 * File helpers. A path that does not start with "/" is a name inside the app's files directory
 * (Context.getFilesDir()), where the sticker files live. Writes go to a temporary file first and
 * then replace the target, so a failed write never leaves half a file.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The app's own external files directory, or the internal files directory when there is no
     * external storage. Empty if the app context was not set up yet.
     */
    public static final String rootDir = findRootDir();
    public static final String rootPath = rootDir;
    public static final String baseDir = rootDir;

    private static String findRootDir() {
        try {
            Context context = AppContext.get();
            File external = context.getExternalFilesDir(null);
            File dir = external != null ? external : context.getFilesDir();
            return dir.getAbsolutePath();
        } catch (Throwable e) {
            return "";
        }
    }

    private static File resolve(String path) {
        if (path.startsWith("/")) {
            return new File(path);
        }
        return new File(AppContext.get().getFilesDir(), path);
    }

    public static boolean writeBytes(String path, byte[] data) {
        if (TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        return saveStream(path, new ByteArrayInputStream(data));
    }

    public static boolean write(String path, byte[] data) {
        return writeBytes(path, data);
    }

    public static boolean writeFile(String path, byte[] data) {
        return writeBytes(path, data);
    }

    public static boolean writeFile(String path, InputStream in) {
        return saveStream(path, in);
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static boolean saveStream(String path, InputStream in) {
        if (TextUtils.isEmpty(path) || in == null) {
            return false;
        }
        File target = resolve(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            closeQuietly(in);
            return false;
        }
        File temp = new File(parent, target.getName() + ".tmp");
        try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
            copyStream(input, out);
        } catch (IOException e) {
            Logger.e(TAG, "saveStream: " + path, e);
            temp.delete();
            return false;
        }
        if (target.exists() && !target.delete()) {
            temp.delete();
            return false;
        }
        return temp.renameTo(target);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && resolve(path).exists();
    }

    /**
     * The sticker file with this name in the files directory (it may not exist).
     */
    public static File getStickerFile(String fileName) {
        return TextUtils.isEmpty(fileName) ? null : resolve(fileName);
    }

    /**
     * The lower-case extension without the dot; empty when the name has none.
     */
    public static String getExtension(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.US);
    }

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean ensureDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = resolve(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirs(String path) {
        return ensureDir(path);
    }

    /**
     * Copies src to dst and returns dst's path, or null on failure.
     */
    public static String copyFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return null;
        }
        File source = resolve(src);
        if (!source.isFile()) {
            return null;
        }
        try {
            return saveStream(dst, new FileInputStream(source)) ? resolve(dst).getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the file to dst (a name in the files directory or an absolute path).
     */
    public static boolean copyFile(File src, String dst) {
        return src != null && copyFile(src.getAbsolutePath(), dst) != null;
    }

    /**
     * Copies src to dst; src is a file, or else a path inside the app's assets.
     */
    public static boolean copy(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        if (src.startsWith("/") || resolve(src).isFile()) {
            return copyFile(src, dst) != null;
        }
        try {
            return saveStream(dst, AppContext.get().getAssets().open(src));
        } catch (IOException e) {
            Logger.e(TAG, "copy: " + src, e);
            return false;
        }
    }

    /**
     * Extracts the zip into dir. Entries that would land outside dir are refused and fail the
     * whole call.
     */
    public static boolean unzip(String dir, String zipPath) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(zipPath)) {
            return false;
        }
        File target = resolve(dir);
        if (!target.isDirectory() && !target.mkdirs()) {
            return false;
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(resolve(zipPath)))) {
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    Logger.w(TAG, "unzip: entry outside target " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    copyStream(zip, os);
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "unzip: " + zipPath, e);
            return false;
        }
    }

    /**
     * Zips the files; a directory goes in with its content under its own name.
     */
    public static boolean zipFiles(File[] files, String zipPath) {
        if (files == null || TextUtils.isEmpty(zipPath)) {
            return false;
        }
        File zipFile = resolve(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    addToZip(zip, file, file.getName());
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "zipFiles: " + zipPath, e);
            zipFile.delete();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zip, child, name + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copyStream(in, zip);
        }
        zip.closeEntry();
    }

    /**
     * Deletes the file or the directory with everything in it; true when nothing is left.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(resolve(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deletePath(String path) {
        return delete(path);
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
