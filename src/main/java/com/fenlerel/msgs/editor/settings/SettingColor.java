/*
 * A colour setting that always holds a solid colour and, when enabled at construction, a texture
 * and a gradient, each in its own holder. setColor clears both of them, a non-null texture clears
 * the gradient and a non-null gradient clears the texture, so after these calls at most one of
 * texture and gradient is set.
 */
package com.fenlerel.msgs.editor.settings;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.Texture;

public class SettingColor extends Setting {

  private final SettingColorSolid colorSolid = new SettingColorSolid();

  private final SettingTexture texture;

  private final SettingGradient gradient;

  public SettingColor(Context context, Listener tool, int title, int description, boolean supportTex, boolean supportGradient, int deflt) {
    this(tool, context.getString(title), context.getString(description), supportTex, supportGradient, deflt);
  }

  public SettingColor(Listener tool, String title, String description, boolean supportTex, boolean supportGradient, int deflt) {
    super(tool, title, description);
    colorSolid.setColor(deflt);
    // A null holder marks that feature as unsupported; isTextureSupported and isGradientSupported
    // test exactly this.
    this.texture = supportTex ? new SettingTexture() : null;
    this.gradient = supportGradient ? new SettingGradient() : null;
  }

  public boolean isColorSolidSupported() {
    return colorSolid != null;
  }

  public int getColor() {
    return colorSolid.getColor();
  }

  public void setColor(int color) {
    colorSolid.setColor(color);

    if (isGradientSupported()) {
      gradient.setGradient(null);
    }
    if (isTextureSupported()) {
      texture.setTexture(null);
    }
  }

  public Texture getTexture() {
    return isTextureSupported() ? texture.getTexture() : null;
  }

  /**
   * Ignored entirely when textures are unsupported.
   */
  public void setTexture(Texture tex) {
    if (isTextureSupported()) {
      texture.setTexture(tex);

      // Checked after the store, so passing null clears the texture but leaves any gradient in
      // place.
      if (isGradientSupported() && getTexture() != null) {
        gradient.setGradient(null);
      }
    }
  }

  public boolean isTextureSupported() {
    return texture != null;
  }

  public boolean isGradientSupported() {
    return gradient != null;
  }

  public SerializableGradient getGradient() {
    return gradient.getGradient();
  }

  public void setGradient(SerializableGradient sg) {
    gradient.setGradient(sg);

    // Same ordering as setTexture: a null gradient leaves any texture untouched.
    if (isTextureSupported() && getGradient() != null) {
      texture.setTexture(null);
    }
  }

  /**
   * Without a texture this builds a linear gradient whose two ends share the solid colour, which
   * paints that colour uniformly; the gradient holder is not consulted here.
   */
  public Shader createSimpleShader() {
    return (getTexture() == null) ? new LinearGradient(0, 0, 1, 0, getColor(), getColor(),
        Shader.TileMode.CLAMP) : getTexture().toShader();
  }

  public static class SettingColorSolid {

    private int color;

    public int getColor() {
      return color;
    }

    public void setColor(int color) {
      this.color = color;
    }
  }

  private static class SettingGradient {

    private SerializableGradient gradient;

    public SerializableGradient getGradient() {
      return gradient;
    }

    public void setGradient(SerializableGradient gradient) {
      this.gradient = gradient;
    }
  }

  public static class SettingTexture {

    private Texture texture;

    public Texture getTexture() {
      return texture;
    }

    public void setTexture(Texture texture) {
      this.texture = texture;
    }
  }

}
