/*
 * Describes a texture input by the shader names of its sampler and its texture coordinates, which
 * ParamTexture hands to the Texture it builds.
 */
package com.fenlerel.msgs.gles.params;

public final class SourceParamTexture extends SourceParam {
  private String nameSampler;
  private String nameCoords;

  public SourceParamTexture(int title, String key, String nameSampler, String nameCoords) {
    super(title, key);
    this.nameSampler = nameSampler;
    this.nameCoords = nameCoords;
  }

  public String getNameSampler() {
    return nameSampler;
  }

  public String getNameCoords() {
    return nameCoords;
  }
}
