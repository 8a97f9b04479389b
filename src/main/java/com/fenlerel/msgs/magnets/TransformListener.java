/*
 * Callback pair for pausing and resuming a transform.
 */
package com.fenlerel.msgs.magnets;

public interface TransformListener {

  void onTransformPause();

  void onTransformResume();
}
