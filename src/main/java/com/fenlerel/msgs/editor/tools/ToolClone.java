/*
 * Clone brush that paints pixels copied from a source point onto the stroke. Two inner tools share
 * the source, sourcedef, src2dst and vec fields: ToolCloneSource drags the source marker, and
 * ToolCloneDraw paints through an ImageShader placed by src2dst while the marker follows the
 * brush. onTouchOnWorld picks one of them on each down event, by distance from the source, and
 * sends the rest of the gesture to it. A tap sets the source directly, and sourcedef keeps the
 * position the user last placed, which the align option returns to.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.PointUtil;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.handlers.BrushHandler;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.Setting;
import com.fenlerel.msgs.editor.settings.SettingCheckbox;
import com.fenlerel.msgs.editor.settings.SettingValue;

public class ToolClone extends ToolAbstract implements Titled
{
  private class ToolCloneDraw extends ToolAbstractDraw
  {
    public ToolCloneDraw(Editor editor)
    {
      super(editor, 0);
    }

    @Override
    protected void onTouchOnWorld(DetectorEvent event)
    {
      if (event.isDownOrLongDown())
      {
        // With align checked, each stroke restarts from sourcedef with a new mapping, so every
        // stroke copies from the same spot; unchecked, src2dst survives between strokes and keeps
        // the earlier offset.
        if (alignWithSource.isChecked())
        {
          src2dst = null;
          source = sourcedef;
        }

        // Built only when absent, which happens after a tap, a source drag or an align reset; it
        // maps the one-point polygon at the source to the one at the pointer.
        if (src2dst == null)
          src2dst = MatrixUtils.poly2poly(new PointF[]
          { source, event.getPointer() });

        {
          // Moves the source by the gap between the pointer and the mapped source, then keeps vec
          // as pointer minus source. With a new mapping the gap is zero: source (50,50) and a down
          // at (200,80) give vec (150,30). A later unaligned stroke at (300,300) under a
          // translation of (150,30) moves the source to (150,270).
          PointF proj = MatrixUtils.transform(source, src2dst);
          PointF vs = PointUtil.subtract(event.getPointer(), proj);
          source = PointUtil.add(source, vs);
          vec = PointUtil.subtract(event.getPointer(), source);
        }
      }

      invalidateSource();
      // On every event the marker is placed at pointer minus vec, and the old and new areas are
      // both invalidated so it follows the brush cleanly.
      source = PointUtil.subtract(event.getPointer(), vec);
      invalidateSource();

      super.onTouchOnWorld(event);

      // After an aligned stroke the marker returns to its defined position.
      if (event.isUpOrCancel() && alignWithSource.isChecked())
        source = sourcedef;
    }

    private void invalidateSource()
    {
      // The extra 2dp of screen padding covers feedbackSource's outline, whose 2.5dp stroke
      // reaches past the circle.
      getEditor().invalidate(
          new YetAnotherRectBuilder()
          .add(source)
          .expand(width.getValue())
          .transform(getWorldOnScreen())
          .expand(GeometryUtils.dpToPx(2.0f))
          .getAsRect());
    }

    @Override
    protected BrushHandler build()
    {
      // The shader samples the renderer's util bitmap through src2dst; opacity becomes the alpha
      // of an otherwise black colour given to the plain brush that the textured handler wraps.
      Shader sh = new ImageShader(getRenderer().getUtil(), src2dst);
      int op = Color.argb(opacity.getValueAsInt(), 0, 0, 0);
      return new BrushHandler.Textured(
          sh,
          new BrushHandler.Simple(width.getValue(), blur.getValueAsInt(), op));
    }
  }

  private class ToolCloneSource extends ToolAbstract
  {
    protected ToolCloneSource(Editor editor)
    {
      super(editor);
    }

    @Override
    protected void onTouchOnWorld(DetectorEvent worldEvent)
    {
      if (worldEvent.isDownOrLongDown())
      {
        // An existing source is kept; only with none does it start under the finger. vec stores
        // the grab offset so the marker does not jump: source (100,100) grabbed at (110,105) gives
        // vec (10,5), and dragging to (150,150) puts it at (140,145).
        source = (source == null ? worldEvent.getPointer() : source);
        // Cleared so that the next paint stroke builds its mapping from the moved source.
        src2dst = null;
        vec = PointUtil.subtract(worldEvent.getPointer(), source);
      }

      invalidateDirty();
      // Updates sourcedef too, making this the position that align returns to.
      source = sourcedef = PointUtil.subtract(worldEvent.getPointer(), vec);
      invalidateDirty();
    }

    private void invalidateDirty()
    {
      if (source != null)
        getEditor().invalidate(
            new YetAnotherRectBuilder()
            .add(ToolClone.this.source)
            .expand(width.getValue())
            .transform(getWorldOnScreen())
            .expand(GeometryUtils.dpToPx(2.0f))
            .getAsRect());
    }
  }

  private ToolAbstract toolCurrent;

  private ToolAbstract toolDraw;

  private ToolAbstract toolSource;

  private PointF source;

  private PointF sourcedef;

  /**
   * Null means the next paint stroke builds a new mapping.
   */
  private Matrix src2dst;

  private PointF vec;

  private SettingValue width;
  private SettingValue blur;
  private SettingValue opacity;
  private SettingCheckbox alignWithSource;

  public ToolClone(Editor editor)
  {
    super(editor, true);

    toolSource = new ToolCloneSource(editor);
    toolDraw = new ToolCloneDraw(editor);

    this.width = SettingValue.pixels(
        getContext(),
        this,
        R.string.tb_brush_size, R.string.tb_brush_hint_size,
        1, 400,
        GeometryUtils.dpToPx(20));

    this.blur = SettingValue.percent(
        getContext(),
        this,
        R.string.tb_brush_blur, R.string.tb_brush_hint_blur,
        0);

    this.opacity = SettingValue.percent(
        getContext(),
        this,
        R.string.tb_brush_fade, R.string.tb_brush_fade,
        0.0f, 255,
        255);

    // The listener does nothing; the checkbox is only read while strokes run.
    this.alignWithSource = new SettingCheckbox(new Setting.Listener()
    {
      @Override
      public void onSettingChanged()
      {
      }
    }, resourceString(R.string.tb_brush_clone_align), null,
        R.drawable.crop_lock_aspect_ratio, SettingCheckbox.Style.withText);

    setToolState(new ToolAbstract.ToolStateAbstract()
    {
      @Override
      public void assertEnabled() throws ToolDisabledException
      {
        // Enabled only when the controller allows drawing tools on the data target.
        getEditor().getToolsController().assertDrawToolsEnabled(ToolAbstractDraw.Target.data);
      }
    });
  }

  @Override
  public void inflateOptionsAndActions(OptionsContainer container)
  {
    container.addSetting(width);
    container.addSeparator();
    container.addSetting(blur);
    container.addSeparator();
    container.addSetting(opacity);
    container.addSeparator();
    container.addSetting(alignWithSource);
  }

  @Override
  public void onSettingChanged()
  {
    invalidateEditor();
  }

  @Override
  protected void onTouchOnWorld(DetectorEvent worldEvent)
  {
    // Chosen on down only; moves and ups go to the same sub-tool, and nothing is forwarded before
    // the first down.
    if (worldEvent.isDownOrLongDown())
      toolCurrent = findCurrentTool(worldEvent.getPointer());

    if (toolCurrent != null)
      toolCurrent.onTouchOnWorld(worldEvent);
  }

  @Override
  public void feedbackOnScreen(Canvas screenCanvas)
  {
    feedbackSource(screenCanvas);
  }

  @Override
  public void prepareForDraw()
  {
    if (toolCurrent != null)
      toolCurrent.prepareForDraw();
  }

  @Override
  public void onTapOnScreen(PointF screenTapPoint)
  {
    // Converts the tap to world space and sets both positions, with a zero offset and no mapping.
    source = MatrixUtils.transform(screenTapPoint, getScreenOnWorld());
    sourcedef = source;
    src2dst = null;
    vec = new PointF();
    invalidateEditor();
  }

  private ToolAbstract findCurrentTool(PointF worldPointer)
  {
    // Compares in screen pixels: at zoom 1 with a brush width of 20, any down within 32dp of the
    // source grabs the marker, and a wider brush on screen widens the grab area to its radius.
    return
        source == null ? toolSource :
            getWorldOnScreen().mapRadius(GeometryUtils.distance(worldPointer, this.source)) <
            Math.max(GeometryUtils.dpToPx(32.0f), getWorldOnScreen().mapRadius(width.getValue())) ?
            toolSource :
            toolDraw;
  }

  private void feedbackSource(Canvas screenCanvas)
  {
    if (source != null)
    {
      // Circle with a radius of the brush width, drawn as a wider white stroke under a blue one so
      // it stays visible on any background.
      Path circ = GeometryUtils.circle(source, width.getValue());
      circ.transform(getWorldOnScreen());
      screenCanvas.drawPath(circ, DrawUtils.stroke(Color.WHITE, GeometryUtils.dpToPx(2.5f)));
      screenCanvas.drawPath(circ, DrawUtils.stroke(getContext().getResources().getColor(R.color.blue), GeometryUtils.dpToPx(2.0f)));
    }
  }

  @Override
  public String getTitle(Context context)
  {
    return getContext().getString(R.string.tb_brush_name_clone);
  }
}
