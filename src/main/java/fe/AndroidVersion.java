package fe;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import tf.LocalPack;
import tf.LocalSticker;

/**
 * Version-specific adjustments, applied from the main process's background start-up task when
 * the default style is off. No code of the app relies on an adjustment made here. Also the
 * device's SDK level and the scan of sticker packs kept on the device.
 */
public final class AndroidVersion {

    private static final String[] WA_STICKER_DIRS = {
            "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers",
            "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Stickers",
            "WhatsApp/Media/WhatsApp Stickers",
    };

    private AndroidVersion() {
    }

    public static void applyCompat() {
    }

    public static long getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Sticker packs on the device: every WhatsApp sticker folder, and each of its sub-folders, that
     * holds .webp files is one pack whose id is the folder path. Packs are ordered by id; a page
     * holds at most {@code limit} packs and starts after {@code after} (null: from the first).
     */
    public static List<LocalPack> queryPacks(LocalPack after, int limit) {
        List<File> dirs = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (String path : WA_STICKER_DIRS) {
            File dir = new File(root, path);
            if (!dir.isDirectory()) {
                continue;
            }
            dirs.add(dir);
            File[] children = dir.listFiles(File::isDirectory);
            if (children != null) {
                dirs.addAll(Arrays.asList(children));
            }
        }
        dirs.sort((a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));

        List<LocalPack> packs = new ArrayList<>();
        for (File dir : dirs) {
            if (packs.size() >= limit) {
                break;
            }
            String id = dir.getAbsolutePath();
            if (after != null && id.compareTo(after.getId()) <= 0) {
                continue;
            }
            File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".webp"));
            if (files == null || files.length == 0) {
                continue;
            }
            Arrays.sort(files);
            List<LocalSticker> stickers = new ArrayList<>();
            for (File file : files) {
                stickers.add(new LocalSticker(file.getAbsolutePath()));
            }
            packs.add(new LocalPack(id, dir.getName(), "WhatsApp", files[0].getAbsolutePath(), stickers));
        }
        return packs;
    }

    /**
     * Up to {@code count} packs of {@link #queryPacks} in random order; a non-empty keyword keeps
     * only packs whose name contains it. A seed of 0 or more gives the same order each time.
     */
    public static List<LocalPack> loadRandomPacks(int count, String keyword, int seed) {
        List<LocalPack> packs = new ArrayList<>();
        for (LocalPack pack : queryPacks(null, Integer.MAX_VALUE)) {
            String name = pack.getName();
            if (keyword == null || keyword.isEmpty()
                    || (name != null && name.toLowerCase().contains(keyword.toLowerCase()))) {
                packs.add(pack);
            }
        }
        Collections.shuffle(packs, seed >= 0 ? new Random(seed) : new Random());
        return new ArrayList<>(packs.subList(0, Math.min(count, packs.size())));
    }
}
