/*
 * Turns numbers and durations into coarse bucket labels and sends named analytics events through
 * AnalyticsClient on background tasks. The public report methods hand off to reportEvent.
 * reportEvent builds the final event name from a base plus suffixes and can skip repeats using
 * KeyValueStore entries keyed by that name. It then logs the event with or without parameters.
 * ParamBuilder collects parameters in insertion order for these calls.
 */
package app.analytics;

import android.content.Context;

import app.sticker.ThreadUtils;

import storage.KeyValueStore;

import app.task.BackgroundTask;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ta.AnalyticsClient;

@Deprecated
public class EventReporter {
    public static HashMap<String, String> singleEntryMap(String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

    public static String formatSecondsShort(long time) {
        // Seconds are rounded up by adding one after integer division, so 0–999 ms counts as 1 and
        // exactly 1000 ms as 2. For example, 18500 ms gives 18+1=19 and "=19s", while 19000 ms
        // gives 20 and falls into "<25s".
        int sec = (int) (time / 1000) + 1;
        if (sec < 20) {
            return "=" + sec + "s";
        }
        if (sec < 25) {
            return "<25s";
        }
        if (sec < 35) {
            return "<35s";
        }
        if (sec < 50) {
            return "<50s";
        }
        return ">>50s";
    }

    public static String bucketCount(int count) {
        // Counts below 10 are reported exactly, so 7 gives "=7" and a negative count also lands
        // here. Above that each bucket is an exclusive upper bound, so 20 gives "<30" and 20000
        // gives ">>20000".
        if (count < 10) {
            return "=" + count;
        }
        if (count < 20) {
            return "<20";
        }
        if (count < 30) {
            return "<30";
        }
        if (count < 50) {
            return "<50";
        }
        if (count < 100) {
            return "<100";
        }
        if (count < 200) {
            return "<200";
        }
        if (count < 300) {
            return "<300";
        }
        if (count < 500) {
            return "<500";
        }
        if (count < 1000) {
            return "<1000";
        }
        if (count < 3000) {
            return "<3000";
        }
        if (count < 6000) {
            return "<6000";
        }
        if (count < 10000) {
            return "<10000";
        }
        if (count < 20000) {
            return "<20000";
        }
        return ">>20000";
    }

    private static void reportEvent(final Context mContext, final String event, final HashMap<String, String> params, final long duration, final String... eventSuffix) {
        // Scheduled as a zero-delay BackgroundTask, so the caller does not wait on storage or
        // analytics work. Any exception is caught and printed inside the task.
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    if (mContext == null) {
                        return;
                    }
                    String eventName = event;
                    // Each suffix is joined with an underscore, so event "share" with suffixes
                    // "wa" and "ok" becomes "share_wa_ok". That full name is also the key for the
                    // repeat check below.
                    if (eventSuffix != null && eventSuffix.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(eventName);
                        for (String suffix : eventSuffix) {
                            builder.append("_").append(suffix);
                        }
                        eventName = builder.toString();
                    }
                    // a non-negative duration reports the event at most once within that period
                    if (duration >= 0) {
                        // The repeat check uses the suffixed name, so one base event reported with
                        // different suffixes is counted separately for each suffix.
                        if (KeyValueStore.getInstance().contains(eventName)) {
                            return;
                        }
                        KeyValueStore.getInstance().putWithExpiry(eventName, duration, true);
                    }
                    // An empty map is treated like null and goes through the plain logEvent call,
                    // so no empty parameter set is sent.
                    if (params != null && params.size() > 0) {
                        AnalyticsClient.logEventWithParams(mContext, eventName, params);
                    } else {
                        AnalyticsClient.logEvent(mContext, eventName);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, 0L);
    }

    @Deprecated
    public static void reportEventNoDuration(final Context mContext, final String event, final HashMap<String, String> params, final String... eventSuffix) {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                // Passes -1 so reportEvent skips the repeat check and logs every call. This task
                // only schedules reportEvent, which then schedules its own task.
                reportEvent(mContext, event, params, -1L, eventSuffix);
            }
        }, 0L);
    }

    @Deprecated
    public static void reportEventWithDuration(final Context mContext, final String event, final HashMap<String, String> params, final long duration, final String... eventSuffix) {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                // Any non-negative duration turns on the repeat check; the value is passed
                // unchanged to KeyValueStore.putWithExpiry.
                reportEvent(mContext, event, params, duration, eventSuffix);
            }
        }, 0L);
    }


    public static String bucketDuration(long timeInMillis) {
        // Uses the same round-up as formatSecondsShort. For example, 59500 ms gives 59+1=60, which
        // is not below 60 and reports "<2min", and 1999 ms gives 2, which reports "<3s".
        int sec = (int) (timeInMillis / 1000) + 1;
        if (sec < 3) {
            return "<3s";
        }
        if (sec < 5) {
            return "<5s";
        }
        if (sec < 10) {
            return "<10s";
        }
        if (sec < 20) {
            return "<20s";
        }
        if (sec < 30) {
            return "<30s";
        }
        if (sec < 60) {
            return "<1min";
        }
        if (sec < 60 * 2) {
            return "<2min";
        }
        if (sec < 60 * 5) {
            return "<5min";
        }
        if (sec < 60 * 10) {
            return "<10min";
        }
        if (sec < 60 * 15) {
            return "<15min";
        }
        if (sec < 60 * 20) {
            return "<20min";
        }
        return ">>20min";
    }

    public static ParamBuilder newBuilder() {
        return new ParamBuilder();
    }

    public static ParamBuilder create() {
        return newBuilder();
    }

    @Deprecated
    public static class ParamBuilder {
        /**
         * A LinkedHashMap keeps parameters in the order they were put, while the declared type
         * stays HashMap to match reportEvent's parameter.
         */
        HashMap<String, String> params = new LinkedHashMap<String, String>();

        public HashMap<String, String> build() {
            // When it has entries, build returns the builder's own map, so later puts on the
            // builder also change the returned map. When it is empty, a new empty map is returned
            // instead.
            if (params.size() > 0) {
                return params;
            } else {
                return new LinkedHashMap<String, String>();
            }
        }

        public ParamBuilder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public ParamBuilder addParam(String key, String value) {
            return put(key, value);
        }
    }

    public static String bucketDurationShort(long timeInMillis) {
        // Uses the same buckets as bucketDuration up to five minutes. A value that rounds up to
        // 300 seconds, for example 299000 ms → 299+1=300, already reports ">>5min".
        int sec = (int) (timeInMillis / 1000) + 1;
        if (sec < 3) {
            return "<3s";
        }
        if (sec < 5) {
            return "<5s";
        }
        if (sec < 10) {
            return "<10s";
        }
        if (sec < 20) {
            return "<20s";
        }
        if (sec < 30) {
            return "<30s";
        }
        if (sec < 60) {
            return "<1min";
        }
        if (sec < 60 * 2) {
            return "<2min";
        }
        if (sec < 60 * 5) {
            return "<5min";
        }
        return ">>5min";
    }
}
