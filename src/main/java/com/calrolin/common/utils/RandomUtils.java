package com.calrolin.common.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers in [min, max): the lower bound is included, the upper one is not. When max is
 * not above min, min is returned.
 */
public class RandomUtils {

    public static int nextInt(int min, int max) {
        return max > min ? ThreadLocalRandom.current().nextInt(min, max) : min;
    }

    public static int randomInt(int min, int max) {
        return nextInt(min, max);
    }

    public static int randomInRange(int min, int max) {
        return nextInt(min, max);
    }

    public static long nextLong(long min, long max) {
        return max > min ? ThreadLocalRandom.current().nextLong(min, max) : min;
    }

    public static long randomLong(long min, long max) {
        return nextLong(min, max);
    }

    public static long randomDelay(long min, long max) {
        return nextLong(min, max);
    }
}
