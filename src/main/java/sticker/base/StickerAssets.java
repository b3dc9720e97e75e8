package sticker.base;

import com.wastickerkit.keyboard.R;

import mode.AppFlags;

/**
 * Constants shared by the sticker screens. As interface fields they are implicitly public, static
 * and final.
 */
public interface StickerAssets {

    String[] STICKER_FILES = {
            "sticker_wa_00caaa99d2d2a000.webp",
            "sticker_wa_42c0c79e2f98389e56df5bb51d3a564a.webp",
            "sticker_wa_c52918f68aa68177e374eed6b8719840.webp",
            "sticker_wa_52395e44257ced7ab1249196b1b1b291.webp",
    };
    AppFlags DEFAULT_STYLE = AppFlags.STYLE;
    String[] EMPTY_STICKER_FILES = {
            "empty_sticker.webp",
            "empty_sticker1.webp",
            "empty_sticker2.webp"
    };
    String[] ANIM_EMPTY_STICKER_FILES = {
            "anim_empty_sticker.webp",
            "anim_empty_sticker1.webp",
            "anim_empty_sticker2.webp"
    };
    /**
     * The order follows the style, search and group content views.
     */
    int[] CONTENT_IDS = new int[]{
            R.id.style_content,
            R.id.search_content,
            R.id.group_content
    };
    String[] TAGS = {
            "hd",
            "2021",
            "personal",
            "text"
    };

    /**
     * Whether the style UI (the style home and its screens) is on; the same switch as
     * DEFAULT_STYLE.
     */
    final class Style {
        private Style() {
        }

        public static boolean hasStyleUI() {
            return DEFAULT_STYLE.isEnabled();
        }
    }

    /**
     * Whether the style home is the app's home; the same switch as DEFAULT_STYLE.
     */
    final class NotiFeatureSwitch {
        private NotiFeatureSwitch() {
        }

        public static boolean isEnabled() {
            return DEFAULT_STYLE.isEnabled();
        }
    }
}
