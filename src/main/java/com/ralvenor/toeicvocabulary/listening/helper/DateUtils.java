package com.ralvenor.toeicvocabulary.listening.helper;

public class DateUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whole days from one time in milliseconds to another.
     */
    public static long daysBetween(long from, long to) {
        return (to - from) / DAY_MS;
    }
}
