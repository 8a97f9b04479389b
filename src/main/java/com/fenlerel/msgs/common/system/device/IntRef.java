/*
 * Mutable holder for a single long value, zero unless set otherwise.
 */
package com.fenlerel.msgs.common.system.device;

public class IntRef {
        public IntRef() {}

        public IntRef(long v) {
                this.value = v;
        }

        public long value;
}
