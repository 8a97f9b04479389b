/*
 * Receives progress as a step count out of a total; DEFAULT only writes each update to the debug
 * log.
 */
package com.fenlerel.msgs.dlg;

import com.fenlerel.msgs.utils.MsgsLogger;

public interface ProgressListener {
    public static ProgressListener DEFAULT = new ProgressListener() {
        private MsgsLogger logger = new MsgsLogger(ProgressListener.class);

        @Override
        public void push(int step, int total) {
            logger.debug(step, " outof ", total);
        }
    };

    void push(int step, int total);
}
