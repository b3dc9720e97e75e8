package com.facebook.animated.gif;

import android.graphics.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded GIF with the members of Fresco's animated-gif GifImage that the app uses. That module
 * is not served by our registry, so this one decodes with the platform's {@link Movie} and reads
 * the frame count and delays from the GIF's own blocks.
 */
public class GifImage {

    private final Movie movie;
    private final int sizeInBytes;
    /** Start time (ms into the animation) of each frame. */
    private final List<Integer> frameStarts;

    private GifImage(Movie movie, int sizeInBytes, List<Integer> frameStarts) {
        this.movie = movie;
        this.sizeInBytes = sizeInBytes;
        this.frameStarts = frameStarts;
    }

    /** Throws IllegalArgumentException when the bytes are not a GIF that can be decoded. */
    public static GifImage createFromByteArray(byte[] bytes) {
        if (bytes == null || bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IllegalArgumentException("not a GIF");
        }
        List<Integer> starts = readFrameStarts(bytes);
        Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (movie == null || starts.isEmpty()) {
            throw new IllegalArgumentException("cannot decode GIF");
        }
        return new GifImage(movie, bytes.length, starts);
    }

    public int getSizeInBytes() {
        return sizeInBytes;
    }

    public int getDuration() {
        return movie.duration();
    }

    public int getFrameCount() {
        return frameStarts.size();
    }

    public int getWidth() {
        return movie.width();
    }

    public int getHeight() {
        return movie.height();
    }

    public GifFrame getFrame(int index) {
        return new GifFrame(this, frameStarts.get(index));
    }

    Movie getMovie() {
        return movie;
    }

    /**
     * Walks the GIF blocks: each image descriptor is a frame, shown for the delay of the graphic
     * control extension before it (hundredths of a second, as the platform decoder times it).
     */
    private static List<Integer> readFrameStarts(byte[] b) {
        List<Integer> starts = new ArrayList<>();
        int pos = 13;
        int packed = b[10] & 0xff;
        if ((packed & 0x80) != 0) {
            pos += 3 * (1 << ((packed & 7) + 1));
        }
        int time = 0;
        int delay = 0;
        while (pos < b.length) {
            int block = b[pos++] & 0xff;
            if (block == 0x21) {
                if (pos >= b.length) {
                    break;
                }
                int label = b[pos++] & 0xff;
                if (label == 0xF9 && pos + 4 < b.length) {
                    delay = ((b[pos + 2] & 0xff) | (b[pos + 3] & 0xff) << 8) * 10;
                }
                pos = skipSubBlocks(b, pos);
            } else if (block == 0x2C) {
                if (pos + 9 > b.length) {
                    break;
                }
                int imagePacked = b[pos + 8] & 0xff;
                pos += 9;
                if ((imagePacked & 0x80) != 0) {
                    pos += 3 * (1 << ((imagePacked & 7) + 1));
                }
                pos += 1; // LZW minimum code size
                pos = skipSubBlocks(b, pos);
                starts.add(time);
                time += delay;
                delay = 0;
            } else {
                break; // 0x3B trailer, or data we cannot read
            }
        }
        return starts;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        while (pos < b.length) {
            int size = b[pos++] & 0xff;
            if (size == 0) {
                break;
            }
            pos += size;
        }
        return pos;
    }
}
