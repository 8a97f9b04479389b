/*
 * Callback through which the layers panel asks its host to hide it.
 */
package com.fenlerel.msgs.ui.layers;

public interface LayersViewToggler {
  void setLayersViewVisible(boolean visible);
}
