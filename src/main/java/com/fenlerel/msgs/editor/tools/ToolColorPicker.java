/*
 * Colour picker that reads pixels from the renderer's util bitmap at the touched or tapped world
 * point and reports the result to a Listener. Activation refills that bitmap and clears the last
 * point. Dragging updates the point and colour and redraws a ring of that colour around the
 * finger, and lifting or a single tap ends the pick. A result equal to Color.TRANSPARENT is
 * reported as nothing selected.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.editor.Editor;

public class ToolColorPicker extends ToolAbstract
{
  /**
   * Outer radius of the feedback ring in screen pixels; the ring keeps the same size at any zoom.
   */
  private static final float RADIUS = GeometryUtils.dpToPx(128);

  private PointF pointF;
  private int color;

  public static interface Listener
  {
    public void onSelected(int color);

    public void onNothingSelected();
  }

  private Listener listener;

  public ToolColorPicker(Editor editor, Listener listener)
  {
    super(editor, true);
    this.listener = listener;
  }

  @Override
  public void onToolActivated()
  {
    super.onToolActivated();

    // Erases the util bitmap and has the renderer merge into it, so later getPixel calls read from
    // this bitmap.
    Bitmap tmp = getRenderer().getUtil();
    tmp.eraseColor(Color.TRANSPARENT);
    getRenderer().merge(tmp);

    pointF = null;
    color = Color.TRANSPARENT;
  }

  @Override
  protected void onTouchOnWorld(DetectorEvent worldEvent)
  {
    invalidateDirty();
    pointF = worldEvent.getPointer();
    // Outside the project bounds the previous colour is kept while dragging; a pixel equal to
    // Color.TRANSPARENT is later reported as nothing selected.
    color = getProject().getBounds().contains((int) pointF.x, (int) pointF.y) ?
        getRenderer().getUtil().getPixel((int) pointF.x, (int) pointF.y) :
        color;
    invalidateDirty();

    if (worldEvent.isUpOrCancel())
      finishPicker();
  }

  @Override
  public void feedbackOnScreen(Canvas screenCanvas)
  {
    // Hidden until a point exists and the colour read differs from Color.TRANSPARENT.
    if (pointF != null && color != Color.TRANSPARENT)
    {
      PointF per = MatrixUtils.transform(pointF, getWorldOnScreen());
      Path inc = new Path();
      inc.addCircle(per.x, per.y, RADIUS, Path.Direction.CW);
      inc.addCircle(per.x, per.y, RADIUS * 2 / 3, Path.Direction.CW);
      // EVEN_ODD leaves the inner circle unfilled, giving a ring whose hole has two thirds of the
      // radius, about 85dp for 128dp.
      inc.setFillType(Path.FillType.EVEN_ODD);

      Paint filler = SerializablePaint.fill(color).getPaint();
      Paint stroke = new Paint(DrawUtils.getInvertPaint());
      // Dashes 5dp on and 5dp off with the invert paint, so the outline shows against any colour.
      stroke.setPathEffect(new DashPathEffect(new float[] {GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5)}, 0));

      screenCanvas.drawPath(inc, filler);
      screenCanvas.drawPath(inc, stroke);
    }
  }

  @Override
  public void onTapOnScreen(PointF screenTapPoint)
  {
    pointF = MatrixUtils.transform(screenTapPoint, getScreenOnWorld());
    // Unlike dragging, a tap outside the bounds gives Color.TRANSPARENT and so reports nothing
    // selected.
    color = getProject().getBounds().contains((int) pointF.x, (int) pointF.y) ?
        getRenderer().getUtil().getPixel((int) pointF.x, (int) pointF.y) :
        Color.TRANSPARENT;

    finishPicker();
  }

  private void finishPicker()
  {
    if (color != Color.TRANSPARENT)
      listener.onSelected(color);
    else
      listener.onNothingSelected();
  }

  private void invalidateDirty()
  {
    // Screen rectangle around the point grown by RADIUS, enough to cover the outer circle.
    if (pointF != null)
      getEditor().invalidate(
          new YetAnotherRectBuilder()
          .add(MatrixUtils.transform(pointF, getWorldOnScreen()))
          .expand(RADIUS)
          .getAsRect());
  }

}
