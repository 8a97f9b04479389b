/*
 * Selects how strictly a transform constrains moves and rotations.
 */
package com.fenlerel.msgs.common.transform.magnets;

public enum TransformationType {
	locked, unlocked, free
}
