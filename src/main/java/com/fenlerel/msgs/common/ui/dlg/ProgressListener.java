/*
 * Callback that reports progress as a step out of a total; DEFAULT only writes each pair to the
 * debug log.
 */
package com.fenlerel.msgs.common.ui.dlg;

import com.fenlerel.msgs.utils.MsgsLogger;

public interface ProgressListener {
    public abstract void push(int step, int outof);

    ProgressListener DEFAULT = new ProgressListener() {
        private MsgsLogger logger = new MsgsLogger(ProgressListener.class);

        public void push(int step, int outof) {
            logger.debug(Integer.valueOf(step), " outof ", Integer.valueOf(outof));
        }
    };
}
