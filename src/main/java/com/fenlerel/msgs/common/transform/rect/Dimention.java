/*
 * Holds one float value that an anchor can read and set along one axis.
 */
package com.fenlerel.msgs.common.transform.rect;

public interface Dimention {
	float get();

	void set(float v);
}
