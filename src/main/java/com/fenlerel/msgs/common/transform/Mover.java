/*
 * Extends Transformable with a commit step bounded by a Size, and a rollback.
 */
package com.fenlerel.msgs.common.transform;

import com.fenlerel.msgs.common.geometry.Size;

public interface Mover extends Transformable {
	boolean requiresCommit();
	void commit(Size sizeLimits);
	void rollback();
}
