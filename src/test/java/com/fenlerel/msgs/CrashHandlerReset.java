package com.fenlerel.msgs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Takes back, after each test, the crash handler that the screens install for the whole process
 * (ErrorReportHandler, ProjectContextErrorHandler): it ends the JVM, and background work that a
 * finished test leaves running may still fail once Robolectric has reset its environment.
 */
public class CrashHandlerReset extends RunListener {
    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
