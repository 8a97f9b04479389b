/*
 * Settings fixed by the constructor and never changed afterwards; isManaged gates the corner, side
 * and rotate detectors, and isLocked chooses their arrow hint.
 */
package com.fenlerel.msgs.magnets;

public class TransformSettingsSimple implements TransformSettings {

  private boolean isManaged;
  private boolean isSticky;
  private boolean isLocked;
  private boolean isFlipper;

  public TransformSettingsSimple(boolean managed, boolean sticky, boolean locked, boolean flipper) {
    isManaged = managed;
    isSticky = sticky;
    isLocked = locked;
    isFlipper = flipper;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isManaged() {
    return isManaged;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSticky() {
    return isSticky;
  }

  /** {@inheritDoc} */
  @Override
  public boolean allowsFreeTransform() {
    // Always true whatever the constructor was given; no field backs this flag.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLocked() {
    return isLocked;
  }

  @Override
  public boolean isFlipper() {
    return isFlipper;
  }
}
