/*
 * Pairs each kind of crash-report artifact with a string resource id for its label and the file
 * name that ProjectContextErrorHandler hands to the ErrorArtifact it builds.
 */
package com.fenlerel.msgs.ui.exceptions;

import com.fenlerel.msgs.R;

enum ArtifactType {
  history(R.string.artifact_history, "history.json"),
  resources(R.string.artifact_resources, "resources.json"),
  data(R.string.artifact_project_data, "data.json"),
  project(R.string.artifact_project, "project.json"),
  log(R.string.artifact_log, "log.txt"),
  device(R.string.artifact_device_info, "device.properties"),
  throwable(R.string.artifact_exception, "exception.txt");

  /**
   * Label is a resource id, not display text, so callers must resolve it against a Context to show
   * it.
   */
  private int label;
  private String fileName;

  ArtifactType(int labelResId, String fileName){
    this.label = labelResId;
    this.fileName = fileName;
  }

  public String getFileName(){
    return fileName;
  }

  public int getLabel(){
    return label;
  }
}
