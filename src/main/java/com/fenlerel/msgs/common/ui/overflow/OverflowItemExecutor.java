/*
 * The action run when an overflow button is clicked; it may throw anything.
 */
package com.fenlerel.msgs.common.ui.overflow;

public interface OverflowItemExecutor {
	void execute() throws Throwable;
}
