/*
 * Logs through android.util.Log, tagged with the full name of the class given to get or the
 * constructor. Calls with several values join them with tabs through build. debug with several
 * values and printStackTrace do nothing.
 */
package com.fenlerel.msgs.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MsgsLogger {

    private Class<?> aClass;

    public MsgsLogger(Class<?> aClass) {
        this.aClass = aClass;
    }

    private String getLogName() {
        return aClass.getName();
    }

    public void debug(Object o) {
        Log.d(getLogName(), String.valueOf(o));
    }


    public void error(Object o) {
        Log.e(getLogName(), build(o).toString());
    }

    public void error(Throwable t) {
        Log.e(getLogName(), "Error", t);
    }

    public void error(Object... o) {
        error(build(o));
    }


    public void printStackTrace() {
    }

    public void debug(Object... objects) {
    }

    /**
     * Collects class:method pairs from the current thread's stack and stops after 11 entries,
     * because the break comes after the 11th add.
     */
    public String getSmallStackTrace() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        List<String> list = new ArrayList<String>();
        int cnt = 0;
        for (StackTraceElement element : st) {
            list.add(element.getClassName() + ":" + element.getMethodName());
            if (cnt >= 10) break;
            cnt++;
        }
        return String.valueOf(list);
    }

    public static String concat(Object... o) {
        return build(o).toString();
    }

    private static StringBuilder build(Object... o) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object aO : o) {
            // The tab is added only once the builder is non-empty, so build("", "a") gives "a"
            // with no leading tab.
            stringBuilder.append(stringBuilder.length() == 0 ? "" : "\t").append(aO);
        }
        return stringBuilder;
    }

    public static MsgsLogger get(Class<?> aClass) {
        return new MsgsLogger(aClass);
    }
}
