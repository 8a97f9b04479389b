package com.fenlerel.msgs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Takes back, after each test, the crash handler that the screens install for the whole process
 * (ErrorReportHandler, ProjectContextErrorHandler): it ends the JVM, and background work that a
 * finished test leaves running may still fail once Robolectric has reset its environment. Such
 * work (e.g. HomeFragment's MediaStore loads) is let end before the next test installs the
 * handler again; on a busy machine it can outlast its test. Tests whose screens load in the
 * background also await it in an @After, before Robolectric's reset closes the databases that it
 * reads.
 */
public class CrashHandlerReset extends RunListener {
    @Override
    public void testFinished(Description description) throws InterruptedException {
        // null takes out the process-wide handler, so a late failure in leftover work no longer
        // ends the JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        awaitBackgroundWork();
    }

    public static void awaitBackgroundWork() throws InterruptedException {
        // Stops after 10 quiet checks in a row, about half a second, or after 400 checks, about 20
        // seconds at most.
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            quiet = backgroundWorkRuns() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private static boolean backgroundWorkRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Any thread, this one included, that is inside a method named doInBackground
                // counts as running background work.
                if (frame.getMethodName().equals("doInBackground")) {
                    return true;
                }
            }
        }
        return false;
    }
}
