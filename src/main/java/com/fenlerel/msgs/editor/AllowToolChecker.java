/*
 * Decides whether a tool may start by running either ok or cancel; ALWAYS runs ok at once.
 */
package com.fenlerel.msgs.editor;

public interface AllowToolChecker {

    public static final AllowToolChecker ALWAYS = new AllowToolChecker() {
        public void allow(Runnable ok, Runnable cancel) {
            ok.run();
        }
    };

    void allow(Runnable ok, Runnable cancel);
}
