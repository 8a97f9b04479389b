/*
 * Flags read by the transform detectors, such as isManaged to accept drags and isLocked for
 * arrows.
 */
package com.fenlerel.msgs.magnets;

public interface TransformSettings {

  boolean isManaged();

  boolean isSticky();

  boolean allowsFreeTransform();

  boolean isLocked();

  boolean isFlipper();
}
