package com.fenlerel.msgs.gles.params;

/**
 * Describes one parameter of a source: the string resource of its title and the key under which
 * the built program holds it (the uniform name for shader params).
 */
public abstract class SourceParam {
  private int title;
  private String key;

  public SourceParam(int title, String key) {
    this.title = title;
    this.key = key;
  }

  public int getTitle() {
    return title;
  }

  /**
   * The key is used as given, so for shader params it must match the uniform name exactly, case
   * included.
   */
  public String getKey() {
    return key;
  }
}
