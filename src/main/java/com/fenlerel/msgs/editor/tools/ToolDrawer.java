/*
 * Shared base for the stroke tools. A DrawableHandler made once per tool turns gestures into a
 * drawable and hands it back through apply. Each start rebuilds the paint, previewer and path
 * builder from the current settings, so setting changes take effect from the next start.
 * Subclasses supply the paint, the previewer, the enable checks and what to do with the drawable.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;

import com.fenlerel.msgs.common.draw.DrawableHandler;
import com.fenlerel.msgs.common.draw.Invalidator;
import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.common.vector.PathBuilder;
import com.fenlerel.msgs.common.vector.PathBuilderCurve;
import com.fenlerel.msgs.common.vector.PathBuilderLines;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.settings.StrokeTransformation;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.editor.classic.Tool;

public abstract class ToolDrawer extends Tool implements DrawableHandler.Listener {
    private DrawableHandler drawableHandler;

    public ToolDrawer(Editor editor, Transformable pads) {
        super(editor, pads);
        drawableHandler = new DrawableHandler(getEditor().getViewport());
        drawableHandler.setListener(this);
    }

    @Override
    public void onToolStart() {
        SerializablePaint p = buildPaint();
        // The invalidator is sized from the stroke width of the same paint the handler draws with.
        Invalidator i = new Invalidator.Stroke(p.getStrokeWidth());

        PathBuilder builder;
        // The directional stroke transform builds straight segments; every other setting gets the
        // curve builder.
        if (getSettings().getStrokeTransform() == StrokeTransformation.directional)
            builder = new PathBuilderLines();
        else
            builder = new PathBuilderCurve();

        drawableHandler.setBuilder(builder);
        drawableHandler.setInvalidator(i);
        drawableHandler.setPaint(p);
        drawableHandler.setPreviewer(buildPreviewer());
        // Called last, once builder, invalidator, paint and previewer are all set.
        drawableHandler.start();
    }

    @Override
    public void onToolFinish() {
        drawableHandler.finish();
    }

    @Override
    protected boolean handle(DetectorEvent event) {
        return drawableHandler.detect(event);
    }

    @Override
    public void feedback(Canvas canvas) {
        drawableHandler.feedback(canvas);
    }

    @Override
    public final void apply(CanvasDrawable drawable) {
        // Final, so subclasses react only through applyDrawable.
        applyDrawable(drawable);
    }

    protected abstract void applyDrawable(CanvasDrawable drawable);

    @Override
    public abstract void assertToolEnabled() throws ToolDisabledException;

    protected abstract SerializablePaint buildPaint();

    protected abstract Previewer buildPreviewer();
}
