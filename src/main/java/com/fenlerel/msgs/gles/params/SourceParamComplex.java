/*
 * Base for parameter descriptions whose subclasses implement build to create their ProgramParam.
 */
package com.fenlerel.msgs.gles.params;

public abstract class SourceParamComplex extends SourceParam {

  public SourceParamComplex(int title, String key) {
    super(title, key);
  }

  public abstract ProgramParam build();
}
