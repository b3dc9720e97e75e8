package com.facebook.animated.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

/**
 * One frame of a {@link GifImage}: the animation as it stands at the frame's start time.
 */
public class GifFrame {

    private final GifImage image;
    private final int startTime;

    GifFrame(GifImage image, int startTime) {
        this.image = image;
        this.startTime = startTime;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** Draws the frame, scaled to width x height, into the top left of the bitmap. */
    public void renderFrame(int width, int height, Bitmap bitmap) {
        Movie movie = image.getMovie();
        synchronized (movie) {
            movie.setTime(startTime);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale((float) width / movie.width(), (float) height / movie.height());
            movie.draw(canvas, 0, 0);
        }
    }
}
