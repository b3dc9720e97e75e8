// Stand-in for Vungle SDK 6 (not served by our registries): banner sizes in dp.
package com.vungle.warren;

public final class AdConfig {

    private AdConfig() {
    }

    public enum AdSize {
        BANNER(320, 50),
        VUNGLE_MREC(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
