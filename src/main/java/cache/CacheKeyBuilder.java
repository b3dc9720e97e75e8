package cache;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import db.AppContext;

/**
 * A handle on a cached file. It is made from an absolute path, a file:// URI, a File, or a cache
 * key: a bare name inside the app's files directory, where a key without an extension (a sticker
 * id) names "&lt;key&gt;.webp". The key of any handle is its file name.
 */
public class CacheKeyBuilder {
    private final File file;

    private CacheKeyBuilder(File file) {
        this.file = file;
    }

    public static CacheKeyBuilder of(String pathOrKey) {
        return new CacheKeyBuilder(toFile(pathOrKey));
    }

    public static CacheKeyBuilder from(String pathOrKey) {
        return of(pathOrKey);
    }

    public static CacheKeyBuilder fromPath(String pathOrKey) {
        return of(pathOrKey);
    }

    public static CacheKeyBuilder forPath(String pathOrKey) {
        return of(pathOrKey);
    }

    public static CacheKeyBuilder forKey(String pathOrKey) {
        return of(pathOrKey);
    }

    public static CacheKeyBuilder build(String pathOrKey) {
        return of(pathOrKey);
    }

    public static CacheKeyBuilder forDir(String path) {
        return of(path);
    }

    public static CacheKeyBuilder from(File file) {
        return new CacheKeyBuilder(file);
    }

    public static CacheKeyBuilder fromFile(File file) {
        return new CacheKeyBuilder(file);
    }

    /**
     * An existing entry whose name does not start with "." (hidden files and markers are left
     * out).
     */
    public static boolean isCacheEntry(CacheKeyBuilder builder) {
        return builder != null && builder.exists() && !builder.getName().startsWith(".");
    }

    private static File toFile(String value) {
        if (value == null || value.isEmpty()) {
            return new File(AppContext.get().getFilesDir(), "");
        }
        if (value.startsWith("file:")) {
            String path = Uri.parse(value).getPath();
            return new File(path != null ? path : value);
        }
        if (value.startsWith("/")) {
            return new File(value);
        }
        String name = value.contains(".") ? value : value + ".webp";
        return new File(AppContext.get().getFilesDir(), name);
    }

    /**
     * The cache key, i.e. the file name.
     */
    public String build() {
        return getKey();
    }

    public String toKey() {
        return getKey();
    }

    public String getKey() {
        return file.getName();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getSourcePath() {
        return file.getAbsolutePath();
    }

    public File getFile() {
        return file;
    }

    public File toFile() {
        return file;
    }

    public Uri toUri() {
        return Uri.fromFile(file);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isCached() {
        return file.isFile() && file.length() > 0;
    }

    public long length() {
        return file.length();
    }

    public long getSize() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * The entries of this directory; empty when it is not a readable directory.
     */
    public CacheKeyBuilder[] listEntries() {
        return list(null);
    }

    /**
     * The entries of this directory that pass the filter (all when it is null).
     */
    public CacheKeyBuilder[] list(Predicate<CacheKeyBuilder> filter) {
        File[] children = file.listFiles();
        if (children == null) {
            return new CacheKeyBuilder[0];
        }
        List<CacheKeyBuilder> result = new ArrayList<>();
        for (File child : children) {
            CacheKeyBuilder entry = new CacheKeyBuilder(child);
            if (filter == null || filter.test(entry)) {
                result.add(entry);
            }
        }
        return result.toArray(new CacheKeyBuilder[0]);
    }
}
