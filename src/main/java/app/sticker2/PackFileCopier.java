/*
 * Copies the bytes behind a file descriptor into a file under the app's keyboard/packs/<packId>
 * folder, and refuses any target whose resolved path leaves that folder. On the normal path the
 * copy closes the source descriptor and returns whether the target file exists afterwards.
 */
package app.sticker2;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PackFileCopier {
    /**
     * Copies a file from ParcelFileDescriptor to app's local storage.
     * @param sourcePfd ParcelFileDescriptor to read from; closed after copying
     * @param destRelativePath Relative path inside pack folder
     */
    public static boolean copy(Context context, String packId, String destRelativePath, ParcelFileDescriptor sourcePfd) throws Exception {
        FileDescriptor fd = sourcePfd.getFileDescriptor();
        FileInputStream fis = new FileInputStream(fd);
        File packsDir = new File(context.getFilesDir(), "keyboard/packs");
        File destDir = new File(packsDir, packId);
        File destFile = new File(destDir, destRelativePath);
        // Checked on canonical paths, so a packId or relative path whose ".." segments or symlinks
        // resolve outside is rejected before any directory is created.
        if (!isInside(packsDir, destDir) || !isInside(destDir, destFile)) {
            fis.close();
            sourcePfd.close();
            throw new IOException("Destination outside pack folder: " + destRelativePath);
        }
        if (!destDir.exists()) destDir.mkdirs();
        FileOutputStream fos = new FileOutputStream(destFile);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = fis.read(buffer)) != -1) {
            fos.write(buffer, 0, read);
        }
        fis.close();
        fos.close();
        sourcePfd.close();
        return destFile.exists();
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling folder such as packs2 from passing as inside
        // packs, and a path equal to the base itself fails too.
        return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
