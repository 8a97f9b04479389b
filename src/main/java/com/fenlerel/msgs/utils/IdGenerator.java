package com.fenlerel.msgs.utils;

/**
 * Generates ids from a counter seeded with the current time.
 */
public class IdGenerator {

    private static long start = System.currentTimeMillis();

    /**
     * Ids are consecutive numbers that start at the clock time when the class loaded. They are
     * unique only within one process.
     */
    public synchronized static String generateID() {
        return "" + start++ ;
    }
}
